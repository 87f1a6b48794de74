package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A plain wait dialog showing one message.
 */
public class MemoLoadingSimpleDialog extends Dialog {
    public MemoLoadingSimpleDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        text.setText(msg);
        setContentView(text);
    }
}
