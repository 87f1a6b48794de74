/*
 * Turns a response's siteRechargeList array into ChargeEntity rows, one per element in array
 * order, and logs each row. Each row reads an id, two prices, a site id, a status, a type, a title
 * and a recharge id.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeListEntity {

    public List<ChargeEntity> mList = new ArrayList<>();

    public ChargeListEntity(JSONObject jsonObject) {
        // The array is read directly, with no msg check, unlike the card and order list parsers.
        JSONArray array = jsonObject.optJSONArray("siteRechargeList");

        for (int i = 0; i < array.length(); i++) {
            ChargeEntity entity = new ChargeEntity(array.optJSONObject(i));
            mList.add(entity);
            LogUtil.d("cg",entity.toString());
        }
    }

    public class ChargeEntity {
        public int id;
        public double price_new;
        public int price_old;
        public int site_id;
        public int status;
        public int type;
        public String title;
        public String recharge_id;

        /**
         * Missing keys leave the int fields at 0 and the strings empty. price_new is read with
         * optDouble, so a missing price becomes NaN rather than 0.
         */
        public ChargeEntity(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            price_new = jsonObject.optDouble("price_new");
            price_old = jsonObject.optInt("price_old");
            site_id = jsonObject.optInt("site_id");
            status = jsonObject.optInt("status");
            type = jsonObject.optInt("type");
            title = jsonObject.optString("title");
            recharge_id = jsonObject.optString("recharge_id");
        }

        /**
         * recharge_id is not included in the printed form.
         */
        @Override
        public String toString() {
            return "ChargeEntity{" +
                    "id=" + id +
                    ", price_new=" + price_new +
                    ", price_old=" + price_old +
                    ", site_id=" + site_id +
                    ", status=" + status +
                    ", type=" + type +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}
