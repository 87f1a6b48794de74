// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer to a
// request; type 1 answers a sign-in, 5 a payment; errCode 0 ok, -2 cancelled, -4 refused.
package unnamed;

public class BaseResp {
    public int errCode;
    int type;

    public int getType() {
        return type;
    }
}
