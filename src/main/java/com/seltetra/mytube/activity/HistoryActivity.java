/*
 * Shows the user's play history in a list and, when an entry is tapped, either casts a local file
 * to a UPnP device or opens a web address in the in-app browser. onCreate starts a worker thread
 * that loads the history from PlayHistoryManager, then sends ACTION_INIT_DATA to MainHandler,
 * which calls initDataComplete to attach the adapter and click listener. A local path is turned
 * into an HTTP address on port 5000 of the phone's IP. tvCast then picks a target device and
 * showControler opens or reuses the remote-control dialog.
 */
package com.seltetra.mytube.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.seltetra.adapter.FavoritesAdapter;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.VideoBean;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import java.io.File;
import java.util.List;

import layout.StepByStepActivity;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

public class HistoryActivity extends BaseImersiveActivity {
    /**
     * Message code sent by the loading thread once mVideoBeanList has been filled.
     */
    private static final int ACTION_INIT_DATA = 0x00010001;
    private RecyclerView rv_history;
    private LinearLayoutManager mLayoutManager;
    private FavoritesAdapter mAdapter;
    private List<VideoBean> mVideoBeanList;
    private MainHandler mMainHandler;
    /**
     * Static, so it outlives this activity instance; it holds when the device chooser was last
     * opened, and 0 means it has not been opened yet, so the first cast with several devices
     * always asks.
     */
    private static long sLastSelectDeviceTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setToolbarSub(getString(R.string.history));
        // Created before initData, because the loading thread sends its message to this handler.
        mMainHandler = new MainHandler(this);
        initData();
        // initDataComplete uses rv_history, so it relies on initView having found and set up the
        // list here.
        initView();
    }

    private void initData() {
        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread; the list is read later in initDataComplete and in the
                // click listener.
                mVideoBeanList = PlayHistoryManager.getInstance().getAllHistory();
                mMainHandler.sendEmptyMessage(ACTION_INIT_DATA);
            }
        }.start();
    }

    private void initDataComplete() {
        // The adapter and click listener are only set here, so the list shows nothing and ignores
        // taps until loading finishes.
        mAdapter = new FavoritesAdapter(mVideoBeanList);
        rv_history.setAdapter(mAdapter);
        setListener();
    }

    private void initView(){
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_history = findViewById(R.id.rv_history);
        rv_history.setLayoutManager(mLayoutManager);
    }

    private void setListener(){
        mAdapter.setOnItemClickLitener(new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mVideoBeanList, the same list handed to the adapter, so
                // both stay in step.
                VideoBean bean = mVideoBeanList.get(position);
                // A rowUrl starting with "/" is treated as a file on the phone; any other value is
                // opened as a web address.
                if (bean.rowUrl.startsWith("/")) {
                    File videoPlay = new File(bean.rowUrl);
                    // initIp fills MemoDeviceService.mIp when it is still empty, so the URL below
                    // gets a host.
                    if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                        MemoDeviceService.initIp(HistoryActivity.this);
                    }
                    String playUrl = String.format("http://%s:5000%s", MemoDeviceService.mIp, IOUtil.encodeUrl(videoPlay.getAbsolutePath()));
                    // The check is by class name string, so it must match the PlayListService
                    // class name.
                    if (!IOUtil.isServiceRunning(HistoryActivity.this, "com.seltetra.service.PlayListService")) {
                        Intent service = new Intent(HistoryActivity.this, PlayListService.class);
                        startService(service);
                    }
                    tvCast(bean.rowUrl, playUrl, videoPlay.getName());
                }else{
                    Intent intent = new Intent(HistoryActivity.this, ChromeTabbedActivity.class);
                    intent.setData(Uri.parse(bean.rowUrl));
                    final String appId = getPackageName();
                    // The package name is passed as the application id together with the raw
                    // address under "play_url".
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, appId);
                    intent.putExtra("play_url", bean.rowUrl);
                    startActivity(intent);
                }
            }
        });
    }

    private void tvCast(final String videoPath, String playUrl, final String title) {
        LogUtil.d("chromium", "tvCast    " + playUrl);
        List<org.cybergarage.upnp.Device> deviceList = DeviceContainer.getInstance().getDevices();
        TubiRemoteDialogFragment.getInstance().getPlayingUrl();
        // An empty URL stops before any device is chosen.
        if(TextUtils.isEmpty(playUrl)){
            Log.d("chromium", "tvcast playurl equals return");
            return;
        }
        // With exactly one device it is selected directly, with no chooser and no update of
        // sLastSelectDeviceTime.
        if( deviceList.size() == 1){
            DeviceContainer.getInstance().setSelectedDevice(deviceList.get(0));
            showControler(videoPath, playUrl, title);
            return;
        }
        if (deviceList.size() == 0) {
            showNoDeviceDialog();
            return;
        }
        // Ask for a device again only if the last choice is older than 20 seconds
        if(System.currentTimeMillis()-sLastSelectDeviceTime > 20*1000) {
            // For example, if the chooser opened at 0 s, a cast at 15 s goes straight to the
            // controller with the device picked before, and one at 25 s shows the chooser again.
            selectDevice(videoPath, playUrl, title);
        }else{
            showControler(videoPath, playUrl, title);
        }
    }
    public void showNoDeviceDialog() {
        final String deviceTip = getString(R.string.label_no_device_tip);
        final String connectStr = getString(R.string.connect);
        final String laterStr = getString(R.string.later);
        final MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(this, deviceTip);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only which == 0 opens the setup screen on tab 0; other values do nothing here.
                if (which == 0) {
                    final Intent intent = new Intent(HistoryActivity.this, StepByStepActivity.class);
                    intent.putExtra("index_tab", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        dialog.setButtonText(connectStr, laterStr);
        dialog.show();
    }
    private void showControler(final String videoPath ,String playUrl, String title) {
        FragmentManager manager = getSupportFragmentManager();
        TubiRemoteDialogFragment tubiControler = TubiRemoteDialogFragment.getInstance();
        if(tubiControler.isAdded()){
        }
        // An empty title falls back to the generic "video playing" string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.video_playing);
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", playUrl);
        bundle.putString("rawUrl", "");
        bundle.putString("name", title);
        bundle.putString("picUrl", "");
        bundle.putBoolean("is_new", true);
        // A controller that is not yet added gets the bundle and is shown; one already added is
        // told to play the new URL instead of being shown again.
        if (!tubiControler.isAdded() && !tubiControler.isVisible()) {
            tubiControler.setArguments(bundle);
            tubiControler.show(manager, "");

        } else {
            tubiControler.playNewUrl(playUrl, title);
        }
        // The event carries the local file path, not the HTTP address, with type 1.
        EventBus.getDefault().post(new EventVideoBean(videoPath,1,title));
    }
    private void selectDevice(final String videoPath,final String playUrl, final String title) {
        // The time is stored when the chooser opens, not when a device is picked, so cancelling
        // still starts the 20 second window.
        sLastSelectDeviceTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);
        final List<org.cybergarage.upnp.Device> deviceList = DeviceContainer.getInstance().getDevices();
        // Names are stored in device order, so the tapped index maps to the same index in
        // deviceList.
        String items[] = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            org.cybergarage.upnp.Device device = deviceList.get(i);
            items[i] = device.getFriendlyName();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bound check keeps the index within deviceList before selecting by position.
                if (which < deviceList.size()) {
                    MemoDeviceServiceHelper.getInstance()
                            .selectDevice(which);
                    showControler(videoPath ,playUrl,  title);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
    /**
     * Static nested class; AbsMainHandler passes the HistoryActivity into onHandleMessage.
     */
    static class MainHandler extends AbsMainHandler<HistoryActivity> {

        public MainHandler(HistoryActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, HistoryActivity activity) {
            switch (msg.what) {
                // The only message handled; other codes are ignored.
                case ACTION_INIT_DATA:
                    activity.initDataComplete();
                    break;
            }
        }
    }
}
