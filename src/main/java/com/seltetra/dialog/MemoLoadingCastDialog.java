/*
 * Shows a loading dialog that cannot be cancelled, whose title and message are filled in after
 * AbsLoadingDialog.onCreate has set the dialog_loading_cast layout.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.widget.TextView;

import com.tubicast.R;

/**
 * A spinner with a title and a message, for work the user waits on.
 */
public class MemoLoadingCastDialog extends AbsLoadingDialog {
    private String mTitle;
    private String mMessage;

    public MemoLoadingCastDialog(Context context, String title, String msg) {
        super(context);
        // Kept until setUpViews, because the text views do not exist before onCreate inflates the
        // layout.
        mTitle = title;
        mMessage = msg;
        // Back and outside taps do not close it; the caller must dismiss it.
        setCancelable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading_cast;
    }

    @Override
    public void setUpViews() {
        ((TextView) findViewById(R.id.title_tv)).setText(mTitle);
        ((TextView) findViewById(R.id.msg_tv)).setText(mMessage);
    }
}
