// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelpay.PayReq): a WeChat Pay request.
package unnamed;

public class WXPayRequest extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
