/*
 * Holds one site tile: name, URL, icon URL or bitmap, an adult flag, a package name, a domain
 * color and a flag for manually added entries. Entries are built either field by field or from a
 * JSON object.
 */
package com.seltetra.entity;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class Site {
    public String name;
    public String url;
    public String iconUrl;
    public boolean isSexy;
    public String packageName;

    public int domainColor = 0;

    public boolean fromManual =false;

    public Bitmap iconBitmap;
    public Site(String name, String url, String iconUrl, boolean isSexy, String packageName) {
        this.name = name;
        this.url = url;
        this.iconUrl = iconUrl;
        this.isSexy = isSexy;
        this.packageName = packageName;
    }

    public Site(JSONObject jsonObject){
        this.name = jsonObject.optString("name");
        this.iconUrl = jsonObject.optString("icon");
        if(!iconUrl.startsWith("http")){
            this.iconUrl = "http://"+iconUrl;
        }
        this.url = jsonObject.optString("url");
        this.packageName = jsonObject.optString("packageName");
        this.isSexy = jsonObject.optInt("isSex") ==1 ? true:false;
    }

    public Site(){

    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
