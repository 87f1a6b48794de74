/*
 * Shared helpers: two OkHttp clients, MD5 as hex, keyboard hiding, the device id, a
 * location-enabled check, dp-to-pixel conversion and a duration formatter.
 */
package com.seltetra.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Utils {
    /**
     * The shared client: 15 s to connect, 20 s per read. The client built from it by newBuilder
     * keeps these timeouts and only turns off retry.
     */
    public static final OkHttpClient sOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * For requests that must not be sent twice (create_order): no silent retry.
     */
    public static final OkHttpClient sOkHttpClient1 = sOkHttpClient.newBuilder()
            .retryOnConnectionFailure(false)
            .build();

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String encryptionMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff formats each byte as unsigned: byte -1 becomes "ff", not
                // "ffffffff". The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide for, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; callers then get "".
        return id == null ? "" : id;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on. A missing location service gives
        // false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5, which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        secs = secs % 60;
        // 3725 s gives hours 1, mins 125 / 60 = 2 and secs 5, so "1:02:05". 125 s has zero hours,
        // so "2:05".
        return hours == 0 ? String.format("%d:%02d", mins, secs) : String.format("%d:%02d:%02d", hours, mins, secs);
    }
}
