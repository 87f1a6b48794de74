/*
 * Logs a user in with a WeChat auth code: getUserInfo sends the code and device id to the
 * backend's login endpoint asynchronously, then passes the parsed WXRegisterEntity, or a failure,
 * to the view set by init. onDestroy clears the view, so answers that arrive later are dropped.
 */
package com.seltetra.presenters;

import com.seltetra.entity.WXRegisterEntity;
import com.seltetra.interfaces.contract.IWXlLoginContract;
import com.seltetra.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a WeChat auth code into the backend's user (its photo becomes headimgurl); the answer
 * reaches the view on an OkHttp thread.
 */
public class WXLoginPresenter implements IWXlLoginContract.IWXlLoginPresenter {

    /**
     * Null before init and after onDestroy; both callbacks check it before calling the view.
     */
    private IWXlLoginContract.IWXlLoginView mView;

    @Override
    public void init(IWXlLoginContract.IWXlLoginView view) {
        mView = view;
    }

    @Override
    public void getUserInfo(String code, String deviceId) {
        // String.format places code and deviceId into the query string exactly as given.
        String url = String.format("http://api.backend.example/KXGApi/login?code=%s&device_id=%s", code, deviceId);
        Request request = new Request.Builder().url(url).build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null) {
                    mView.getUserInfoFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body is consumed even when
                // the view is already gone.
                String jsonData = response.body().string();
                if (mView == null) {
                    return;
                }
                try {
                    // A body that is not JSON throws JSONException and is reported to the view
                    // like a network failure.
                    WXRegisterEntity entity = new WXRegisterEntity(new JSONObject(jsonData));
                    if (entity.userInfo != null) {
                        entity.headimgurl = entity.userInfo.photo;
                    }
                    mView.getUserInfoComplete(entity);
                } catch (JSONException e) {
                    mView.getUserInfoFail();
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
        mView = null;
    }
}
