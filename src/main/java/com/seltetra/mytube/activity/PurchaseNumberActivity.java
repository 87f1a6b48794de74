package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltetra.util.LogUtil;
import com.tubicast.R;

/**
 * Lets the user pick a count of at least 1. The count goes back to the caller as the string extra
 * "num" with RESULTCODE.
 */
public class PurchaseNumberActivity extends BaseImersiveActivity {
    @BindView(R.id.tb_toolbar_sub)
    Toolbar tbToolbarSub;
    @BindView(R.id.toolbar_title_sub)
    TextView toolbarTitleSub;

    Intent intent;
    @BindView(R.id.wx_reduce)
    ImageView wxReduce;
    @BindView(R.id.wx_tv)
    TextView wxTv;
    @BindView(R.id.wx_add)
    ImageView wxAdd;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.pay_title)
    TextView payTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_number);
        ButterKnife.bind(this);
        intent = getIntent();
        initView();

    }

    private void initView() {
        setToolbarSub(getString(R.string.recharge_title));
        payTitle.setText(intent.getStringExtra("title"));
    }

    /**
     * wx_tv is bound to this handler but matches no case, so tapping it does nothing.
     */
    @OnClick({R.id.tv_confirm, R.id.wx_reduce, R.id.wx_tv, R.id.wx_add})
    public void onViewClicked(View view) {
        int num = 0;
        switch (view.getId()) {
            case R.id.wx_reduce:
                // The count is parsed from wxTv's own text, so wxTv must always hold a decimal
                // integer.
                num = Integer.valueOf(wxTv.getText().toString());
                // The count never drops below 1. Reaching 1 (for example 2 → 1) swaps in the
                // "reduce" image and stops the minus button taking clicks, and wx_add re-enables
                // it once the count is above 1.
                if (num > 1) {
                    num = Integer.valueOf(wxTv.getText().toString()) - 1;
                }

                if (num == 1) {
                    wxReduce.setImageResource(R.drawable.reduce);
                    wxReduce.setClickable(false);
                }


                wxTv.setText(String.valueOf(num));
                break;
            case R.id.wx_add:
                num = Integer.valueOf(wxTv.getText().toString()) + 1;
                wxTv.setText(String.valueOf(num));
                if (num > 1) {
                    wxReduce.setImageResource(R.drawable.reduce1);
                    wxReduce.setClickable(true);
                }
                break;
            case R.id.tv_confirm:
                // This returns the launching intent with "num" added, so its other extras, such as
                // "title", go back to the caller too.
                Intent i = getIntent();
                i.putExtra("num", wxTv.getText().toString());
                LogUtil.d("dev-login","num = " + wxTv.getText().toString());
                setResult(RESULTCODE, i);
                finish();
                break;
        }
    }
    public static final int RESULTCODE = 0x98;
    public static final int RESULTCODE_CANCALLOGIN = 0x0109;
}
