/*
 * Shows a loading dialog whose message can change while it is up. startCastLoading stores the
 * title and message on a new instance and adds it with a commit that tolerates saved state.
 * initView writes them into the views. setMessage works both before and after the view exists.
 */
package com.seltetra.uiwidget;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;

/**
 * A cast dialog with a spinner, a title and a message.
 */
public class CastLoadingDialog extends BaseCastDialogFragment {
    private String mTitle;
    private String mMessage;
    private TextView mMessageTv;

    public static CastLoadingDialog startCastLoading(FragmentActivity activity, String title, String message) {
        CastLoadingDialog dialog = new CastLoadingDialog();
        dialog.mTitle = title;
        dialog.mMessage = message;
        // The add is committed asynchronously, so the returned dialog has no view yet. A
        // setMessage made right away is kept in mMessage and applied later by initView.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, CastLoadingDialog.class.getSimpleName())
                .commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_cast_loading;
    }

    @Override
    public void initView(View view) {
        setTitle(mTitle, R.drawable.cast_ic_back);
        mMessageTv = view.findViewById(R.id.tv_msg);
        mMessageTv.setText(mMessage);
    }

    public void setMessage(String message) {
        mMessage = message;
        // Before initView, only the field changes; the text view picks it up when it is built.
        if (mMessageTv != null) mMessageTv.setText(message);
    }
}
