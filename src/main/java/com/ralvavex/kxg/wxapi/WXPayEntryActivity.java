/*
 * Receives payment results through the IWXAPI handle, posts an EventPayStatus carrying the error
 * code on the default EventBus, and closes. Intents from both onCreate and onNewIntent go to the
 * same handle, which calls back onResp.
 */
package com.ralvavex.kxg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavex.kxg.R;
import com.seltetra.mytube.activity.event.EventPayStatus;
import com.seltetra.util.LogUtil;

import unnamed.BaseReq;
import unnamed.BaseResp;
import de.greenrobot.event.EventBus;
import unnamed.IWXAPI;
import unnamed.IWXAPIEventHandler;
import unnamed.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The handle must exist before onNewIntent can pass it later intents.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests are ignored, and only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("app-wx", "onPayFinish, errCode = " + baseResp.errCode);

        // 5 is the pay response type
        if (baseResp.getType() == 5) {
            EventPayStatus eventPayStatus = new EventPayStatus(baseResp.errCode);
            EventBus.getDefault().post(eventPayStatus);
        }
        // The activity finishes on every response, including responses of other types that post
        // nothing.
        finish();
    }

}
