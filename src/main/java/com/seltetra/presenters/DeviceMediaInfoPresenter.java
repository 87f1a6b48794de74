/*
 * Reports what the selected UPnP renderer is playing and keeps a media bar in step with EventBus
 * video and device events. getMediaInfo asks the device on a new thread and gives the view a
 * MediaInfo or null. registerEvent must run before any EventDeviceState is delivered, because that
 * handler uses the stored bar views. onDestroy unsubscribes. setSelectedHomeDeviceId remembers a
 * chip id that is used to pick a default device.
 */
package com.seltetra.presenters;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.mytube.activity.event.VideoBarEventHandler;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.LogUtil;

import java.util.List;

import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

public class DeviceMediaInfoPresenter implements IDeviceMediaInfoContract.IDeviceMediaInfoPresenter {
    private IDeviceMediaInfoContract.IDeviceMediaInfoView mView;
    private IController mMediaControler;
    private LinearLayout mMediaInfoLl;
    private TextView mMediaNameTv;
    private TextView mMediaDurationTv;
    /**
     * Chip id of the preferred device, matched against DeviceContainer entries.
     */
    private String homeDeviceId;


    public void setSelectedHomeDeviceId(String homeDeviceId) {
        this.homeDeviceId = homeDeviceId;
        initSelectDevice();
    }

    /**
     * Acts only when a chip id is set and no device is selected yet, so a user's existing choice
     * is never replaced. The first chip-id match wins, and with no match the selection stays null.
     * It runs again on each device event, so a device discovered later can still be picked.
     */
    private void initSelectDevice() {
        if (!TextUtils.isEmpty(homeDeviceId)) {
            if (DeviceContainer.getInstance().getSelectedDevice() == null) {
                List<Device> list = DeviceContainer.getInstance().getDevices();
                if (list != null && list.size() != 0) {
                    for (Device device : list) {
                        if (TextUtils.equals(device.getChipId(), homeDeviceId)) {
                            DeviceContainer.getInstance().setSelectedDevice(device);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        mView = null;
        unregisterEvent();
    }

    @Override
    public void onPause() {


    }

    @Override
    public void onStart() {

    }

    @Override
    public void init(IDeviceMediaInfoContract.IDeviceMediaInfoView view) {
        this.mView = view;
        // The controller is created here, so getMediaInfo needs init to have run first.
        mMediaControler = new MemoTVCastController();
    }

    @Override
    public void getMediaInfo() {
        // Each call starts its own thread, and view callbacks come from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Device device = DeviceContainer.getInstance().getSelectedDevice();
                    if (device != null) {
                        // The device itself is asked what it plays, so a cast just made is seen.
                        String playState = mMediaControler.getTransportState(device);

                        // A stopped or empty renderer reports null without the second query for
                        // media info.
                        if (TextUtils.equals(playState, "STOPPED") || TextUtils
                                .equals(playState, "NO_MEDIA_PRESENT")) {
                            if(mView != null){
                                mView.getMediaInfoComplete(null);
                            }
                            return;
                        }
                        MediaInfo info = mMediaControler.getMediaInfo(device);
                        if (info != null) {
                            if (!TextUtils.isEmpty(info.name)){
                                // A name ending in ".jpg" ends the run with no callback at all, so
                                // the view keeps whatever it showed before.
                                if (info.name.endsWith(".jpg") || TextUtils.isEmpty(info.name)) {  //暂不支持图片
                                    return;
                                }
                                if (mView != null) {
                                    mView.getMediaInfoComplete(info);
                                }
                            }else {
                                if (mView != null) {
                                    mView.getMediaInfoComplete(null);
                                }
                            }
                        } else {
                            if (mView != null) {
                                mView.getMediaInfoComplete(null);
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.getMediaInfoComplete(null);
                        }
                    }
            }
        }).start();
    }


    /**
     * Stores the bar views that both event handlers pass to VideoBarEventHandler, then subscribes.
     */
    public void registerEvent(LinearLayout mMediaInfoLl, TextView mMediaNameTv, TextView mMediaDurationTv) {
        EventBus.getDefault().register(this);
        this.mMediaInfoLl = mMediaInfoLl;
        this.mMediaNameTv = mMediaNameTv;
        this.mMediaDurationTv = mMediaDurationTv;

    }

    public void unregisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventVideoBean event) {
        LogUtil.d("onEventMainThread", "video callback from BrowserActivity");
        VideoBarEventHandler.onVideoEvent(event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, this);
    }

    /**
     * The view is told first, then the default device is re-picked, then the bar is updated using
     * the context of mMediaInfoLl.
     */
    public void onEventMainThread(EventDeviceState event) {
        mView.deviceEvent(event);
        initSelectDevice();
        LogUtil.d("onEventMainThread", "device callback from MainActivity");
        VideoBarEventHandler.onDeviceEvent(mMediaInfoLl.getContext(), event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, this);
    }
}
