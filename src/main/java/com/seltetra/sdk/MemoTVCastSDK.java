package com.seltetra.sdk;

import android.content.Context;

public class MemoTVCastSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
