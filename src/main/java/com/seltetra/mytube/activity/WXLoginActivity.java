/*
 * Drives WeChat login. A button click sends an auth request through the WeChat SDK. The reply
 * comes back as an EventLoginStatus on EventBus; on success the auth code and device id go to
 * WXLoginPresenter, whose callbacks store the user profile in the SETTING_PRE preferences. Every
 * outcome is then posted to WXLoginHandler, which posts EventLoginSuccess or shows a toast, sets
 * the activity result and finishes. EventBus registration in onCreate must be in place before the
 * SDK reply arrives, and it is undone in onDestroy.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.entity.WXRegisterEntity;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.IWXlLoginContract;
import com.seltetra.mytube.activity.event.EventLoginStatus;
import com.seltetra.mytube.activity.event.EventLoginSuccess;
import com.seltetra.presenters.WXLoginPresenter;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.Utils;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeApplication;

import unnamed.IWXAPI;
import unnamed.SendAuth;
import unnamed.WXAPIFactory;
import de.greenrobot.event.EventBus;

public class WXLoginActivity extends BaseImersiveActivity implements View.OnClickListener,
        IWXlLoginContract.IWXlLoginView {

    private Toolbar mToolbar;
    private TextView wx_login_btn;
    private IWXAPI api;
    private IWXlLoginContract.IWXlLoginPresenter mWXlLoginPresenter;
    private MemoLoadingSimpleDialog mLoadDialog;
    private TextView mTitleTv;
    /**
     * Taken from the "from" extra. The value "ChargeListActivity" makes the toolbar back button
     * return a cancel result and stops the handler from showing toasts. A missing extra gives
     * null, which TextUtils.equals treats as not equal.
     */
    private String from = "";
    /**
     * The launching Intent, reused as the result data so the handler can add a "result" extra to
     * it.
     */
    Intent intent;
    /**
     * Moves presenter callbacks onto the main thread; it is given this activity so that
     * onHandleMessage can reach its fields.
     */
    private WXLoginHandler mWXLoginHandler;

    public static final int RESULTCODE = 264; //登录成功后返回到ChargeListActivity的resCode
    public static final int RESULTCODE_CANCALLOGIN = 265; //用户取消登录


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_login);

        mToolbar = findViewById(R.id.toolbar);
        mTitleTv = findViewById(R.id.tv_title_toolbar);
        mTitleTv.setText(R.string.recharge_title);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.wx_back);
        setSupportActionBar(mToolbar);

        intent = getIntent();
        // If "from" is anything else, the back button only finishes and sets no result code.
        from =  intent.getStringExtra("from");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.equals("ChargeListActivity",from)){   //来自ChargeListActivity
                       LogUtil.d("lzz-login","wxLoginActivity  from ChargeListActivity" );
                        setResult(RESULTCODE_CANCALLOGIN,intent);
                        finish();
                    } else {
                        WXLoginActivity.this.finish();
                    }
                }
            });

        wx_login_btn = findViewById(R.id.wx_login_btn);
        wx_login_btn.setOnClickListener(this);
       //获取微信api
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Subscribes onEventMainThread(EventLoginStatus), which is how the WeChat auth reply
        // reaches this screen.
        EventBus.getDefault().register(this);
        mWXlLoginPresenter = new WXLoginPresenter();
        // Hands this view to the presenter; getUserInfoComplete and getUserInfoFail are its
        // callbacks.
        mWXlLoginPresenter.init(this);
        mWXLoginHandler = new WXLoginHandler(this);

        //存储  deviceId
        SharePreferenceDataManager.setString(ChromeApplication.getInstance(),"SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.key,Utils.getDeviceId(this));
        // Shown only when an auth code arrives, and dismissed by the handler on every outcome.
        mLoadDialog = new MemoLoadingSimpleDialog(this, getString(R.string.please_wait));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always sets the cancel result, whether or not "from" is
        // "ChargeListActivity".
        if (keyCode == KeyEvent.KEYCODE_BACK){
        System.out.println("按下了back键   onKeyDown()");
            setResult(RESULTCODE_CANCALLOGIN,intent);
            finish();
            // Returns false after finish, so the default back handling is not consulted.
            return false;
        }else {
        return super.onKeyDown(keyCode, event);
         }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("onAuthFinish, onClick  ");
        Toast.makeText(this, "跳转微信登录授权页面", Toast.LENGTH_SHORT).show();

        //发送授权登录请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The reply comes back asynchronously through EventLoginStatus and is not awaited here.
        api.sendReq(req);
    }


    /**
     * Maps the WeChat error code to a handler message. 0 exchanges the code for user info, -4
     * becomes message 1 (fail) and -2 becomes message 2 (cancel). Any other code is ignored and
     * the screen stays open.
     */
    public void onEventMainThread(EventLoginStatus event) {
        LogUtil.d("lzz-eventbus","get login ErrCode = " + event.ErrCode);
        LogUtil.d("lzz-eventbus","get login code = " + event.code);
        if(event.ErrCode == 0) {
            // The dialog is shown before the asynchronous request, so it covers the wait until the
            // handler dismisses it.
            mLoadDialog.show();
            mWXlLoginPresenter.getUserInfo(event.code,Utils.getDeviceId(this));
        }
        else if(event.ErrCode == -4) {
            mWXLoginHandler.obtainMessage(1).sendToTarget();
        }
        else if(event.ErrCode == -2) {
            mWXLoginHandler.obtainMessage(2).sendToTarget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only msg equal to "success" stores the avatar, name, userId and sessionId.
     * ChargeListPresenter later reads userId and sessionId from the same SETTING_PRE store for
     * order requests. The entity then travels in message 0; any other msg gives message 1.
     */
    @Override
    public void getUserInfoComplete(WXRegisterEntity entity) {
        if(entity.msg.equals("success") ) {
        SharePreferenceDataManager.setString(ChromeApplication.getInstance(),"SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_ICON.key,entity.headimgurl);
        //保存用户信息
        SharePreferenceDataManager.setString(ChromeApplication.getInstance(),"SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_NAME.key,entity.userInfo.username);
        SharePreferenceDataManager.setString(ChromeApplication.getInstance(),"SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.key,entity.userInfo.userId);
        SharePreferenceDataManager.setString(ChromeApplication.getInstance(),"SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.key,entity.userInfo.sessionId);
            mWXLoginHandler.obtainMessage(0,entity).sendToTarget();
        } else {
            mWXLoginHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void getUserInfoFail() {
        // A network or parse failure in the presenter maps to the same message 1 as a rejected
        // login.
        mWXLoginHandler.obtainMessage(1).sendToTarget();
    }


    /**
     * Message codes: 0 is success with the WXRegisterEntity in obj, 1 is failure and 2 is cancel.
     * Each message ends the activity.
     */
    public static class WXLoginHandler extends AbsMainHandler<WXLoginActivity> {

        public WXLoginHandler(WXLoginActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, WXLoginActivity activity) {
            //from ChargeListActivity
            if(TextUtils.equals("ChargeListActivity",activity.from)){
                // 只有登录成功时才带有用户信息
                if (msg.what == 0) {
                    WXRegisterEntity entity =  (WXRegisterEntity)msg.obj;
                   //发送事件
                    EventLoginSuccess event = new EventLoginSuccess(entity.userInfo.username,entity.headimgurl);
                    EventBus.getDefault().post(event);
                }
                LogUtil.d("lzz-login","wxLoginActivity  from ChargeListActivity" );
            }else {
                switch (msg.what) {
                    case 0:
                        WXRegisterEntity entity =  (WXRegisterEntity)msg.obj;
                        //发送事件
                        EventLoginSuccess event = new EventLoginSuccess(entity.userInfo.username,entity.headimgurl);
                        EventBus.getDefault().post(event);
                        Toast.makeText(activity, activity.getString(R.string.wx_login_success), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(activity, activity.getString(R.string.wx_login_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(activity, activity.getString(R.string.wx_login_cancel), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Every outcome uses resultCode RESULTCODE, and the caller tells them apart by the
            // "result" extra. For example, a user cancelling in WeChat gives ErrCode -2, then what
            // 2, so the extra is 2 with resultCode 264.
            activity.intent.putExtra("result",msg.what);
            activity.setResult(RESULTCODE,activity.intent);   //设置返回结果

            // Dismissed on every path, including cancel, where the dialog was never shown.
            activity.mLoadDialog.dismiss();
            activity.finish();
        }
    }
}
