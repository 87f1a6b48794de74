// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseReq): a request sent to WeChat.
package unnamed;

public abstract class BaseReq {
    public String openId;
}
