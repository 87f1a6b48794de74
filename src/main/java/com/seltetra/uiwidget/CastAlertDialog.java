/*
 * Shows a confirmation dialog built by startAlert, which stores the texts on a new fragment and
 * adds it to the activity's fragment manager; initView later fills the layout from those fields. A
 * tap on either button dismisses the dialog first and then calls the listener set by
 * setOnClickListener.
 */
package com.seltetra.uiwidget;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;

/**
 * A cast dialog asking to confirm: a title, a message, and cancel and OK buttons (an empty cancel
 * text leaves cancel out). A tap closes it and tells the listener whether it was cancel.
 */
public class CastAlertDialog extends BaseCastDialogFragment implements View.OnClickListener {
    public interface IViewClickListener {
        void onViewClick(boolean cancel, DialogFragment dialog);
    }

    private String mTitle;
    private String mMessage;
    private String mCancelText;
    private String mOkText;
    private IViewClickListener mListener;

    /**
     * With the Cancel and OK buttons.
     */
    public static CastAlertDialog startAlert(FragmentActivity activity, String title, String message) {
        return startAlert(activity, title, message, activity.getString(R.string.cast_cancel2), activity.getString(R.string.cast_ok));
    }

    public static CastAlertDialog startAlert(FragmentActivity activity, String title, String message, String cancelText, String okText) {
        // The fields are set before the fragment is added, because initView reads them when the
        // view is created.
        CastAlertDialog dialog = new CastAlertDialog();
        dialog.mTitle = title;
        dialog.mMessage = message;
        dialog.mCancelText = cancelText;
        dialog.mOkText = okText;
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; the tag is the class's simple name.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, CastAlertDialog.class.getSimpleName())
                .commitAllowingStateLoss();
        return dialog;
    }

    public void setOnClickListener(IViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_alert;
    }

    @Override
    public void initView(View view) {
        setTitle(mTitle, R.drawable.cast_ic_back);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(mMessage);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView ok = view.findViewById(R.id.btn_ok);
        cancel.setText(mCancelText);
        // An empty or null cancel text hides the button, leaving only OK.
        cancel.setVisibility(TextUtils.isEmpty(mCancelText) ? View.GONE : View.VISIBLE);
        ok.setText(mOkText);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handAction = true;
        // The dialog is dismissed before the listener runs, and the listener still receives this
        // dialog as its argument.
        dismissAllowingStateLoss();
        if (mListener != null) {
            // Any view other than btn_cancel, here btn_ok, counts as OK; with no listener, the tap
            // only closes the dialog.
            mListener.onViewClick(v.getId() == R.id.btn_cancel, this);
        }
    }
}
