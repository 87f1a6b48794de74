/*
 * Fields of a WeChat auth reply carried over EventBus; WXLoginActivity reads only ErrCode and
 * code.
 */
package com.seltetra.mytube.activity.event;

public class EventLoginStatus {
    /**
     * 返回码
     */
    public int ErrCode;
    /**
     * 授权码
     */
    public String code;
    /**
     * 授权请求的标识，由微信客户端回传
     */
    public String state;
    /**
     * 中国	CN
     */
    public String country;

    public String lang;

}
