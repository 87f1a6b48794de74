/*
 * Copies nickname, headimgurl and unionid from a user info response; absent keys become empty
 * strings.
 */
package com.seltetra.entity;

import org.json.JSONObject;

public class WXUserInfoEntity {
    public String nickname;
    public String headimgurl;
    public String unionid;

    public WXUserInfoEntity(JSONObject jsonObject){
        nickname = jsonObject.optString("nickname");
        headimgurl = jsonObject.optString("headimgurl");
        unionid = jsonObject.optString("unionid");
    }
}
