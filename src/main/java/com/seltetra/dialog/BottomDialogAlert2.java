/*
 * Builds a bottom-anchored message dialog from dialog_simple_text, whose first button dismisses
 * and then calls the listener and whose second only dismisses. Button text and the second button's
 * visibility can be changed between construction and show().
 */
package com.seltetra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tubicast.R;

/**
 * A message at the bottom of the screen with a button that runs the listener (Retry, unless
 * setButtonText names it otherwise) and, unless setSingleButton, one that closes it.
 */
public class BottomDialogAlert2 {
    private final Dialog mDialog;
    private final TextView mBtnOk;
    private final TextView mBtnCancel;

    public BottomDialogAlert2(Activity activity, String message, final View.OnClickListener listener) {
        mDialog = new Dialog(activity);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_simple_text);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        ((TextView) mDialog.findViewById(R.id.tv_msg)).setText(message);
        mBtnOk = mDialog.findViewById(R.id.btn_ok);
        mBtnCancel = mDialog.findViewById(R.id.btn_cancel);
        mBtnOk.setText(R.string.retry);
        mBtnCancel.setText(R.string.cast_cancel2);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The dialog is dismissed before the listener runs; with a null listener the tap
                // only closes it.
                if (listener != null) listener.onClick(v);
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void setButtonText(String text) {
        mBtnOk.setText(text);
    }

    public void setSingleButton() {
        mBtnCancel.setVisibility(View.GONE);
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Exposes the underlying Dialog for calls this wrapper does not pass through.
     */
    public Dialog getDialog() {
        return mDialog;
    }
}
