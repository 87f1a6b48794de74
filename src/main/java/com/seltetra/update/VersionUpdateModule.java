/*
 * Sends a single asynchronous GET through the shared OkHttp client, carrying this build's version
 * code. On a response, the body is parsed as JSON into an AppVersionEntity, and the callback is
 * posted to the main thread. On a network failure or malformed JSON, the failure is only logged
 * and the callback is never called.
 */
package com.seltetra.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltetra.entity.AppVersionEntity;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the backend for the newest app version, telling it the version this build has.
 */
public class VersionUpdateModule {
    private static final String TAG = "VersionUpdateModule";
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * OkHttp answers on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mVersionCode;

    public interface IUpdateDataCallback {
        void onResult(AppVersionEntity entity);
    }

    public VersionUpdateModule(Context context, int versionCode) {
        mVersionCode = versionCode;
    }

    /**
     * Hands the backend's answer to the callback on the main thread; nothing when it fails.
     */
    public void checkAppVersionData(final IUpdateDataCallback callback) {
        // The version code given to the constructor goes in the query; a module built with 42
        // sends versionCode=42.
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/appVersion?versionCode=" + mVersionCode).build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, "check version failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read and parsed on OkHttp's callback thread. Only the finished
                    // entity crosses to the main thread.
                    final AppVersionEntity entity = new AppVersionEntity(new JSONObject(response.body().string()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(entity);
                        }
                    });
                } catch (JSONException e) {
                    // With a body that isn't JSON, nothing is posted, so the caller hears nothing
                    // in this case either.
                    LogUtil.e(e);
                }
            }
        });
    }
}
