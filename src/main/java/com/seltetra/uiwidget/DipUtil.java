package com.seltetra.uiwidget;

import android.content.Context;

import com.seltetra.util.Utils;

/**
 * The cast dialogs' name for Utils.dip2px.
 */
public class DipUtil {
    public static int dip2px(Context context, float dp) {
        return Utils.dip2px(context, dp);
    }
}
