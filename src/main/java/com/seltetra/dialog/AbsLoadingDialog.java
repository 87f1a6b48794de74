package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog that shows the layout getLayoutId() names and then lets setUpViews() bind it.
 */
public abstract class AbsLoadingDialog extends Dialog {

    public AbsLoadingDialog(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setUpViews();
    }

    public void setUpViews() {
    }
}
