/*
 * Parses an order list response. msg is kept and logged. Only when msg equals success, ignoring
 * case, is each orderList element parsed into a row, appended to mList in array order and logged.
 * Any other msg leaves mList empty.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListEntity {

    public String msg;
    public List<OrderEntity> mList = new ArrayList<>();

    public OrderListEntity(JSONObject jsonObject) {
        msg = jsonObject.optString("msg");
        LogUtil.d("cg", "订单列表header:" + msg);
        // equalsIgnoreCase also accepts SUCCESS or Success, unlike the exact equals used by the
        // single-order responses.
        if (msg.equalsIgnoreCase("success")) {
            JSONArray array = jsonObject.optJSONArray("orderList");

            for (int i = 0; i < array.length(); i++) {
                OrderEntity entity = new OrderEntity(
                        array.optJSONObject(i));
                mList.add(entity);
                LogUtil.d("cg", "订单列表content:" + entity.toString());
            }
        }
    }

    /**
     * Inside this file, this inner OrderEntity shadows the top-level com.seltetra.entity.OrderEntity,
     * so mList holds these list rows.
     */
    public class OrderEntity {

        public int id;
        public String orderId;
        public int  site_recharge_id;
        public int userId;
        public int order_status;
        public String card_key;
        public String recharge_account;
        public int card_num;
        public String ip;
        /**
         * create_time is kept as the raw string from the JSON; no date parsing happens here.
         */
        public String create_time;
        public String device_id;
        public String site_recharge_title;
        /**
         * amount is read as a double, so a value such as 9.9 keeps its fraction, while id and the
         * counts are ints.
         */
        public double amount;

        /**
         * Every field is read with an opt getter, so a missing key never throws. Missing ints
         * become 0, a missing amount becomes NaN, and missing strings become empty.
         */
        public OrderEntity(JSONObject jsonObject){
            id = jsonObject.optInt("id");
            site_recharge_id = jsonObject.optInt("site_recharge_id");
            userId = jsonObject.optInt("userId");
            order_status = jsonObject.optInt("order_status");
            card_num = jsonObject.optInt("card_num");
            orderId = jsonObject.optString("orderId");
            card_key = jsonObject.optString("card_key");
            recharge_account = jsonObject.optString("recharge_account");
            ip = jsonObject.optString("ip");
            create_time = jsonObject.optString("create_time");
            device_id = jsonObject.optString("device_id");
            site_recharge_title = jsonObject.optString("site_recharge_title");
            amount = jsonObject.optDouble("amount");

        }

        @Override
        public String toString() {
            // card_key is masked so it never ends up in logs
            return "OrderEntity{" +
                    "id=" + id +
                    ", orderId='" + orderId + '\'' +
                    ", site_recharge_id=" + site_recharge_id +
                    ", userId=" + userId +
                    ", order_status=" + order_status +
                    ", card_ley='" + "***" + '\'' +
                    ", recharge_account='" + recharge_account + '\'' +
                    ", card_num=" + card_num +
                    ", ip='" + ip + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", device_id='" + device_id + '\'' +
                    ", site_recharge_title='" + site_recharge_title + '\'' +
                    ", amount=" + amount +
                    '}';
        }
    }


}
