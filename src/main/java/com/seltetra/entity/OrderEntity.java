/*
 * Reads an order creation response. When msg is exactly success, prepay_id and orderId from the
 * order object go into mOrderResult. For any other msg, mOrderResult stays null.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import org.json.JSONObject;

public class OrderEntity {
    public OrderResult mOrderResult;
    public String msg;

    public OrderEntity(JSONObject jsonObject){
        msg = jsonObject.optString("msg");
        if(msg.equals("success")){
            mOrderResult = new OrderResult(jsonObject.optJSONObject("order"));
            LogUtil.d("lzz-final","userinfo = " + mOrderResult.toString());
        }
    }

    public class OrderResult{
        public String prepay_id;
        public String orderId;

        public OrderResult(JSONObject jsonObject){
            prepay_id = jsonObject.optString("prepay_id");
            orderId = jsonObject.optString("orderId");
        }

        /**
         * Both ids are wrapped in quotes, so an empty value prints as '' and stands out in the log
         * line.
         */
        @Override
        public String toString() {
            return "OrderResult{" +
                    "prepay_id='" + prepay_id + '\'' +
                    ", orderId='" + orderId + '\'' +
                    '}';
        }
    }
}
