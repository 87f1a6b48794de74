/*
 * Hosts a local-media screen: it shows LocalPictureFragment in the content area and keeps a
 * tappable bar with the current media name and duration above it. The presenter reports media info
 * through getMediaInfoComplete, which posts a GET_MEDIAINFO message to MainHandler, and the
 * handler calls refreshMediaInfo to update the bar. Device and video events from EventBus go to
 * VideoBarEventHandler, which updates the same three views and the presenter. Creation also starts
 * PlayListService when it is not yet running, and each resume starts a new device search.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoDeviceService;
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

public class LocalActivity extends AppCompatActivity implements View.OnClickListener,
        IDeviceMediaInfoContract.IDeviceMediaInfoView {
    /**
     * What-code that MainHandler matches to pass a message's MediaInfo to refreshMediaInfo.
     */
    private static final int GET_MEDIAINFO = 65540;

    private IDeviceMediaInfoContract.IDeviceMediaInfoPresenter mMediaInfoPresenter = new DeviceMediaInfoPresenter();

    private LinearLayout mMediaInfoLl;
    private TextView mMediaNameTv;
    private TextView mMediaDurationTv;

    private LocalPictureFragment mPictureFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);

        // Must be created before getMediaInfo below, because the presenter's completion callback
        // sends through this handler.
        mMainHandler = new MainHandler(this);
        // Registered here and unregistered in onDestroy, so the two onEventMainThread methods get
        // events only while the activity exists.
        EventBus.getDefault().register(this);

        mMediaNameTv = findViewById(R.id.media_name);
        mMediaDurationTv = findViewById(R.id.media_duration);
        mMediaInfoLl = findViewById(R.id.mediainfo_ll);
        mMediaInfoLl.setOnClickListener(this);
        mMediaInfoPresenter.init(this);

        // Media info is requested only when a device is already selected; otherwise the bar keeps
        // its layout state until an event or callback fills it.
        if (DeviceContainer.getInstance().getSelectedDevice() != null) {
            mMediaInfoPresenter.getMediaInfo();
        }

        mPictureFragment = new LocalPictureFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fl, mPictureFragment);
        ft.commit();

        MemoDeviceService.initIp(getApplicationContext());

        // The service is started only when the running-service check fails, which avoids a second
        // startService call for a live service.
        boolean running = IOUtil.isServiceRunning(this, "com.seltetra.service.PlayListService");
        if (!running) {
            Intent startIntent = new Intent(this, PlayListService.class);
            startService(startIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen triggers a new search for devices.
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
        // Lets the presenter release what init(this) set up, after the activity stops taking
        // events.
        mMediaInfoPresenter.onDestroy();
    }

    @Override
    public void getMediaInfoComplete(MediaInfo info) {
        // Views are not touched here; the result travels as msg.obj with GET_MEDIAINFO, and the
        // view update runs when MainHandler handles the message.
        Message message = new Message();
        message.obj = info;
        message.what = GET_MEDIAINFO;
        mMainHandler.sendMessage(message);
    }

    @Override
    public void deviceEvent(EventDeviceState deviceState) {
    }


    /**
     * A null info or an empty name hides the bar. A name of only spaces sets the text but leaves
     * visibility as it was. An empty duration keeps the previous duration text.
     */
    private void refreshMediaInfo(MediaInfo info) {
        if (info == null || TextUtils.isEmpty(info.name)) {
            mMediaInfoLl.setVisibility(View.GONE);
        } else {
            mMediaNameTv.setText(info.name);
            if (!TextUtils.isEmpty(info.duration)) {
                mMediaDurationTv.setText(info.duration);
            }
            if (!TextUtils.isEmpty(info.name.trim())) {
                mMediaInfoLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mediainfo_ll) {
            // Tapping the media bar opens the remote dialog from its shared instance.
            TubiRemoteDialogFragment.getInstance().show(getSupportFragmentManager(), "");
        }
    }


    /**
     * Routes handler messages back to the activity given at construction; only GET_MEDIAINFO is
     * handled, and other what-codes are ignored.
     */
    static class MainHandler extends AbsMainHandler<LocalActivity> {
        public MainHandler(LocalActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, LocalActivity activity) {
            switch (msg.what) {
                case GET_MEDIAINFO:
                    activity.refreshMediaInfo((MediaInfo) (msg.obj));
                    break;
            }
        }
    }

    private MainHandler mMainHandler;

    /**
     * With this version of EventBus, the onEventMainThread name makes delivery happen on the main
     * thread, so the view updates in VideoBarEventHandler run there.
     */
    public void onEventMainThread(EventDeviceState deviceState) {
        LogUtil.d("onEventMainThread", "device callback from MainActivity");

        VideoBarEventHandler.onDeviceEvent(this, deviceState,
                mMediaInfoLl, mMediaNameTv, mMediaDurationTv,
                mMediaInfoPresenter);
    }

    public void onEventMainThread(EventVideoBean event) {
        LogUtil.d("onEventMainThread", "video callback from MainActivity");

        VideoBarEventHandler.onVideoEvent(event,
                mMediaInfoLl, mMediaNameTv, mMediaDurationTv,
                mMediaInfoPresenter);
    }
}
