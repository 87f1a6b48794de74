/*
 * Loads the user's order list for an IOrderView. init sets the view, and getOrderList queues an
 * OkHttp call whose callback passes the view either an OrderListEntity or a failure. onDestroy
 * drops the view, so later answers are ignored, and the other lifecycle methods do nothing.
 */
package com.seltetra.presenters;

import com.seltetra.entity.OrderListEntity;
import com.seltetra.interfaces.contract.IOrderContract;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's orders; every JSON answer ("need login" too) reaches the view on an OkHttp
 * thread.
 */
public class OrderListPresenter implements IOrderContract.IOrderPresenter {

    /**
     * The view is null before init and after onDestroy. Each callback checks it, since callbacks
     * may arrive at either time.
     */
    private IOrderContract.IOrderView mView;

    @Override
    public void init(IOrderContract.IOrderView view) {
        mView = view;
    }

    @Override
    public void getOrderList(String userId, String deviceId, String sessionId) {
        // The three values are placed into the query string as passed.
        String url = String.format("http://api.backend.example/KXGApi/orderList?userId=%s&device_id=%s&sessionId=%s",
                userId, deviceId, sessionId);
        Request request = new Request.Builder().url(url).build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    // Only network failures reach getOrderListFailed.
                    mView.getOrderListFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before parsing, because an OkHttp response body can be
                // read only once.
                String jsonData = response.body().string();
                try {
                    OrderListEntity entity = new OrderListEntity(new JSONObject(jsonData));
                    if (mView != null) {
                        mView.getOrderListComplete(entity);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only logged, and the view then hears nothing.
                    LogUtil.d("OrderListPresenter", "bad order list " + e);
                }
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Answers still in flight after this reach no view.
        mView = null;
    }
}
