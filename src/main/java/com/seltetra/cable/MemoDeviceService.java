package com.seltetra.cable;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.seltetra.utils.IOUtil;

/**
 * The phone's address on the Wi-Fi, which renderers fetch its files from (PlayListService, port
 * 5000).
 */
public class MemoDeviceService {
    public static String mIp;

    public static void initIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mIp = IOUtil.intIP2StringIP(wm.getConnectionInfo().getIpAddress());
    }
}
