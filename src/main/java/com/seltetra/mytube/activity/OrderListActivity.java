package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.seltetra.adapter.OrderListAdapter;
import com.seltetra.entity.OrderListEntity;
import com.seltetra.interfaces.contract.IOrderContract;
import com.seltetra.presenters.OrderListPresenter;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

/**
 * Lists the signed-in user's orders. The presenter reports back through getOrderListComplete or
 * getOrderListFailed.
 */
public class OrderListActivity extends BaseImersiveActivity implements IOrderContract.IOrderView {
    private RecyclerView mOrderDetailRV;
    private List<OrderListEntity.OrderEntity> mList = new ArrayList<>();
    private OrderListAdapter mDetailAdapter;
    private IOrderContract.IOrderPresenter mOrderPresenter;
    private RelativeLayout mLlNoData;

    public static void intentTo(Context context) {
        context.startActivity(new Intent(context, OrderListActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();


    }

    private void initView() {
        setToolbarSub(getString(R.string.order_list));
        mLlNoData = findViewById(R.id.ll_order_null);
        // The user, device and session ids all come from the "SETTING_PRE" preferences and fall
        // back to each key's default value.
        String userId = SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.key, SharePreferenceDataManager.SettingsXml.KEY_WX_USERID.defaultValue);
        String deviceId = SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.key, SharePreferenceDataManager.SettingsXml.KEY_WX_DEVICEID.defaultValue);
        String sessionId = SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.key, SharePreferenceDataManager.SettingsXml.KEY_WX_SESSIONID.defaultValue);
        mOrderPresenter = new OrderListPresenter();
        mOrderPresenter.init(this);
        mOrderPresenter.getOrderList(userId, deviceId, sessionId);

        mOrderDetailRV = findViewById(R.id.rv_order_list);
        mOrderDetailRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps mList itself. Results refill that list in place and call
        // notifyDataSetChanged, so no new adapter is ever set.
        mDetailAdapter = new OrderListAdapter(this, mList);
        mOrderDetailRV.setAdapter(mDetailAdapter);
    }

    /**
     * A "need login" message opens WXLoginActivity and a "success" message replaces the list. Both
     * checks ignore case, and any other message leaves the screen as it is.
     */
    @Override
    public void getOrderListComplete(OrderListEntity entity) {
        if (entity.msg.equalsIgnoreCase("need login")) {
            startActivityForResult(new Intent(this, WXLoginActivity.class), 0);
        } else if (entity.msg.equalsIgnoreCase("success")) {
            // This reverses the entity's list in place, so server order [A, B, C] is shown as C,
            // B, A.
            Collections.reverse(entity.mList);
            // An empty success shows the no-data layout and leaves the list view's visibility
            // unchanged.
            if (entity.mList.size() > 0) {

                // mList and the views are updated on the UI thread, so this callback may arrive on
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll(entity.mList);
                        mDetailAdapter.notifyDataSetChanged();
                        mOrderDetailRV.setVisibility(View.VISIBLE);


                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                });
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == WXLoginActivity.RESULTCODE && data.getIntExtra("result", 1) == 0) {
            initView();
        }
    }

    /**
     * A failure is only logged, and the screen keeps its current state.
     */
    @Override
    public void getOrderListFailed() {
        LogUtil.d("cg","获取清单列表失败");
    }

    private void initData() {

        LogUtil.d("cg", "-----集合地址" + System.identityHashCode(mList));
    }
}
