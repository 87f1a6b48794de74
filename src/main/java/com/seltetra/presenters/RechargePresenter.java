/*
 * Loads the list of recharge platforms for an IRechargeView. init sets the view, and
 * getRechargesPlatformList queues an OkHttp GET. The callback turns the JSON into a
 * RechargeListEntity for the view or reports a network failure. onDestroy drops the view, and the
 * remaining lifecycle methods are empty.
 */
package com.seltetra.presenters;

import com.seltetra.entity.RechargeListEntity;
import com.seltetra.interfaces.contract.IRechargeContract;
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
 * Fetches the recharge platforms; the answer reaches the view on an OkHttp thread.
 */
public class RechargePresenter implements IRechargeContract.IRechargePresenter {

    /**
     * The view is null before init and after onDestroy; the callbacks check it before each use.
     */
    private IRechargeContract.IRechargeView mView;

    @Override
    public void init(IRechargeContract.IRechargeView view) {
        mView = view;
    }

    @Override
    public void getRechargesPlatformList() {
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/siteList").build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    // This is called for network failures only; a bad JSON answer is logged below
                    // instead.
                    mView.getRechargesPlatformListFaild();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response with an HTTP error status still goes through the JSON parse.
                String jsonData = response.body().string();
                try {
                    RechargeListEntity entity = new RechargeListEntity(new JSONObject(jsonData));
                    if (mView != null) {
                        mView.getRechargesPlatformListComplete(entity);
                    }
                } catch (JSONException e) {
                    // The view gets no callback in this case.
                    LogUtil.d("RechargePresenter", "bad platform list " + e);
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
        // Answers that arrive after this are dropped.
        mView = null;
    }
}
