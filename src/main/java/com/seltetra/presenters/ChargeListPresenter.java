/*
 * Backend client for the recharge screen. It makes four asynchronous OkHttp calls: the recharge
 * item list for a site, order creation, order status check and the card list for an order. The
 * last three build GET URLs from the userId, device_id and sessionId that WeChat login stored
 * under SETTING_PRE. Each response is parsed into an entity and passed to the view, but only while
 * init has attached one and onDestroy has not cleared it. A body that is not JSON is only printed,
 * and the view gets neither callback.
 */
package com.seltetra.presenters;

import android.net.Uri;

import com.seltetra.entity.CardMiEntityList;
import com.seltetra.entity.ChargeListEntity;
import com.seltetra.entity.OrderCheckEntity;
import com.seltetra.entity.OrderEntity;
import com.seltetra.interfaces.contract.IChargeContract;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeListPresenter implements IChargeContract.IChargePresenter {

    /**
     * Holds the last parsed recharge list. It is written from OkHttp's callback thread.
     */
    private ChargeListEntity entity ;
    /**
     * Null before init and after onDestroy; every callback checks it, so late responses are
     * dropped.
     */
    private IChargeContract.IChargeView mView;

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void init(IChargeContract.IChargeView view) {
        this.mView = view;
    }

    @Override
    public void getChargeList(int siteId) {

        LogUtil.d("cg","请求充值项目");
        // The site id is sent as a POST form field, unlike the other requests, which use query
        // strings.
        FormBody formBody = new FormBody.Builder().add("site_id",String.valueOf(siteId)).build();
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/siteRechargeList").post(formBody).build();
        // enqueue runs the callbacks on OkHttp's background threads, not the main thread.
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    mView.getChargeListFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body, whatever the HTTP status. An error page that is not JSON
                // ends in the catch block without notifying the view.
                String jsonData = response.body().string();
                try {

                    JSONObject jsonObject = new JSONObject(jsonData);
                    LogUtil.d("cg","请求充值项目列表 = " + jsonData);
                    entity = new ChargeListEntity(jsonObject);
                    if (mView != null) {
                        mView.getChargeListComplete(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only rechargeAccount is URI-encoded, so "a b&c" becomes "a%20b%26c". siteRechargeId,
     * rechargeType and the stored credentials are inserted as they are, and cardNum is formatted
     * as a decimal.
     */
    @Override
    public void generatingOrder(String siteRechargeId,int cardNum,String rechargeAccount,String rechargeType) {

        String jsonStr = String.format("http://api.backend.example/KXGApi/create_order?userId=%s&device_id=%s&sessionId=%s&site_recharge_id=%s&card_num=%s&recharge_account=%s&recharge_type=%s",  SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.defaultValue),SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.defaultValue),SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.defaultValue),siteRechargeId,cardNum,Uri.encode(rechargeAccount),rechargeType);

        // 日志中隐藏 sessionId
        LogUtil.d("lzz-login","jsonStr = " + jsonStr.replaceAll("sessionId=[^&]*", "sessionId=***"));
       // The only request sent through sOkHttpClient1, and with a Connection: close header so the
       // connection is not kept for reuse.
       Request request = new Request.Builder().url(jsonStr).addHeader("Connection", "close") .build();
        Utils.sOkHttpClient1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    // The failure is logged only when a view is still attached.
                    LogUtil.d("lzz-login","Callback onFailure e = " + e.getMessage());

                    mView.generatingOrderFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {

                    JSONObject jsonObject = new JSONObject(jsonData);
                    LogUtil.d("lzz-login","jsonStr = " + jsonData);

                   // Shadows the entity field; the order result is not kept on the presenter.
                   OrderEntity entity = new OrderEntity(jsonObject);
                    if (mView != null) {
                        mView.generatingOrderSuccess(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void queryPaymentResults(String orderId) {
        String jsonStr = String.format("http://api.backend.example/KXGApi/order_check?userId=%s&device_id=%s&sessionId=%s&orderId=%s",  SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.defaultValue),SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.defaultValue),SharePreferenceDataManager.getString(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.key,
                SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.defaultValue),orderId);

        // 日志中隐藏 sessionId
        LogUtil.d("lzz-login","queryPaymentResults jsonStr = " + jsonStr.replaceAll("sessionId=[^&]*", "sessionId=***"));
        Request request = new Request.Builder().url(jsonStr).build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    mView.queryPaymentResultsFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {

                    JSONObject jsonObject = new JSONObject(jsonData);
                    LogUtil.d("lzz-login","jsonStr = " + jsonData);

                    OrderCheckEntity entity = new OrderCheckEntity(jsonObject);
                    if (mView != null) {
                        mView.queryPaymentResultsSuccess(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void queryCardMiList(String orderid) {
        String url = String.format("http://api.backend.example/KXGApi/cardmi?userId=%s&device_id=%s&sessionId=%s&orderId=%s",
                SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE",
                        SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.key,
                        SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.defaultValue),
                SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE",
                        SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.key,
                        SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.defaultValue),
                SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE",
                        SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.key,
                        SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.defaultValue),
                orderid);

        // 日志中隐藏 sessionId
        LogUtil.d("cg","获取卡密的url = " + url.replaceAll("sessionId=[^&]*", "sessionId=***"));

        Request request = new Request.Builder().url(url).build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    mView.queryCardMiFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {

                    JSONObject jsonObject = new JSONObject(jsonData);
                    // 卡密内容不写入日志
                    LogUtil.d("cg获取到的卡密列表","jsonStr length = " + jsonData.length());

                    CardMiEntityList cardMiList = new CardMiEntityList(jsonObject);
                    if (mView != null) {
                        mView.queryCardMiSuccess(cardMiList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
