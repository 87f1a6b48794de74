/*
 * Reads a registration or login response. When msg is exactly success, the userInfo object is
 * parsed into photo, user id, session id and a URL-decoded username. For any other msg, userInfo
 * stays null.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class WXRegisterEntity {
    public UserInfo userInfo;
    public String msg;
    public String headimgurl;

    public WXRegisterEntity(JSONObject jsonObject){
        msg = jsonObject.optString("msg");
        if(msg.equals("success")){
            userInfo = new UserInfo(jsonObject.optJSONObject("userInfo"));
            LogUtil.d("lzz-final","userinfo = " + userInfo.toString());
        }
    }

    public class UserInfo{
        public String photo;
        public String userId;
        public String sessionId;
        public String username;

        public UserInfo(JSONObject jsonObject){
            photo = jsonObject.optString("photo");
            try {
                // The username is sent URL-encoded, so decoding turns a+b%21 into "a b!". If
                // decoding throws UnsupportedEncodingException, username stays null.
                username = URLDecoder.decode(jsonObject.optString("username"),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            userId = jsonObject.optString("userId");
            sessionId = jsonObject.optString("sessionId");
        }

        @Override
        public String toString() {
            // sessionId is masked so it never ends up in logs
            return "UserInfo{" +
                    "photo='" + photo + '\'' +
                    ", userId='" + userId + '\'' +
                    ", sessionId='" + "***" + '\'' +
                    ", username='" + username + '\'' +
                    '}';
        }
    }


}
