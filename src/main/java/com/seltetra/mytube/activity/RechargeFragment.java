package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.adapter.RechargePlatformAdapter;
import com.seltetra.entity.RechargeListEntity;
import com.seltetra.interfaces.AbsFragment;
import com.seltetra.interfaces.contract.IRechargeContract;
import com.seltetra.mytube.activity.event.EventLoginSuccess;
import com.seltetra.presenters.RechargePresenter;
import com.seltetra.util.GlideCircleTransform;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

import de.greenrobot.event.EventBus;
import com.bumptech.glide.Glide;

/**
 * Shows either the logged-in user's name and icon or a guest prompt, above a grid of recharge
 * platforms. The toolbar menu opens OrderListActivity.
 */
public class RechargeFragment extends AbsFragment implements View.OnClickListener, IRechargeContract.IRechargeView {

    private View mRootView;
    private Toolbar mToolbar;
    private RecyclerView recharge_platform_rv;
    private List<RechargeListEntity.RechargeEntity> rechargeEntityList = new ArrayList<>();
    private RechargePlatformAdapter mRechargePlatformAdapter;
    private GridLayoutManager mLayoutManager;
    private TextView mTitleTv;
    private RelativeLayout youke_tip_ll;
    private LinearLayout wx_login_ll;
    private ImageView wx_login_icon;
    private ImageView wx_youke_icon;
    private TextView wx_login_name;
    private TextView youke_login_btn;
    private RechargeHandler mRechargeHandler;
    private IRechargeContract.IRechargePresenter mRechargePresenter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so login events keep arriving after the
        // view is destroyed, for as long as the fragment lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in onCreateView, so it can still be null here.
        if (mRechargePresenter != null) {
            mRechargePresenter.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and reused whenever the view is recreated. All setup below,
        // including the platform request, runs only on the first call. Inflating with a null
        // parent means the layout root's own layout params are not applied.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recharge, null);
            mToolbar = mRootView.findViewById(R.id.toolbar);
            mTitleTv = mRootView.findViewById(R.id.tv_title_toolbar);
            mTitleTv.setText(R.string.recharge_title);
            mToolbar.setTitle("");
            String wx_icon = SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_ICON.key, SharePreferenceDataManager.SettingsXml.KEY_WX_ICON.defaultValue);
            String wx_name = SharePreferenceDataManager.getString(ChromeApplication.getInstance(), "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_WX_NAME.key, SharePreferenceDataManager.SettingsXml.KEY_WX_NAME.defaultValue);
            wx_login_ll = mRootView.findViewById(R.id.recharge_wx_login_ll);
            wx_login_icon = mRootView.findViewById(R.id.wx_icon);
            wx_login_name = mRootView.findViewById(R.id.wx_name);
            youke_tip_ll = mRootView.findViewById(R.id.recharge_youke_rl);
            youke_login_btn = mRootView.findViewById(R.id.recharge_btn_login);
            wx_youke_icon = mRootView.findViewById(R.id.wx_youke_icon);
            // The user counts as logged in only when both the stored icon and name are non-empty.
            // Otherwise the guest tip is shown with the launcher icon.
            if (!TextUtils.isEmpty(wx_icon) && !TextUtils.isEmpty(wx_name)) {
                wx_login_ll.setVisibility(View.VISIBLE);
                youke_tip_ll.setVisibility(View.GONE);
                wx_login_name.setText(wx_name);
                Glide.with(getActivity()).load(wx_icon).transform(new GlideCircleTransform(getActivity())).into(wx_login_icon);
            } else {

                wx_login_ll.setVisibility(View.GONE);
                youke_tip_ll.setVisibility(View.VISIBLE);
                Glide
                        .with(getActivity())
                        .load(Integer.valueOf(R.mipmap.ic_launcher))
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(wx_youke_icon);
                // The login button only gets a listener in the guest branch.
                youke_login_btn.setOnClickListener(this);
            }
            mRechargePresenter = new RechargePresenter();
            mRechargePresenter.init(this);
            mRechargePresenter.getRechargesPlatformList();
            mRechargeHandler = new RechargeHandler(this);

            recharge_platform_rv = mRootView.findViewById(R.id.recharge_platform_rv);
            // The adapter wraps rechargeEntityList itself. Results refill it in place.
            mRechargePlatformAdapter = new RechargePlatformAdapter(rechargeEntityList, getActivity());
            // The grid has four columns.
            mLayoutManager = new GridLayoutManager(getActivity(), 4);

            recharge_platform_rv.setLayoutManager(mLayoutManager);
            // The RecyclerView's size does not depend on how many platforms the adapter holds.
            recharge_platform_rv.setHasFixedSize(true);
            recharge_platform_rv.setAdapter(mRechargePlatformAdapter);

        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an AppCompatActivity. The fragment's toolbar becomes its action bar,
        // which is where menu_recharge appears.
        if (mActivity != null) {
            ((AppCompatActivity) mActivity).setSupportActionBar(mToolbar);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflation is skipped when the menu already has visible items, so repeated calls do not
        // add duplicate entries.
        if (!menu.hasVisibleItems()) {
            inflater.inflate(R.menu.menu_recharge, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_recharge:
                if (mActivity != null) {
                    OrderListActivity.intentTo(getActivity());
                }
                break;
            case R.id.action_guide:
                startActivity(new Intent(getActivity(), Charge1Activity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_btn_login:
                startActivity(new Intent(getActivity(),WXLoginActivity.class));
                break;
        }
    }

    /**
     * A login event switches the header to the logged-in layout. The launcher icon stands in while
     * the avatar loads.
     */
    public void onEventMainThread(EventLoginSuccess event) {
        LogUtil.d("dev-eventbus","get login name = " + event.name);
        LogUtil.d("dev-eventbus","get login icon = " + event.icon);
                youke_tip_ll.setVisibility(View.GONE);
                wx_login_ll.setVisibility(View.VISIBLE);
                wx_login_name.setText(event.name);

                Glide.with(getActivity()).load(event.icon).placeholder(R.mipmap.ic_launcher).transform(new GlideCircleTransform(getActivity())).into(wx_login_icon);

    }

    /**
     * The list is replaced in place. The adapter refresh is then sent as MSG_INIT through
     * mRechargeHandler instead of being called directly here.
     */
    @Override
    public void getRechargesPlatformListComplete(RechargeListEntity entity) {
        rechargeEntityList.clear();
        rechargeEntityList.addAll(entity.list);
        mRechargeHandler.obtainMessage(MSG_INIT).sendToTarget();
    }

    /**
     * A failure is ignored, so the grid keeps whatever entries it already had.
     */
    @Override
    public void getRechargesPlatformListFaild() {

    }

    /**
     * Being static, this handler has no implicit reference to the fragment. The fragment reaches
     * onHandleMessage through AbsMainHandler.
     */
    public static class RechargeHandler extends AbsMainHandler<RechargeFragment> {
        public RechargeHandler(RechargeFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, RechargeFragment fragment) {
            switch (msg.what) {
                case MSG_INIT:
                    fragment.mRechargePlatformAdapter.notifyDataSetChanged();
                    break;
            }


        }


    }
    private static final int MSG_INIT = 0;


}
