package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tubicast.R;

/**
 * A message with one button ("OK"), or two after setButtonText. A tap closes the dialog and tells
 * the listener which button: 0 the first, 1 the second.
 */
public class MemoSimpleTextDialog extends Dialog implements View.OnClickListener {
    private final TextView mBtnFirst;
    private final TextView mBtnSecond;
    private DialogInterface.OnClickListener mListener;

    public MemoSimpleTextDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_text);
        ((TextView) findViewById(R.id.tv_msg)).setText(message);
        mBtnFirst = findViewById(R.id.btn_ok);
        mBtnSecond = findViewById(R.id.btn_cancel);
        mBtnFirst.setOnClickListener(this);
        mBtnSecond.setOnClickListener(this);
    }

    /**
     * A null second text leaves the second button out.
     */
    public void setButtonText(String first, String second) {
        mBtnFirst.setText(first);
        mBtnSecond.setText(second);
        mBtnSecond.setVisibility(second == null ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener != null) {
            mListener.onClick(this, v == mBtnFirst ? 0 : 1);
        }
    }
}
