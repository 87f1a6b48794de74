/*
 * Parses a card list response. msg is kept and logged. Only when msg equals success, ignoring
 * case, is each cardmiList element turned into a row with order id, card number, password and
 * expiry.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMiEntityList {

    public String msg;
    public List<CardMiEntity> mList = new ArrayList<>();

    public CardMiEntityList(JSONObject jsonObject) {
        msg = jsonObject.optString("msg");
        LogUtil.d("cg", "卡密列表header:" + msg);
        if (msg.equalsIgnoreCase("success")) {
            JSONArray array = jsonObject.optJSONArray("cardmiList");

            // Entries are appended in the same order as the JSON array.
            for (int i = 0; i < array.length(); i++) {
                CardMiEntity entity = new CardMiEntity(
                        array.optJSONObject(i));
                mList.add(entity);
                LogUtil.d("cg", "卡密列表content:" + entity.toString());
            }
        }
    }

    /**
     * Inner class, so each entry is created through an enclosing list instance. Keys missing from
     * the JSON become empty strings through optString.
     */
    public class CardMiEntity {
        public String orderId;
        public String card_no;
        public String card_pwd;
        public String expiretime;

        public CardMiEntity(JSONObject jsonObject) {
            orderId = jsonObject.optString("orderId");
            card_no = jsonObject.optString("card_no");
            card_pwd = jsonObject.optString("card_pwd");
            expiretime = jsonObject.optString("expiretime");
        }
    }


}
