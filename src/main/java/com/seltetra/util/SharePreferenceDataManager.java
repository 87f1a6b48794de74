/*
 * Static helpers that read and write typed values in named SharedPreferences files, plus groups of
 * KEY constants that pair a preference name with its default value. Each helper opens the file
 * named by settingsXML with MODE_PRIVATE, adding MODE_MULTI_PROCESS from API 11. Setters write
 * with commit, which blocks until the file is written. PrefsXml and SettingsXml bundle a file name
 * with its keys, and callers pass XML_NAME, key.key and key.defaultValue to the helpers
 * themselves. getStatisticKeyInstance maps a service id string to one of the switch_log keys.
 */
package com.seltetra.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;

public class SharePreferenceDataManager {


    /**
     * Keys for the TubePrefsFile preferences file; all have zero or empty defaults.
     */
    public static class PrefsXml {
        /**
         * Passed as settingsXML to select this file.
         */
        public static final String XML_NAME = "TubePrefsFile";
        public static final KEY<Integer> KEY_SHOWSELF_UPDATE_APP_COUNT = new KEY<Integer>("close_show_self_update_count", 0);
        public static final KEY<Integer> KEY_YOUTUBELIB_VERSIONCODE = new KEY<Integer>(
                "youtubelib_versioncode", 0);
        // 相互更新 文件地址
        public static final KEY<String> KEY_YOUTUBELIB_DOWNLOADURL = new KEY<String>(
                "youtubelib_downloadurl", "");
    }


    /**
     * Keys for the SETTING_PRE preferences file; the switch_log keys all default to 0.
     */
    public static class SettingsXml {
        public static final String XML_NAME = "SETTING_PRE";
        // 流量上传下载，下载方式
        public static final KEY<Integer> KEY_TRAFFICE_SAVING_TYPE = new KEY<Integer>(
                "traffic_saving_type", 0);
        //在线预缓存上限（移动）
        public static final KEY<Integer> KEY_SETTING_MOBILE_LIMIT = new KEY<Integer>(
                "setting_mobile_limit", 121);
        //同时缓存任务数
        public static final KEY<Integer> KEY_SETTING_TASK_NUM = new KEY<Integer>(
                "setting_task_num", 2);
        //聊天情色内容锁
        public static final KEY<Boolean> KEY_SETTING_ADULT_LOCK = new KEY<>(
                "setting_adult_lock", false);
        //新版新闻列表广告屏蔽设置
        public static final KEY<Integer> KEY_NEW_TAB_AD_BLOCK_VERSION = new KEY<Integer>(
                "new_tab_ad_block_version", 0);
        //微信头像
        public static final KEY<String> KEY_WX_ICON = new KEY<String>(
                "wx_icon", "");
        //微信昵称
        public static final KEY<String> KEY_WX_NAME = new KEY<String>(
                "wx_name", "");
        //微信userid
        public static final KEY<String> KEY_WX_USERID = new KEY<String>(
                "wx_userid", "");
        //微信sessionid
        public static final KEY<String> KEY_WX_SESSIONID = new KEY<String>(
                "wx_sessionid", "");

        //微信deviceid
        public static final KEY<String> KEY_WX_DEVICEID = new KEY<String>(
                "wx_deviceid", "");

        //开关100时，是否上报1000103
        public static final KEY<Integer> KEY_SWITCH_LOG1000103 = new KEY<Integer>(
                "switch_log1000103", 0);

        //开关100时，是否上报1000119
        public static final KEY<Integer> KEY_SWITCH_LOG1000119 = new KEY<Integer>(
                "switch_log1000119", 0);

        //开关100时，是否上报1000102
        public static final KEY<Integer> KEY_SWITCH_LOG1000102 = new KEY<Integer>(
                "switch_log1000102", 0);

        //开关100时，是否上报1000120
        public static final KEY<Integer> KEY_SWITCH_LOG1000120 = new KEY<Integer>(
                "switch_log1000120", 0);

        //开关100时，是否上报1000100
        public static final KEY<Integer> KEY_SWITCH_LOG1000100 = new KEY<Integer>(
                "switch_log1000100", 0);

        //开关100时，是否上报1000121
        public static final KEY<Integer> KEY_SWITCH_LOG1000121 = new KEY<Integer>(
                "switch_log1000121", 0);

        //开关100时，是否上报1000131
        public static final KEY<Integer> KEY_SWITCH_LOG1000131 = new KEY<Integer>(
                "switch_log1000131", 0);


        //开关100时，是否上报1000202
        public static final KEY<Integer> KEY_SWITCH_LOG1000202 = new KEY<Integer>(
                "switch_log1000202", 0);

        //开关100时，是否上报1000203
        public static final KEY<Integer> KEY_SWITCH_LOG1000203 = new KEY<Integer>(
                "switch_log1000203", 0);


        //开关100时，是否上报1000204
        public static final KEY<Integer> KEY_SWITCH_LOG1000204 = new KEY<Integer>(
                "switch_log1000204", 0);


        //开关100时，是否上报1000205
        public static final KEY<Integer> KEY_SWITCH_LOG1000205 = new KEY<Integer>(
                "switch_log1000205", 0);


        //开关100时，是否上报1000206
        public static final KEY<Integer> KEY_SWITCH_LOG1000206 = new KEY<Integer>(
                "switch_log1000206", 0);

        //上次定制通知曝光时间
        public static final KEY<Long> KEY_LAST_SHOW_INTERIST = new KEY<Long>(
                "last_show_interist", -1l);

        /**
         * Builds a fresh list of all twelve switch_log keys on every call, in declaration order;
         * getStatisticKeyInstance searches it front to back.
         */
        private static ArrayList<KEY<Integer>> getStatKeys() {
            ArrayList<KEY<Integer>> statKeys = new ArrayList<>();
            statKeys.add(KEY_SWITCH_LOG1000103);
            statKeys.add(KEY_SWITCH_LOG1000119);
            statKeys.add(KEY_SWITCH_LOG1000102);
            statKeys.add(KEY_SWITCH_LOG1000120);
            statKeys.add(KEY_SWITCH_LOG1000100);
            statKeys.add(KEY_SWITCH_LOG1000121);
            statKeys.add(KEY_SWITCH_LOG1000131);

            statKeys.add(KEY_SWITCH_LOG1000202);
            statKeys.add(KEY_SWITCH_LOG1000203);
            statKeys.add(KEY_SWITCH_LOG1000204);
            statKeys.add(KEY_SWITCH_LOG1000205);
            statKeys.add(KEY_SWITCH_LOG1000206);

            return statKeys;
        }

        /**
         * Returns the key whose name is "switch_log" followed by service_ID. It falls back to
         * KEY_SWITCH_LOG1000120 when service_ID is null or empty or no key matches, so the result
         * is never null. Example: "1000203" builds "switch_log1000203" and returns
         * KEY_SWITCH_LOG1000203, while "1000999" matches nothing and returns
         * KEY_SWITCH_LOG1000120.
         */
        public static KEY<Integer> getStatisticKeyInstance(String service_ID) {
            LogUtil.d("log_switch", "param serviceId is" + service_ID);
            KEY<Integer> keyInteger = null;
            if (TextUtils.isEmpty(service_ID)) {
                keyInteger = KEY_SWITCH_LOG1000120;
            } else {
                ArrayList<KEY<Integer>> statKeyArrays = getStatKeys();
                if (statKeyArrays != null && statKeyArrays.size() != 0) {
                    KEY<Integer> tempKey = null;
                    String resultKey = "switch_log";
                    resultKey += (service_ID);
                    for (int i = 0; i < statKeyArrays.size(); i++) {
                        tempKey = statKeyArrays.get(i);
                        // The comparison is exact and case-sensitive, and the first match ends the
                        // search.
                        if (resultKey.equals(tempKey.key)) {
                            keyInteger = tempKey;
                            LogUtil.d("log_switch", "result break,key is" + keyInteger.key);
                            break;
                        }
                    }
                } else {
                    keyInteger = KEY_SWITCH_LOG1000120;
                }
            }

            // Still null here when the loop found no match.
            if (keyInteger == null) {
                keyInteger = KEY_SWITCH_LOG1000120;
            }
            LogUtil.d("log_switch", "return result  is" + keyInteger.key);
            return keyInteger;
        }
    }


    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    @SuppressLint("InlinedApi")
    public static boolean getBoolean(Context context, String settingsXML, String key,
                                     boolean defValue) {
        SharedPreferences settings;
        // From API 11 on, MODE_MULTI_PROCESS makes getSharedPreferences re-read the file if
        // another process changed it. Below API 11, the file is opened private only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getBoolean(key, defValue);
    }

    @SuppressLint("InlinedApi")
    public static void setBoolean(Context context, String settingsXML, String key, boolean value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        // commit writes synchronously on the calling thread. Its success result is dropped, so the
        // caller never learns of a failed write.
        settings.edit().putBoolean(key, value).commit();
    }

    /**
     * Same file selection as getBoolean; returns defValue when the key is absent.
     */
    @SuppressLint("InlinedApi")
    public static int getInt(Context context, String settingsXML, String key, int defValue) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getInt(key, defValue);
    }

    @SuppressLint("InlinedApi")
    public static void setInt(Context context, String settingsXML, String key, int value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        // Same synchronous, unchecked commit as setBoolean.
        settings.edit().putInt(key, value).commit();
    }

    /**
     * Long counterpart of getInt; a key such as KEY_LAST_SHOW_INTERIST yields -1 only if the
     * caller passes its defaultValue as defValue.
     */
    @SuppressLint("InlinedApi")
    public static long getLong(Context context, String settingsXML, String key,
                               long defValue) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getLong(key, defValue);
    }

    @SuppressLint("InlinedApi")
    public static void setLong(Context context, String settingsXML, String key, long value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        settings.edit().putLong(key, value).commit();
    }

    /**
     * Can return null when defValue is null and the key is absent.
     */
    @SuppressLint("InlinedApi")
    public static String getString(Context context, String settingsXML, String key,
                                   String defValue) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getString(key, defValue);
    }

    @SuppressLint("InlinedApi")
    public static void setString(Context context, String settingsXML, String key, String value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        // Passing a null value removes the key, as putString does.
        settings.edit().putString(key, value).commit();
    }

    /**
     * defValue is unboxed for SharedPreferences.getFloat, so it must be non-null; the result is
     * boxed again.
     */
    @SuppressLint("InlinedApi")
    public static Float getFloat(Context context, String settingsXML, String key,
                                 Float defValue) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getFloat(key, defValue);
    }

    /**
     * value is also unboxed, so it must be non-null.
     */
    @SuppressLint("InlinedApi")
    public static void setFloat(Context context, String settingsXML, String key, Float value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        settings.edit().putFloat(key, value).commit();
    }

    /**
     * getStringSet exists only from API 11, so both branches need API 11 or later despite the
     * version check.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(Context context, String settingsXML, String key, Set<String> defValue) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }
        return settings.getStringSet(key, defValue);
    }

    /**
     * Has the same API 11 requirement as getStringSet; a null value removes the key.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setStringSet(Context context, String settingsXML, String key, Set<String> value) {
        SharedPreferences settings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(settingsXML, Context.MODE_PRIVATE);
        }

        settings.edit().putStringSet(key, value).commit();
    }

    /**
     * Writes a boolean exactly as setBoolean does, through an explicit Editor.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setLockCon(Context context, String settingsXML, String key, boolean values) {

        SharedPreferences prefs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            prefs = context.getSharedPreferences(
                    settingsXML,
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        else
            prefs = context.getSharedPreferences(
                    settingsXML,
                    Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, values);
        editor.commit();

    }

    /**
     * Reads a boolean exactly as getBoolean does, so a key written by setLockCon can be read by
     * getBoolean and the reverse.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean getLockCon(Context context, String settingsXML, String key, boolean defaultValues) {

        SharedPreferences prefs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            prefs = context.getSharedPreferences(
                    settingsXML,
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        else
            prefs = context.getSharedPreferences(
                    settingsXML,
                    Context.MODE_PRIVATE);

        return prefs.getBoolean(key, defaultValues);
    }


    /**
     * Typed pair of a preference name and its default; T only shows which get or set helper fits.
     * The private constructor limits creation to code inside SharePreferenceDataManager.
     */
    public static class KEY<T> {

        /**
         * Name stored in the preferences file; getStatisticKeyInstance matches on it.
         */
        public final String key;

        public final T defaultValue;

        private KEY(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }
}
