package com.seltetra.databases;

/**
 * A saved Wi-Fi password.
 */
public class WifiInfoBean {
    public String wifiPwd;
}
