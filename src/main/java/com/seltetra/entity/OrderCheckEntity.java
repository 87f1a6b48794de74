/*
 * Reads an order status check response. When msg is exactly success (case-sensitive), order_status
 * from the order object goes into mOrderResult. For any other msg, mOrderResult stays null.
 */
package com.seltetra.entity;

import com.seltetra.util.LogUtil;

import org.json.JSONObject;

public class OrderCheckEntity {
    public OrderResult mOrderResult;
    public String msg;

    public OrderCheckEntity(JSONObject jsonObject){
        msg = jsonObject.optString("msg");
        if(msg.equals("success")){
            mOrderResult = new OrderResult(jsonObject.optJSONObject("order"));
            LogUtil.d("lzz-final","userinfo = " + mOrderResult.toString());
        }
    }

    public class OrderResult{
        public int order_status;

        public OrderResult(JSONObject jsonObject){
            order_status = jsonObject.optInt("order_status");
        }

    }


}
