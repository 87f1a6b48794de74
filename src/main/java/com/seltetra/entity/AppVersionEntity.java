/*
 * Reads the backend's version record from JSON; optInt and optString give 0 and an empty string
 * for missing keys instead of throwing.
 */
package com.seltetra.entity;

import org.json.JSONObject;

/**
 * The newest app version the backend offers.
 */
public class AppVersionEntity {
    public int versionCode;
    public String versionName;
    public String url;
    public String desc;

    public AppVersionEntity(JSONObject jsonObject) {
        versionCode = jsonObject.optInt("versionCode");
        versionName = jsonObject.optString("versionName");
        url = jsonObject.optString("url");
        desc = jsonObject.optString("desc");
    }
}
