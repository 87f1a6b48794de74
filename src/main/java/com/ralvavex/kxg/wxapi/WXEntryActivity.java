/*
 * Receives the result of an authorization request through the IWXAPI handle, posts it on the
 * default EventBus as an EventLoginStatus, then closes itself. onCreate builds the handle and
 * passes it the launching intent, and onNewIntent passes later intents to the same handle. Either
 * path calls back onReq or onResp on this activity.
 */
package com.ralvavex.kxg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavex.kxg.R;
import com.seltetra.mytube.activity.event.EventLoginStatus;
import com.seltetra.util.LogUtil;

import unnamed.BaseReq;
import unnamed.BaseResp;
import de.greenrobot.event.EventBus;
import unnamed.IWXAPI;
import unnamed.IWXAPIEventHandler;
import unnamed.SendAuth;
import unnamed.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        // wxApi must be assigned here, before any onNewIntent call reuses it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // If handleIntent throws, the error is only printed; onResp is not reached, so no event is
        // posted and the activity does not finish.
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d("onAuthFinish, into WXEntryActivity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent from this point on.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("onAuthFinish, onReq baseReq =" + baseReq.openId);
    }


    @Override
    public void onResp(BaseResp resp) {

        // An event is posted for every response. ErrCode is always set, but code is set only in
        // the 0 branch, so subscribers must check ErrCode before reading code.
        EventLoginStatus eventLoginStatus = new EventLoginStatus();

        int errCode = resp.errCode;
        eventLoginStatus.ErrCode = errCode;

        switch (errCode) {
            case -4:
                LogUtil.d("onAuthFinish, onResp denied");
                break;
            case -2:
                LogUtil.d("onAuthFinish, onResp cancel");

                break;
            case 0:
                // Only when errCode is 0 is the response cast to SendAuth.Resp to read its code.
                String code = ((SendAuth.Resp) resp).code;
                LogUtil.d("onAuthFinish, onResp code =" + code);
                eventLoginStatus.code = code;
                break;
        }

        LogUtil.d("onAuthFinish, onResp errCode =" + errCode);

        EventBus.getDefault().post(eventLoginStatus);
        // finish runs after the post, so the activity closes once for each response, whatever its
        // code.
        finish();
    }

}
