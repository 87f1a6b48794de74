package com.seltetra.cable;

/**
 * A dongle's status datagram: status 3 means it joined reciveSSID and is at ip.
 */
public class MemoStatusPacket {
    public String chipId;
    public int status;
    public int wifi_status;
    public String apName;
    public String reciveSSID;
    public String pw;
    public String deviceName;
    public String ip;
}
