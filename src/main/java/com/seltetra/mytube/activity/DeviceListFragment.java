/*
 * Shows the cast devices found on the network in one list and, in a second list, devices reported
 * with a limit value of 101 (keyed by chip id). When neither list has entries it shows an
 * empty-state panel with a manual-setup button. SDK add and remove callbacks post a message to a
 * main-thread handler, which reloads the list from the shared DeviceContainer. Limit reports are
 * re-posted on the event bus and handled on the main thread. refresh(), run on every resume,
 * reloads both lists and restarts the live search, and tapping a row changes the container's
 * selected device.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltetra.EventDeviceCheat;
import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.interfaces.AbsFragment;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.sdk.IMemoDeviceListener;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.PermissionUtils;
import com.seltetra.utils.TestXlog;
import com.seltetra.view.DividerItemDecoration;
import com.tubicast.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import layout.StepByStepActivity;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

public class DeviceListFragment extends AbsFragment implements IMemoDeviceListener, View.OnClickListener {

  /**
   * Message code that the device add and remove callbacks post to mMainHandler, so the reload runs
   * through the handler instead of inside the callback.
   */
  private static final int DEVICE_CHANGED = 0x00010001;
  /**
   * Inflated once and kept, so the setup block in onCreateView runs only on the first call and
   * later calls return the same view.
   */
  private View rootView;
  private MainHandler mMainHandler;
  private LinearLayoutManager mConnectLayoutManager;
  private DeviceListAdapter mConnectListAdapter;
  private RecyclerView mConnectRv;
  private RecyclerView mConnectRvCheat;

  private DeviceCheatListAdapter mDeviceCheatListAdapter;

  private TextView mConnectTv;
  private TextView mCurrentMobileTv;

  private View mLayoutDevicesCheat;
  private View mLayoutNoDevices;
  private View mLayoutAgree;

  private View mLayoutCheckBox;
  private ImageView mImageCheckBox;

  private View mBtnNext;
  private View mBtnAgree;

  private Toolbar mToolbar;
  private TextView mTitleTv;
  private ScrollView mContentSv;

  /**
   * DeviceListAdapter binds from this list, so it is cleared and refilled in place rather than
   * replaced.
   */
  private List<Device> mDeviceList = new ArrayList<>();
  /**
   * Null until the first limit event or refresh() assigns it; getItemCount and the check in
   * onCreateView treat null as empty.
   */
  private List<EventDeviceCheat> mDeviceListCheat;

  /**
   * Handles the two empty-state buttons: one asks for permissions through PermissionUtils, and
   * btn_next opens step-by-step setup with step_manual set to true. Both do nothing while the
   * fragment has no activity.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_request_permission:
        if (null != mActivity) {
          PermissionUtils.requestUsefulPermission(mActivity);
        }
        break;
      case R.id.btn_next:
        if (null != mActivity) {
          Intent intent = new Intent(mActivity, StepByStepActivity.class);
          intent.putExtra("step_manual", true);
          startActivity(intent);
        }
        break;
      default:
        break;
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMainHandler = new MainHandler(this);
    setHasOptionsMenu(true);
    // Lets onEventMainThread receive EventDeviceCheat posts, including those this fragment posts
    // itself from onDeviceLimit; onDestroy unregisters it together with the SDK listener.
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    MemoTVCastSDK.unRegisterDeviceListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Runs before the rootView check, so a default selection is made on every view creation, not
    // only the first.
    selectDeviceDefault();
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_device_list, null);
      initView(rootView);
      mConnectListAdapter = new DeviceListAdapter();
      mConnectRv.setAdapter(mConnectListAdapter);
      mDeviceCheatListAdapter = new DeviceCheatListAdapter();
      mConnectRvCheat.setAdapter(mDeviceCheatListAdapter);
      mTitleTv = rootView.findViewById(R.id.tv_title_toolbar);
      mTitleTv.setText(R.string.device);
      mToolbar = rootView.findViewById(R.id.toolbar);
      mToolbar.setTitle("");
    }
    MemoTVCastSDK.registerDeviceListener(this);
    mDeviceList.addAll(DeviceContainer.getInstance().getDevices());
    // The empty-state panel replaces the scroll content only when both lists are empty; if there
    // are limited devices but no live ones, only the connect header is hidden.
    if (mDeviceList.isEmpty()) {
      mConnectTv.setVisibility(View.GONE);
      if (null == mDeviceListCheat || mDeviceListCheat.isEmpty()) {
        mContentSv.setVisibility(View.GONE);
        mLayoutNoDevices.setVisibility(View.VISIBLE);
      }
    } else {
      mConnectTv.setVisibility(View.VISIBLE);
      mLayoutNoDevices.setVisibility(View.GONE);
      mContentSv.setVisibility(View.VISIBLE);
    }
    return rootView;
  }

  /**
   * With exactly one device it is always selected, overriding any earlier choice. With several,
   * the first is chosen only when nothing is selected yet. With none, the selection is left as it
   * is.
   */
  private void selectDeviceDefault() {
    List<Device> devices = DeviceContainer.getInstance().getDevices();
    if (devices.size() == 1) {
      DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
    } else if (devices.size() > 1) {
      Device selectedDevice = DeviceContainer.getInstance().getSelectedDevice();
      if (null == selectedDevice) {
        DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
      }
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Installs the toolbar found in onCreateView as the host's action bar, casting the host to
    // AppCompatActivity.
    if (mActivity != null) {
      ((AppCompatActivity) mActivity).setSupportActionBar(mToolbar);
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Skips inflation when the menu already has visible items, so menu_device is not added a
    // second time when the menu is rebuilt.
    if (!menu.hasVisibleItems()) {
      inflater.inflate(R.menu.menu_device, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Opens the same setup flow as btn_next but without the step_manual extra, and records a
      // click_add_device analytics event.
      case R.id.action_device_add:
        if (mActivity != null) {
          startActivity(new Intent(mActivity, StepByStepActivity.class));
          MobclickAgent.onEvent(mActivity, "click_add_device");
        }
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Delivered on the main thread by the event bus. Entries are deduplicated by chip id with
   * TextUtils.equals: two events with chip id A1 add one row, and a null chip id matches only
   * another null.
   */
  public void onEventMainThread(EventDeviceCheat eventDeviceCheat) {
    if (mDeviceListCheat == null) {
      mDeviceListCheat = new ArrayList<>();
    }
    boolean findDevice = false;
    for (EventDeviceCheat device : mDeviceListCheat) {
      if (TextUtils.equals(eventDeviceCheat.deviceChipId, device.deviceChipId)) {
        findDevice = true;
        break;
      }
    }
    // A new entry redraws the limited list, shows its section and hides the empty-state panel.
    if (!findDevice) {
      mDeviceListCheat.add(eventDeviceCheat);
      mDeviceCheatListAdapter.notifyDataSetChanged();
      mLayoutDevicesCheat.setVisibility(View.VISIBLE);
      mLayoutNoDevices.setVisibility(View.GONE);
    }
  }

  /**
   * Finds and wires the views only when mActivity is set. Both recycler views share one divider
   * decoration.
   */
  private void initView(View view) {
    if (null != mActivity) {
      DividerItemDecoration dividerItemDecoration =
          new DividerItemDecoration(mActivity, 0, 10,
              R.color.device_list_divide);
      mConnectTv = view.findViewById(R.id.connect_device_tv);
      mConnectRv = view.findViewById(R.id.connect_device_rv);
      mConnectLayoutManager = new LinearLayoutManager(mActivity);
      mConnectRv.addItemDecoration(dividerItemDecoration);
      mConnectRv.setLayoutManager(mConnectLayoutManager);

      mLayoutDevicesCheat = view.findViewById(R.id.layout_devices_cheat);
      mConnectRvCheat = view.findViewById(R.id.connect_device_cheat_rv);
      mConnectRvCheat.addItemDecoration(dividerItemDecoration);
      mConnectRvCheat.setLayoutManager(new LinearLayoutManager(mActivity));

      mLayoutNoDevices = view.findViewById(R.id.layout_device_nothing);
      mLayoutAgree = view.findViewById(R.id.layout_request_permission);
      mBtnNext = mLayoutNoDevices.findViewById(R.id.btn_next);
      mBtnNext.setOnClickListener(this);
      mBtnAgree = mLayoutAgree.findViewById(R.id.btn_request_permission);
      mBtnAgree.setOnClickListener(this);
      mContentSv = view.findViewById(R.id.content_sv);

      //agree next
      mLayoutCheckBox = view.findViewById(R.id.layout_checkbox);
      mImageCheckBox = view.findViewById(R.id.iv_checkbox);
      // btn_next starts enabled only if the consent row is already selected. Each tap flips one
      // state into the row, its check image and the button, so the button is enabled exactly while
      // the box is ticked.
      mBtnNext.setEnabled(mLayoutCheckBox.isSelected());
      mLayoutCheckBox.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          boolean selected = !mLayoutCheckBox.isSelected();
          mLayoutCheckBox.setSelected(selected);
          mImageCheckBox.setSelected(selected);
          mBtnNext.setSelected(selected);
          mBtnNext.setEnabled(selected);
        }
      });
    }
  }

  /**
   * Runs on each resume. The tip is hidden when getRedSSIDString gives an empty string; otherwise
   * that highlighted SSID is put into label_same_wifi_tip and rendered as HTML.
   */
  private void initCurWifiShow() {
    mCurrentMobileTv = rootView.findViewById(R.id.tv_same_wifi_tip);
    if (TextUtils.isEmpty(getRedSSIDString())) {
      mCurrentMobileTv.setVisibility(View.GONE);
    } else {
      mCurrentMobileTv.setVisibility(View.VISIBLE);
      mCurrentMobileTv.setText(
          Html.fromHtml(mActivity.getString(R.string.label_same_wifi_tip, getRedSSIDString())));
    }
  }

  /**
   * Returns the SSID inside a colored font tag followed by a line break, ready for Html.fromHtml.
   * An empty SSID and Android's "<unknown ssid>" placeholder both give an empty string, which
   * callers use as "no usable network name".
   */
  public static String getRedSSIDString() {
    String sSid = MemoTVCastSDK.getSSID();
    if (TextUtils.isEmpty(sSid)) {
      return "";
    } else if (TextUtils.equals(sSid, "<unknown ssid>")) {
      return "";
    } else {
      return "<font color=\"#D71559\">" + sSid + "</font><Br/>";
    }
  }

  /**
   * Calls refresh() on every resume, so both lists and the live search restart whenever the screen
   * returns.
   */
  @Override public void onResume() {
    super.onResume();
    initCurWifiShow();
    refresh();
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * Row views for the limited-device list: the device name and its chip id label.
   */
  class DeviceViewHolderCheat extends RecyclerView.ViewHolder {
    public TextView nameTv;
    public TextView chipTv;
    public LinearLayout rootLl;

    public DeviceViewHolderCheat(View itemView) {
      super(itemView);
      nameTv = itemView.findViewById(R.id.name_tv);
      rootLl = itemView.findViewById(R.id.root_ll);
      chipTv = itemView.findViewById(R.id.chip_id_tv);
    }
  }

  class DeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView nameTv;
    public ImageView deviceSetIv;
    public ImageView deviceIconIv;
    public RelativeLayout rootLl;

    public DeviceViewHolder(View itemView) {
      super(itemView);
      nameTv = itemView.findViewById(R.id.name_tv);
      rootLl = itemView.findViewById(R.id.root_ll);
      deviceSetIv = itemView.findViewById(R.id.device_set_iv);
      deviceIconIv = itemView.findViewById(R.id.device_icon);
    }
  }

  /**
   * Binds mDeviceListCheat, reporting zero items while that list is null.
   */
  class DeviceCheatListAdapter extends RecyclerView.Adapter {

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View rootView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_dlna_device_cheat, null, false);
      return new DeviceViewHolderCheat(rootView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DeviceViewHolderCheat viewHolder = (DeviceViewHolderCheat) holder;
      final EventDeviceCheat device = mDeviceListCheat.get(position);
      viewHolder.nameTv.setText(device.deviceName);
      // Shows the chip id after a fixed label, e.g. "Chip id : A1".
      viewHolder.chipTv.setText("Chip id : " + device.deviceChipId);
    }

    @Override public int getItemCount() {
      return mDeviceListCheat != null ? mDeviceListCheat.size() : 0;
    }
  }

  /**
   * Binds mDeviceList. Each row click selects that device and redraws the whole list, so the
   * settings icon moves to the new selection.
   */
  class DeviceListAdapter extends RecyclerView.Adapter {

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View rootView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_dlna_device, null, false);
      return new DeviceViewHolder(rootView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
      // A position past the end of the list leaves the recycled row as it was.
      if (position < mDeviceList.size()) {
        final Device device = mDeviceList.get(position);
        TestXlog.i(DeviceListFragment.class.getSimpleName(),
            String.format("device name is %s,device chip id is %s", device.getFriendlyName(),
                device.getChipId()));
        if (ManifestUtil.isTestChannel(ChromeApplication.getInstance())) {
          viewHolder.nameTv.setText(device.getFriendlyName());
        } else {
          viewHolder.nameTv.setText(device.getFriendlyName());
        }
        viewHolder.rootLl.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The old selection is read before it is overwritten so the chip ids can be compared.
            // MainActivity is notified only when a previous selection existed and its chip id
            // differs, so a first selection or a re-tap of the same device does not notify it.
            Device deviceOld =
                DeviceContainer.getInstance().getSelectedDevice();
            DeviceContainer.getInstance().setSelectedDevice(device);
            if (null != deviceOld && !android.text.TextUtils.equals(
                deviceOld.getChipId(), device.getChipId())) {
              if (null != mActivity && mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).onSelectedDeviceChanged();
              }
            }
            mConnectListAdapter.notifyDataSetChanged();
          }
        });
        // Compares by reference against MemoDeviceServiceHelper's selected device, not by chip id.
        // The matching row gets the linked icon and a visible settings button.
        if (MemoDeviceServiceHelper.getInstance().getSelectedDevice() == device) {
          viewHolder.deviceIconIv.setImageResource(R.drawable.ic_device_identify);
          viewHolder.deviceSetIv.setVisibility(View.VISIBLE);
        } else {
          viewHolder.deviceIconIv.setImageResource(R.drawable.ic_device_unlinked_identify);
          viewHolder.deviceSetIv.setVisibility(View.GONE);
        }
        viewHolder.deviceSetIv.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Passes only the chip id; DeviceSetActivity looks the device up again in
            // DeviceContainer.
            DeviceSetActivity.intentTo(mActivity, device.getChipId());
          }
        });
      }
    }

    @Override public int getItemCount() {
      return mDeviceList != null ? mDeviceList.size() : 0;
    }
  }

  /**
   * Handles DEVICE_CHANGED on the main thread. It replaces mDeviceList with the container's
   * current devices, updates the panels, then redraws the list.
   */
  static class MainHandler extends AbsMainHandler<DeviceListFragment> {

    public MainHandler(DeviceListFragment fragment) {
      super(fragment);
    }

    @Override public void onHandleMessage(Message msg, DeviceListFragment fragment) {
      switch (msg.what) {
        case DEVICE_CHANGED:
          fragment.mDeviceList.clear();
          fragment.mDeviceList.addAll(DeviceContainer.getInstance().getDevices());
          fragment.performDeviceChanged();
          fragment.mConnectListAdapter.notifyDataSetChanged();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reloads live devices from DeviceContainer and limited devices from ChipidChecker, and shows or
   * hides each section depending on whether its list is empty. It then re-registers as the SDK
   * listener and starts a new live search. It uses view fields, so onCreateView must have run
   * first.
   */
  public void refresh() {
    mDeviceList.clear();
    mDeviceList.addAll(DeviceContainer.getInstance().getDevices());
    if (mDeviceListCheat != null) {
      mDeviceListCheat.clear();
    }
    mDeviceListCheat = ChipidChecker.getInstace().getCheatDevices();
    // The limited adapter is notified only when there are entries; an empty list just hides its
    // section.
    if (mDeviceListCheat.size() == 0) {
      mLayoutDevicesCheat.setVisibility(View.GONE);
    } else {
      mLayoutDevicesCheat.setVisibility(View.VISIBLE);
      mDeviceCheatListAdapter.notifyDataSetChanged();
    }

    MemoTVCastSDK.registerDeviceListener(this);
    if (mDeviceList.isEmpty()) {
      mConnectTv.setVisibility(View.GONE);
    } else {
      mConnectTv.setVisibility(View.VISIBLE);
    }
    mConnectListAdapter.notifyDataSetChanged();
    MemoTVCastSDK.startSearchLiveDevice(getContext());
  }

  /**
   * Add and remove both just post DEVICE_CHANGED, so the view work happens on the handler and the
   * list is rebuilt from the container rather than from the single device passed in.
   */
  @Override public void onDeviceAdd(Device device) {
    mMainHandler.sendEmptyMessage(DEVICE_CHANGED);
  }

  @Override public void onDeviceRemove(Device device) {
    mMainHandler.sendEmptyMessage(DEVICE_CHANGED);
  }

  /**
   * Only a limit of 101 is forwarded, as an EventDeviceCheat on the event bus that comes back
   * through onEventMainThread; other limit values are ignored.
   */
  @Override public void onDeviceLimit(String deviceName, String deviceChipId, int limit) {
    if (limit == 101) {
      EventDeviceCheat event = new EventDeviceCheat(deviceName,deviceChipId);
      EventBus.getDefault().post(event);
    }
  }

  /**
   * Shows the empty-state panel, brought to the front, only when both lists are empty; with live
   * devices it shows the scroll content and the header. It reads mDeviceListCheat without a null
   * check, so it relies on refresh() or an event having set it.
   */
  private void performDeviceChanged() {
    if (mDeviceList.isEmpty()) {// Didn't find any device
      mConnectTv.setVisibility(View.GONE);
      if (mDeviceListCheat.isEmpty()) {
        mLayoutNoDevices.setVisibility(View.VISIBLE);
        mLayoutNoDevices.bringToFront();
      }
    } else {
      mContentSv.setVisibility(View.VISIBLE);
      mConnectTv.setVisibility(View.VISIBLE);
      mLayoutNoDevices.setVisibility(View.GONE);
    }
  }
}
