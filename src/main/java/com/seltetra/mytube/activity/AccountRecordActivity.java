/*
 * Asks the user to type a recharge account twice and hands it back to the caller as an activity
 * result. The caller passes a site name in the "site" extra, and that name is placed inside the
 * input hint. On confirm, an empty first entry or a mismatch shows a toast and keeps the screen
 * open. A match returns the account in the "account" extra with result code 136 and then finishes.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltetra.util.LogUtil;
import com.tubicast.R;

public class AccountRecordActivity extends BaseImersiveActivity {
    /**
     * Set as the result code only on a confirmed match; leaving by back keeps the platform's
     * default result.
     */
    public static final int RESULTCODE=136;
    /**
     * 充值账号输入
     */
    @BindView(R.id.tv_account_edt)
    EditText tvAccountEdt;

    /**
     * 充值账号确认
     */
    @BindView(R.id.tv_account_reedt)
    EditText tvAccountReedt;

    /**
     * 确定
     */
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    private String mAccount;
    private String mAccountRe;
    private String entrySite;
    Intent mIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_record);
        ButterKnife.bind(this);
        mIntent=getIntent();
        // If the caller sets no "site" extra this is null, and the hint built below then contains
        // the text "null".
        entrySite=mIntent.getStringExtra("site");
        LogUtil.d("cg","充值的网站:"+entrySite);
        initView();
    }

    private void initView() {
        setToolbarSub(getString(R.string.recharge_title));
        tvAccountEdt.setHint(getString(R.string.input_hint_1) + entrySite + getString(R.string.input_hint_2));
        // The launching intent is reused as the result data, so extras the caller passed, such as
        // "site", go back along with "account".
        final Intent intent = getIntent();

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccount = tvAccountEdt.getText().toString();
                mAccountRe = tvAccountReedt.getText().toString();
                if (mAccount == null || TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(AccountRecordActivity.this, R.string.account_input_re, Toast.LENGTH_SHORT).show();
                } else if (mAccount.equalsIgnoreCase(mAccountRe)) {
                    LogUtil.d("cg","获取到的账号:"+mAccount);


                    intent.putExtra("account", mAccount);
                    setResult(RESULTCODE, intent);

                    finish();

                } else {
                    Toast.makeText(AccountRecordActivity.this, R.string.account_input_error, Toast.LENGTH_SHORT).show();

                }
            }


        });
    }

}
