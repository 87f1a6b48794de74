// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.IWXAPI) and the WeChat app behind
// it. sendReq answers as WeChat does: it starts <package>.wxapi.WXEntryActivity (sign-in) or
// WXPayEntryActivity (pay) with the answer in the intent, which handleIntent reads back for the
// app id it was sent for. Sign-in agrees with a fresh auth code; pay always answers unpaid
// (cancelled). Only tests change sAuthErrCode or sPayErrCode (0 = paid).
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class IWXAPI {
    public static int sAuthErrCode = 0;
    public static int sPayErrCode = -2;

    private final Context mContext;
    private final String mAppId;

    IWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public boolean registerApp(String appId) {
        return mAppId.equals(appId);
    }

    public boolean sendReq(BaseReq req) {
        boolean pay = req instanceof WXPayRequest;
        Intent intent = new Intent().setClassName(mContext.getPackageName(),
                mContext.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
        intent.putExtra("wx_app_id", mAppId).putExtra("wx_type", pay ? 5 : 1)
                .putExtra("wx_err_code", pay ? sPayErrCode : sAuthErrCode);
        if (!pay && sAuthErrCode == 0) {
            intent.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
        }
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!mAppId.equals(intent.getStringExtra("wx_app_id"))) {
            return false;
        }
        int type = intent.getIntExtra("wx_type", 0);
        BaseResp resp = new BaseResp();
        if (type == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra("wx_code");
            resp = auth;
        }
        resp.type = type;
        resp.errCode = intent.getIntExtra("wx_err_code", -1);
        handler.onResp(resp);
        return true;
    }
}
