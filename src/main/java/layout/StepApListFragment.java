/*
 * Lists the access points reported by RemoteDevice and lets the user pick one as a setup step.
 * onResume runs a scan and starts the TIMER_SCAN loop, which restarts the SDK scan and re-reads
 * the list every three seconds until onPause removes the pending tick. Worker results reach the
 * views only through ApListHandler. A non-empty list arrives one second later as SEARCH_AP_FINISH
 * and replaces accessPoints, while an empty or missing list sends SEARCH_AP_FAILD and shows the
 * empty view. A tap may first show a mobile-data warning, then checks whether a known device
 * already reports that network before passing the choice to StepFragmentListener.
 */
package layout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.mytube.activity.DeviceListFragment;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.Utils;
import com.seltetra.utils.TestXlog;
import com.seltetra.utils.ThreadHelper;
import com.seltetra.view.DividerItemDecoration;
import com.tubicast.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.Log;
import org.cybergarage.upnp.Device;

import unnamed.StepFragmentListener;

public class StepApListFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = StepApListFragment.class.getSimpleName();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * With 1 or fewer columns the list is vertical; with more, it is a grid of that many columns.
     */
    protected int columnCount = 1;

    protected ApListHandler handler;
    protected StepFragmentListener listener;
    protected AccessPoint selectedAp;

    protected RecyclerView recyclerView;
    protected ApListAdapter adapter;
    protected AVLoadingIndicatorView loadingIndicator;
    protected View emptyView;
    /**
     * Cleared and refilled in place rather than reassigned, so the adapter keeps reading this same
     * list.
     */
    protected List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
    protected boolean scanning = false;

    /**
     * The result is delivered one second later as SEARCH_AP_FINISH, and onScanFinished then runs
     * on the handler's thread. Results from later timer ticks queue up behind it.
     */
    public void postScanResult(final List<AccessPoint> scanResults){
        Message msg = Message.obtain(handler, ApListHandler.SEARCH_AP_FINISH, scanResults);
        handler.sendMessageDelayed(msg ,1000);
    }

    public void scanAccessPoints(){
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on ThreadHelper. A non-empty list goes through handler.post to
                // postScanResult, which adds the one-second delay.
                final List<AccessPoint> apList = RemoteDevice.getInstance().getApList();
                if(apList != null && apList.size() > 0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            postScanResult(apList);
                        }
                    });

                    TestXlog.i(TAG, "continue scan");
                }
                // This check asks RemoteDevice for the list again instead of reusing apList. A
                // null or empty answer sends SEARCH_AP_FAILD with no delay.
                if (RemoteDevice.getInstance().getApList() == null
                        || RemoteDevice.getInstance().getApList().isEmpty()){
                    handler.sendEmptyMessage(ApListHandler.SEARCH_AP_FAILD);
                    TestXlog.i(TAG, "SEARCH_AP_FAILD");
                }
            }
        });
    }

    /**
     * True from a selection or onStop onward; set back to false in onCreateView and onResume.
     */
    public boolean connecting = false;



    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.connect_help:
                // The help link on the empty view hides that view, shows the spinner and runs one
                // SDK scan and list read outside the timer loop.
                emptyView.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                MemoTVCastSDK.startScan();
                scanAccessPoints();
                break;
            default:
                break;
        }
    }

    protected void onScanFinished(final List<AccessPoint> aps){
        TestXlog.i(TAG, "scanFinish");
        accessPoints.clear();
        // A null or empty list leaves accessPoints empty, which switches to the empty view.
        // Otherwise the list is shown.
        if(aps != null && aps.size() > 0) {
            accessPoints.addAll(aps);
        }
        loadingIndicator.setVisibility(View.GONE);
        if(accessPoints == null || accessPoints.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StepApListFragment() {
    }

    @SuppressWarnings("unused")
    public static StepApListFragment newInstance(int columnCount) {
        // The column count is stored in the arguments so it survives recreation through the empty
        // constructor. onCreate reads it back.
        StepApListFragment fragment = new StepApListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        handler = new ApListHandler(this);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wi-Fi is switched on through the SDK each time the view is built, before any scan
        // starts.
        MemoTVCastSDK.openWifi();
        View view = inflater.inflate(R.layout.fragment_step_ap_list, container, false);
        rootView = view;
        emptyView = view.findViewById(R.id.layout_device_nothing);
        emptyView.findViewById(R.id.connect_help).setOnClickListener(this);
        loadingIndicator = view.findViewById(R.id.pb_load);
        loadingIndicator.setIndicatorColor(getContext().getResources().getColor(R.color.progress_gray));
        loadingIndicator.show();
        connecting = false;
        // Set the adapter
        recyclerView = view.findViewById(R.id.rv_ap_list);
        Context context = view.getContext();

        // Items are separated by a transparent 3 dp divider, converted to pixels for the current
        // screen.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 0, Utils.dip2px(context, 3.0F), android.R.color.transparent);
        recyclerView.addItemDecoration(itemDecoration);
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        adapter = new ApListAdapter();
        recyclerView.setAdapter(adapter);
        TestXlog.i(TAG,"oncreateview");
        return rootView;
    }

    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if( context instanceof StepFragmentListener ) {
            listener = (StepFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }

    protected void onApItemClick(int position) {
        final AccessPoint accessPoint = accessPoints.get(position);

        // When the brand string matches one vendor name, a dialog first warns that mobile data
        // must be switched off. Button 0 goes on to connect. The other button opens the data
        // roaming settings, ignores any launch error and does not select the access point.
        if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.contains("Xiaomi")) {
            MemoSimpleTextDialog dialog = new  MemoSimpleTextDialog(getActivity(), "Your android phone need close 4G switch to connect ap");
            dialog.setButtonText(getString(R.string.i_am_ok), getString(R.string.to_close));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        connectAccessPoint(accessPoint);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            dialog.show();
        } else {
            connectAccessPoint(accessPoint);
        }
    }

    private void connectAccessPoint(AccessPoint accessPoint){
        connecting = true;
        String accessPointSsid = accessPoint.ssid;
        // Stops the step when a known device already reports the chosen network. A device counts
        // when its sDevicePacketMap packet has status 3, its apName equals this SSID, and its chip
        // id is in DeviceContainer. Example: choosing "Home" with chipA mapped to status 3 and
        // apName "Home", and chipA in the container, shows label_device_wifi_config and returns.
        // The same packet with apName "Work" lets the choice through.
        if (ConnectInfoSender.sDevicePacketMap != null && ConnectInfoSender.sDevicePacketMap.size() > 0) {
            HashMap<String, MemoStatusPacket> devicePacketMap = ConnectInfoSender.sDevicePacketMap;
            if (devicePacketMap != null && devicePacketMap.size() > 0) {
                for (Map.Entry<String, MemoStatusPacket> entry : devicePacketMap.entrySet()) {
                    String chipId = entry.getKey();
                    MemoStatusPacket memoStatusPacket = entry.getValue();
                    boolean hasFoundDevice = false;
                    // find devices connected
                    if (memoStatusPacket != null && memoStatusPacket.status == 3
                            && TextUtils.equals(accessPointSsid, memoStatusPacket.apName)) {
                        List<Device> devices = DeviceContainer.getInstance().getDevices();
                        if (devices != null && !devices.isEmpty()) {
                            for (Device device : devices) {
                                if (TextUtils.equals(device.getChipId(), chipId)) {
                                    hasFoundDevice = true;
                                }
                            }
                        }
                        if (hasFoundDevice) {
                            TestXlog.i2("find the connected device ,show dialog to tell user");
                            new MemoSimpleTextDialog(getActivity(), getActivity().getString(R.string.label_device_wifi_config)).show();
                            return;
                        }

                    }
                }
            }
        }

        // selectedAp is recorded in every case. The listener is called only while the fragment
        // still has an activity and a listener.
        selectedAp = accessPoint;
        if(getActivity() != null && listener != null) {
            listener.onStepFinished(this, selectedAp);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        TestXlog.i(TAG, "onPause aplist");
        // Removing the pending TIMER_SCAN ends the periodic loop while paused. Already queued
        // result and failure messages are not removed.
        handler.removeMessages(ApListHandler.TIMER_SCAN);
    }

    @Override
    public void onResume() {
        super.onResume();
        connecting =false;
        TestXlog.i(TAG, "onResume");
        scanAccessPoints();
        // The first tick is sent at once, so a resume starts two list reads close together: the
        // direct call above and the tick's own call.
        handler.sendEmptyMessage(ApListHandler.TIMER_SCAN);
        updateSameWifiTip();
    }

    TextView sameWifiTip;

    private void updateSameWifiTip(){
        sameWifiTip = rootView.findViewById(R.id.tv_same_wifi_tip);
        // The tip is always hidden in StepWifiListFragment, a subclass. Otherwise it appears only
        // when getRedSSIDString is non-empty, formatted into label_same_wifi_tip as HTML.
        if(this instanceof StepWifiListFragment) {
            sameWifiTip.setVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(DeviceListFragment.getRedSSIDString())){
                sameWifiTip.setVisibility(View.GONE);
            }else {
                sameWifiTip.setVisibility(View.VISIBLE);
                sameWifiTip.setText(Html.fromHtml(context.getString(R.string.label_same_wifi_tip, DeviceListFragment.getRedSSIDString())));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        connecting =true;
        Log.i("aplist_test", "onStop");
    }

    class ApListAdapter extends RecyclerView.Adapter{
        /**
         * With viewMode 1 each row shows a signal-strength icon. Any other value, 0 by default,
         * shows the layout's own icon.
         */
        int viewMode = 0;

        public void setViewMode(int mode){
            this.viewMode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dlna_device, null, false);
            return new ApViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ApViewHolder apHolder = (ApViewHolder)holder;
            AccessPoint accessPoint = accessPoints.get(position);
            apHolder.nameText.setText(accessPoint.ssid);
            // The click listener keeps the position from binding. notifyDataSetChanged rebinds
            // every row after each refresh, so positions follow the current list.
            apHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onApItemClick(position);
                }
            });
            apHolder.settingsButton.setVisibility(View.GONE);
            apHolder.icon.setVisibility(View.GONE);
            if(viewMode == 1){
                int res = R.drawable.ic_wifi01;
                apHolder.icon.setBackground(null);
                apHolder.icon.setVisibility(View.VISIBLE);

                // Strengths 1 to 3 map to the matching bar icons, and 4 or 5 map to ic_wifi04. Any
                // other value keeps ic_wifi01; for example, strength 5 shows ic_wifi04 and 0 shows
                // ic_wifi01.
                switch (accessPoint.getStrength()){
                    case 1:
                        res = R.drawable.ic_wifi01;
                        break;
                    case 2:
                        res = R.drawable.ic_wifi02;
                        break;
                    case 3:
                        res = R.drawable.ic_wifi03;
                        break;
                    case 4:
                    case 5:
                        res = R.drawable.ic_wifi04;
                        break;
                }
                apHolder.icon.setImageResource(res);
            }else {
                apHolder.icon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return accessPoints != null ? accessPoints.size(): 0;
        }
    }

    class ApViewHolder extends RecyclerView.ViewHolder{

        public  TextView nameText;
        public ImageView settingsButton;
        public RelativeLayout root;
        public ImageView icon;

        public ApViewHolder(View view){
            super(view);

            nameText = view.findViewById(R.id.name_tv);
            icon = view.findViewById(R.id.device_icon);
            root = view.findViewById(R.id.root_ll);
            settingsButton = view.findViewById(R.id.device_set_iv);
        }
    }


    public static class ApListHandler  extends AbsMainHandler {
        /**
         * The codes work out to 65536, 65540 and 65541, which is 1<<16 plus 0, 4 and 5.
         */
        public final static int SEARCH_AP_FINISH = 1<<16;
        public final static int SEARCH_AP_FAILD = SEARCH_AP_FINISH + 4;
        public final static int TIMER_SCAN = (1<<16) + 5;

        public ApListHandler(StepApListFragment fragment){
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, Object fragment) {
            updateUi(msg, (StepApListFragment) fragment);
        }

        public void updateUi(Message msg, StepApListFragment fragment){
            switch (msg.what) {
                case SEARCH_AP_FINISH:
                    fragment.onScanFinished((List<AccessPoint>) msg.obj);
                    break;
                case SEARCH_AP_FAILD:
                    TestXlog.i(TAG, "scanFinish failed empty");
                    // A failed scan clears earlier results and shows the empty view, even if a
                    // list was on screen before.
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    fragment.loadingIndicator.setVisibility(View.GONE);
                    fragment.accessPoints.clear();
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case TIMER_SCAN:
                    MemoTVCastSDK.startScan();
                    fragment.scanAccessPoints();
                    // Each tick schedules the next one 3000 ms later, so the chain keeps going
                    // until onPause removes the pending message.
                    fragment.handler.sendEmptyMessageDelayed(TIMER_SCAN, 3000);
                    break;
            }
        }
    }
}
