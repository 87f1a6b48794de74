package com.seltetra.utils;

import com.elvishew.xlog.XlogInstance;
import com.elvishew.xlog.XlogInstance2;
import com.seltetra.util.LogUtil;

/**
 * Connection-step logging: to logcat and the connect log (i), or also the actions log (i2).
 */
public class TestXlog {

    public static void i(String tag, String msg) {
        LogUtil.d(tag, msg);
        XlogInstance.i(tag + ": " + msg);
    }

    public static void i2(String msg) {
        i("TestXlog", msg);
        XlogInstance2.i(msg);
    }
}
