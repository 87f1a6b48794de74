/*
 * Turns the siteList array of a response into RechargeEntity rows in array order. Each row holds
 * an icon URL, a title, an id and a status. Each row is logged through the single-argument
 * LogUtil.d.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeListEntity {

    public List<RechargeEntity> list = new ArrayList<>();


    public RechargeListEntity(JSONObject jsonObject) {
        // No msg check is made; the array is read directly from the response.
        JSONArray array = jsonObject.optJSONArray("siteList");

        for (int i = 0; i < array.length(); i++) {
            RechargeEntity entity = new RechargeEntity(array.optJSONObject(i));
            list.add(entity);
            LogUtil.d(entity.toString());
        }
    }

    public class RechargeEntity {
        public String icon_url;
        public int id;
        public int status;
        public String title;

        /**
         * Missing keys give empty strings for icon_url and title, and 0 for id and status.
         */
        public RechargeEntity(JSONObject jsonObject) {
            icon_url = jsonObject.optString("icon_url");
            title = jsonObject.optString("title");
            id = jsonObject.optInt("id");
            status = jsonObject.optInt("status");
        }

        @Override
        public String toString() {
            return "RechargeEntity{" +
                    "icon_url='" + icon_url + '\'' +
                    ", id=" + id +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    '}';
        }
    }


}
