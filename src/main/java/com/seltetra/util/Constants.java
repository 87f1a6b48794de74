/*
 * Public static constants: three string values, two numeric string codes and an encryption flag
 * set to true.
 */
package com.seltetra.util;

public class Constants {
     public static final String PARTNER_ID = "YOUR_PARTNER_ID";
     public static final String APP_ID = "YOUR_WX_APP_ID";
     public static final String WX_PAY_KEY = "YOUR_WX_PAY_KEY";

    public static final String cid = "800030";
    public static final String pid = "800010";

    public static final boolean encryption = true;

}
