/*
 * Shows one order's details: item title, price with a currency symbol, completion status, order
 * number, and either an account number or a list of card codes. onCreate binds the views and then
 * runs initData, initView and initIntent in that order. initData reads payment extras and initView
 * fills the screen from them. initIntent then reads the extras set by intentToReceipt and
 * overwrites the same views, so it wins where both apply. When cards are needed, a
 * ChargeListPresenter queries them by order id, and queryCardMiSuccess refills the shared mList,
 * refreshes the adapter and arms a button that copies every card code to the clipboard.
 */
package com.seltetra.mytube.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltetra.adapter.CardMiAdapter;
import com.seltetra.entity.CardMiEntityList;
import com.seltetra.entity.ChargeListEntity;
import com.seltetra.entity.OrderCheckEntity;
import com.seltetra.entity.OrderEntity;
import com.seltetra.interfaces.contract.IChargeContract;
import com.seltetra.presenters.ChargeListPresenter;
import com.seltetra.util.LogUtil;
import com.tubicast.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class OrderDetailActivity extends BaseImersiveActivity implements IChargeContract.IChargeView{
    private String title;
    private String orderId;
    @BindView(R.id.rv_cardMi)
    RecyclerView rvCardMi;
    @BindView(R.id.btn_copy)
    Button btnCopy;
    @BindView(R.id.order_no)
    LinearLayout orderNo;
    private int status;
    private int payStatus;
    private String account;
    private int flag;
    /**
     * The backing list handed to every CardMiAdapter built here; queryCardMiSuccess refills it in
     * place and it is never replaced.
     */
    private List<CardMiEntityList.CardMiEntity> mList = new ArrayList<>();
    private CardMiAdapter mCardMiAdapter;
    private IChargeContract.IChargePresenter mChargePresenter;
    @BindView(R.id.individual_no)
    LinearLayout individualNo;
    @BindView(R.id.order_status)
    LinearLayout orderStatus;
    @BindView(R.id.tv_item)
    TextView tvItem;
    @BindView(R.id.tv_currency)
    TextView tvCurrency;
    @BindView(R.id.tv_status_title)
    TextView tvStatusTitle;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_no_title)
    TextView tvNoTitle;
    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_individual_title)
    TextView tvIndividualTitle;
    @BindView(R.id.tv_individual_no)
    TextView tvIndividualNo;
    private double price;
    private int payType;
    private int cardAmount;
    private int cardPW;
    private String accountNum;
    private String priceCheck;
    private String orderIdCheck;
    private String symbol;
    /**
     * Starts the screen with only title, priceCheck (a price string), status, orderId, account and
     * flag. payType, payStatus, price, cardPW and num therefore fall back to initData's defaults.
     * With payType 12, initView takes neither payment branch, and initIntent's flag branch decides
     * what is shown.
     */
    public static void intentToReceipt(Context context, String title, String price, int status, String orderId, String account, int flag) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("priceCheck", price);
        intent.putExtra("status", status);
        intent.putExtra("orderId", orderId);
        intent.putExtra("account", account);
        intent.putExtra("flag", flag);
        intent.setClass(context, OrderDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        setToolbarSub(getString(R.string.order_list_detail));
        // The yuan symbol as rendered for the device's default locale, prefixed to every price
        // shown.
        symbol = Currency.getInstance(Locale.CHINA).getSymbol();
        // initIntent runs last because it writes tvItem, tvStatus, tvCurrency and tvIndividualNo
        // again, so its receipt values are the ones left on screen.
        initData();
        initView();
        initIntent();
    }

    private void initData() {
        payType = getIntent().getIntExtra("payType", 12);
        orderId =getIntent().getStringExtra("orderId");
        title = getIntent().getStringExtra("title");
        payStatus = getIntent().getIntExtra("payStatus",12);
        price = getIntent().getDoubleExtra("price", 0);
        cardPW = getIntent().getIntExtra("cardPW", 9527);
        accountNum = getIntent().getStringExtra("account");
        // Card count from the num extra, 1 when missing, multiplied by price in initView for
        // payType 1.
        cardAmount = getIntent().getIntExtra("num", 1);
    }

    private void initIntent() {
        flag = getIntent().getIntExtra("flag", 8);
        orderIdCheck = getIntent().getStringExtra("orderId");
        title = getIntent().getStringExtra("title");
        priceCheck = getIntent().getStringExtra("priceCheck");
        account = getIntent().getStringExtra("account");
        status = getIntent().getIntExtra("status", 0);
        LogUtil.d("cgi","跳转的flag"+ flag+"账户"+account);
        // flag 0 shows the account number, and flag 1 hides the account row and may query cards.
        // Any other value, including the default 8 when the extra is missing, leaves initView's
        // output as it was.
        if(flag == 0){
            tvItem.setText(title);
            tvCurrency.setText((symbol+ priceCheck));
            // Status 6 is the only value shown as completed; any other value, including the
            // default 0, shows the unfinished label.
            if(status==6){
                tvStatus.setText("已完成");
            }else{
                tvStatus.setText("未完成");
            }
            tvIndividualNo.setText(accountNum);
        }else if(flag ==1){
            individualNo.setVisibility(View.GONE);
            tvItem.setText(title);
            tvCurrency.setText((symbol+ priceCheck));
            LogUtil.d("cg", "卡密价格表："+priceCheck);
            if(status == 6){
                tvStatus.setText("已完成");
            }else{
                tvStatus.setText("未完成");
                // Hidden for unfinished orders; queryCardMiSuccess is the only place that shows it
                // again.
                btnCopy.setVisibility(View.GONE);
            }
            // Cards are queried only for completed orders. The presenter and adapter made here
            // replace any that initView made, and both adapters share mList.
            if(status ==6) {
                mChargePresenter = new ChargeListPresenter();
                mChargePresenter.init(this);
                mChargePresenter.queryCardMiList(orderIdCheck);
                rvCardMi.setLayoutManager(new LinearLayoutManager(this));
                mCardMiAdapter = new CardMiAdapter(this, mList);
                rvCardMi.setAdapter(mCardMiAdapter);
            }else{
                LogUtil.d("cg",  "卡密不查询");
            }
        }

    }

    private void initView() {
        tvItem.setText(title);
        LogUtil.d("cg","之后的状态:"+payStatus);
        // Same status rule on payStatus, whose default of 12 shows as unfinished.
        if (payStatus==6) {
            tvStatus.setText("已完成");
        } else {
            tvStatus.setText("未完成");
            if(payType ==1) {
                individualNo.setVisibility(View.GONE);
            }
        }
        // Appending an empty string turns a null orderId into the text null instead of passing
        // null to setText.
        tvNo.setText(orderId + "");
        if (payType ==1) {
            btnCopy.setVisibility(View.GONE);
            tvIndividualTitle.setText(R.string.cardMi_num);
            mChargePresenter = new ChargeListPresenter();
            mChargePresenter.init(this);
            mChargePresenter.queryCardMiList(orderId);
            rvCardMi.setLayoutManager(new LinearLayoutManager(this));
            mCardMiAdapter = new CardMiAdapter(this, mList);
            rvCardMi.setAdapter(mCardMiAdapter);
            // Total is unit price times card count, trimmed to at most two decimals: price 9.99
            // with num 3 gives 29.97, dropping the double's trailing rounding error.
            double money = price * cardAmount;
            tvCurrency.setText((symbol+ doubleHandle(money)));
            tvIndividualNo.setVisibility(View.GONE);
        }else if(payType ==0){
            // Here the price is shown as Java prints a double, so 10 appears as 10.0 after the
            // symbol.
            tvCurrency.setText((symbol+ price));
            tvIndividualNo.setText(accountNum);
        }
    }

    /**
     * Only the card-list callbacks act; the charge-list, order and payment callbacks of the view
     * contract do nothing on this screen.
     */
    @Override
    public void getChargeListComplete(ChargeListEntity chargeList) {

    }

    @Override
    public void getChargeListFailed() {

    }

    @Override
    public void generatingOrderSuccess(OrderEntity orderEntity) {

    }

    @Override
    public void generatingOrderFail() {

    }

    @Override
    public void queryPaymentResultsSuccess(OrderCheckEntity queryEntity) {

    }

    @Override
    public void queryPaymentResultsFail() {

    }

    @Override
    public void queryCardMiSuccess(CardMiEntityList entityList){
        // mList backs the adapter, so it is refilled in place, not replaced, on the UI thread with
        // the view work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                mList.addAll(entityList.mList);
                mCardMiAdapter.notifyDataSetChanged();
                tvItem.setText(title);
                // The listener captures entityList, so a later successful query installs a new
                // listener that copies that newer list.
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> strings = new ArrayList<String>();
                        // Card codes are collected in list order and joined one per line by
                        // listToStr.
                        for(int i =0;i< entityList.mList.size();i++){
                            strings.add(entityList.mList.get(i).card_pwd);
                        }
                        String str = listToStr(strings);
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(str);
                        LogUtil.d("cg","系统剪贴板："+str);
                        // The count in the toast comes from the same list, so it matches the
                        // number of lines copied.
                        Toast.makeText(OrderDetailActivity.this, String.format(getString(R.string.copy_cardMi), entityList.mList.size()), Toast.LENGTH_SHORT).show();
                    }
                });
                // An empty result leaves the button however initView or initIntent set it.
                if(entityList.mList.size()>0) {
                    btnCopy.setVisibility(View.VISIBLE);
                }
                rvCardMi.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void queryCardMiFailed(){
        // On failure only a log line is written, and the list and button keep their earlier state.
        LogUtil.d("cg", "查询卡密信息失败");
    }

    /**
     * Uses the default locale's number format, so grouping and the decimal mark follow the device:
     * 1234.567 gives 1,234.57 in an English locale.
     */
    private String doubleHandle(double d) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(d);
    }

    /**
     * Appends the separator after every item and then cuts the last character to drop the trailing
     * one: a and b with a comma give a,b, and then a,b.
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0,sb.toString().length()-1);
    }

    private String maskNumber(String account) {
        String maskedAccount = null;
        if (account.length() == 11) {
            maskedAccount = account.substring(0,3)+"****"+account.substring(7,account.length());
        }
        else if (account.length() < 11 | account.length() >= 5 ){
            maskedAccount = account.substring(0,1)+"**"+account.substring(3,account.length());
        }else if( account.length() >= 5){
            maskedAccount = "00000000000";
        }
        return maskedAccount;
    }

    /**
     * Adds a newline before every item except the first, which the flag skips. A null list gives
     * null, an empty list gives an empty string, and x, y give x and y on separate lines.
     */
    public String listToStr(List<String> list) {
        if(list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String string : list) {
            if (flag) {
                result.append("\n");
            }else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();
    }
}
