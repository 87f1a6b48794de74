// Stand-in for Chromium's org.chromium.base.Log: hands on to android.util.Log.
package org.chromium.base;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
