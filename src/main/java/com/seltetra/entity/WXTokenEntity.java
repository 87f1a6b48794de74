/*
 * Copies a token response's access and refresh tokens, openid, scope and unionid as strings, and
 * expires_in as a long. Absent keys give empty strings or 0.
 */
package com.seltetra.entity;

import org.json.JSONObject;

public class WXTokenEntity {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    public WXTokenEntity(JSONObject jsonObject){
        access_token = jsonObject.optString("access_token");
        refresh_token = jsonObject.optString("refresh_token");
        openid = jsonObject.optString("openid");
        scope = jsonObject.optString("scope");
        unionid = jsonObject.optString("unionid");
        expires_in = jsonObject.optLong("expires_in");
    }
}
