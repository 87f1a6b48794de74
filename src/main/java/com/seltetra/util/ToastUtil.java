/*
 * showToast resolves text against the application and posts through one shared main-looper
 * handler, so any thread may call it. showBigToast shows a long toast centred on screen at once,
 * with the caller's context, on the calling thread.
 */
package com.seltetra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.chromium.chrome.browser.ChromeApplication;

public class ToastUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId, boolean isShort) {
        // Resolves the resource against the application instance, then takes the same posted path.
        showToast(ChromeApplication.getInstance().getString(resId), isShort);
    }

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public static void showToast(final String text, final boolean isShort) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChromeApplication.getInstance(), text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showBigToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // Zero offsets keep the toast exactly at the centre of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
