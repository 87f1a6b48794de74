package com.seltetra.uiwidget;

import android.view.View;

import com.seltetra.cast.R;

/**
 * A cast dialog with a spinner.
 */
public class CastLoadingDialog extends BaseCastDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_cast_loading;
    }

    @Override
    public void initView(View view) {
    }
}
