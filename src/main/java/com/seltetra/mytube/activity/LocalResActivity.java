/*
 * Hosts one local-media list fragment, chosen by a class name passed in the intent, under a
 * toolbar titled for that fragment's kind, with a bar showing what the selected device is playing.
 * Media info comes from DeviceMediaInfoPresenter through getMediaInfoComplete, is wrapped in a
 * Message and handled by MainHandler, which calls refreshMediaInfo. EventBus device-state and
 * video events also update the bar through VideoBarEventHandler. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. The refresh menu item shows a loading dialog
 * and asks the fragment to refresh; hideLoading dismisses that dialog half a second after it is
 * called.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.mytube.activity.event.VideoBarEventHandler;
import com.seltetra.presenters.DeviceMediaInfoPresenter;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import de.greenrobot.event.EventBus;

public class LocalResActivity extends AppCompatActivity implements View.OnClickListener,
        IDeviceMediaInfoContract.IDeviceMediaInfoView {
    /**
     * Message code that MainHandler maps to refreshMediaInfo.
     */
    private static final int GET_MEDIAINFO = 0x10004;
    private IDeviceMediaInfoContract.IDeviceMediaInfoPresenter mMediaInfoPresenter = new DeviceMediaInfoPresenter();

    private Fragment mSingleFragment;
    private MainHandler mMainHandler;
    /**
     * Created lazily by showLoading and reused for each later refresh.
     */
    public MemoLoadingSimpleDialog mMemoLoadingSimpleDialog;

    private TextView mMediaNameTv;
    private TextView mMediaDurationTv;
    private LinearLayout mMediaInfoLl;
    protected TextView mTitleLabelView;
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            mTitleLabelView = toolbar.findViewById(R.id.tv_title_toolbar);
            setSupportActionBar(toolbar);
        }
    }
    /**
     * Hides the action bar's own title and shows the text in the toolbar's title view instead; it
     * needs setSupportActionBar from initToolbar to have run first.
     */
    protected void setTitleText(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cast_ic_back);
        getSupportActionBar().setTitle("");
        getSupportActionBar().show();

        if (mTitleLabelView != null) {
            mTitleLabelView.setVisibility(View.VISIBLE);
            mTitleLabelView.setText(title);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        // The handler must exist before the presenter can report media info through
        // getMediaInfoComplete.
        mMainHandler = new LocalResActivity.MainHandler(this);
        EventBus.getDefault().register(this);
        initToolbar();

        mMediaNameTv = findViewById(R.id.media_name);
        mMediaDurationTv = findViewById(R.id.media_duration);
        mMediaInfoLl = findViewById(R.id.mediainfo_ll);
        mMediaInfoLl.setOnClickListener(this);
        mMediaInfoPresenter.init(this);
        // Media info is requested only when a device is already selected; later device changes
        // reach the bar through onEventMainThread.
        if (DeviceContainer.getInstance().getSelectedDevice() != null) {
            mMediaInfoPresenter.getMediaInfo();
        }

        Bundle localCategory = getIntent().getBundleExtra("local_category");
        String className = localCategory.getString("class_name");
        try {
            // The named class must be a Fragment with a public no-argument constructor for
            // newInstance to succeed.
            mSingleFragment = (Fragment) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Any fragment that is neither video nor music, including the photo fragment, gets the
        // image title.
        if(mSingleFragment instanceof LocalVideoFragment){
            setTitleText(getString(R.string.home_item_local_content_video));
        }else if(mSingleFragment instanceof LocalMusicFragment){
            setTitleText(getString(R.string.home_item_local_content_audio));
        }else{
            setTitleText(getString(R.string.home_item_local_content_image));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_fl, mSingleFragment);
        fragmentTransaction.commit();

        // The IP is set here on every create, whereas the picture cast screen sets it only while
        // it is empty.
        MemoDeviceService.initIp(getApplicationContext());
        if(!IOUtil.isServiceRunning(this, "com.seltetra.service.PlayListService")){
            Intent localServiceIntent = new Intent(this, PlayListService.class);
            startService(localServiceIntent);
        }


    }
    private void initToolBar() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Device search restarts each time the screen comes to the front.
        MemoTVCastSDK.startSearchLiveDevice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMediaInfoPresenter.onDestroy();
    }


    /**
     * Wraps the result in a GET_MEDIAINFO message so the views are updated from MainHandler rather
     * than from the thread the presenter calls on.
     */
    @Override
    public void getMediaInfoComplete(MediaInfo mediaInfo) {
        Message message = new Message();
        message.obj = mediaInfo;
        message.what = GET_MEDIAINFO;
        mMainHandler.sendMessage(message);
    }

    @Override
    public void deviceEvent(EventDeviceState deviceState) {
    }

    /**
     * A null info or an empty name hides the bar. Otherwise the name is set, the duration is set
     * only when present (so an older duration stays), and the bar is shown only when the trimmed
     * name is non-empty. A name of "  " therefore sets the text without changing visibility.
     */
    private void refreshMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.name)) {
            mMediaInfoLl.setVisibility(View.GONE);
        } else {
            mMediaNameTv.setText(mediaInfo.name);
            if (!TextUtils.isEmpty(mediaInfo.duration)) {
                mMediaDurationTv.setText(mediaInfo.duration);
            }

            if (!TextUtils.isEmpty(mediaInfo.name.trim())) {
                mMediaInfoLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediainfo_ll:
                TubiRemoteDialogFragment dialog = TubiRemoteDialogFragment.getInstance();
                dialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Called by EventBus on the main thread for device-state changes; the bar views and presenter
     * are passed on to VideoBarEventHandler.
     */
    public void onEventMainThread(EventDeviceState deviceState) {
        LogUtil.d("onEventMainThread", "device callback from MainActivity");
        VideoBarEventHandler.onDeviceEvent(this, deviceState, mMediaInfoLl, mMediaNameTv, mMediaDurationTv,
                mMediaInfoPresenter);
    }

    public void onEventMainThread(EventVideoBean videoBean) {
        LogUtil.d("onEventMainThread", "video callback from MainActivity");
        VideoBarEventHandler.onVideoEvent(videoBean, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, mMediaInfoPresenter);
    }

    /**
     * Receives each message together with the outer activity from AbsMainHandler; only
     * GET_MEDIAINFO is handled, and any other code is ignored.
     */
    static class MainHandler extends AbsMainHandler<LocalResActivity> {
        public MainHandler(LocalResActivity ref) {
            super(ref);
        }

        @Override
        public void onHandleMessage(Message msg, LocalResActivity outer) {
            switch (msg.what) {
                case GET_MEDIAINFO:
                    outer.refreshMediaInfo((MediaInfo) msg.obj);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // Shows the loading dialog before refreshing. Each of the three fragment types has its
            // own refresh, and any other fragment only gets the dialog.
            case R.id.action_refresh:
                if (mSingleFragment != null) {
                    showLoading();
                    if (mSingleFragment instanceof LocalPhotoFragment) {
                        ((LocalPhotoFragment) mSingleFragment).refresh();
                    } else if (mSingleFragment instanceof LocalVideoFragment) {
                        ((LocalVideoFragment) mSingleFragment).refresh();
                    } else if (mSingleFragment instanceof LocalMusicFragment) {
                        ((LocalMusicFragment) mSingleFragment).refresh();
                    }
                }
                break;
        }

        // The refresh case breaks out to here, so the superclass still sees the item, while the
        // home case has already returned true.
        return super.onOptionsItemSelected(item);
    }

    public void showLoading() {
        if (mMemoLoadingSimpleDialog == null) {
            mMemoLoadingSimpleDialog = new MemoLoadingSimpleDialog(this, "Refreshing");
        }
        mMemoLoadingSimpleDialog.show();
    }

    public void hideLoading() {
        // The dismissal is posted 500 ms later on mMainHandler and checks that the dialog exists
        // and is still showing.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMemoLoadingSimpleDialog != null && mMemoLoadingSimpleDialog.isShowing()) {
                    mMemoLoadingSimpleDialog.dismiss();
                }
            }
        }, 500);
    }
}
