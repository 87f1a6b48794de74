/*
 * Stores and looks up a Wi-Fi password per SSID in the wifi_info table. Both methods hold the
 * WifiInfoManager class lock, open the database through the shared TubicastDatabaseHelper and
 * close it in finally, logging rather than throwing errors that occur once it is open.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetra.util.LogUtil;

import org.chromium.chrome.browser.ChromeApplication;

/**
 * The Wi-Fi passwords used to set dongles up, by SSID, in the "wifi_info" table.
 */
public class WifiInfoManager {
    private static WifiInfoManager sInstance;

    public static synchronized WifiInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new WifiInfoManager();
        }
        return sInstance;
    }

    /**
     * The password saved for the SSID, or null.
     */
    public WifiInfoBean query(String ssid) {
        synchronized (WifiInfoManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getReadableDatabase();
            // Only the pwd column of the first matching row is read; no order is given, so if
            // several rows share the SSID any of them may come first.
            try (Cursor cursor = db.query("wifi_info", new String[]{"pwd"}, "ssid=?", new String[]{ssid}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    WifiInfoBean bean = new WifiInfoBean();
                    bean.wifiPwd = cursor.getString(0);
                    // Returning from inside the try still runs finally, so the database closes
                    // after the password string is already in the bean.
                    return bean;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.close();
            }
            // Reached both when no row matches and when the query failed; callers cannot tell the
            // two apart.
            return null;
        }
    }

    /**
     * Saves the password for the SSID, replacing one saved before.
     */
    public void insert(String ssid, String pwd) {
        synchronized (WifiInfoManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("ssid", ssid);
                values.put("pwd", pwd);
                // CONFLICT_REPLACE removes any existing row that would break a uniqueness
                // constraint and inserts this one in its place.
                db.insertWithOnConflict("wifi_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.close();
            }
        }
    }
}
