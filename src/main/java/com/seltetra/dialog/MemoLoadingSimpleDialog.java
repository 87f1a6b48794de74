/*
 * A loading dialog with one message line whose text can be changed while it shows.
 */
package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.tubicast.R;

/**
 * A spinner with a message.
 */
public class MemoLoadingSimpleDialog extends Dialog {
    private final TextView mMessageTv;

    public MemoLoadingSimpleDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is set in the constructor, unlike AbsLoadingDialog, so mMessageTv exists and
        // setMessage works even before show().
        setContentView(R.layout.dialog_loading_simple);
        mMessageTv = findViewById(R.id.tv_msg);
        mMessageTv.setText(message);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }
}
