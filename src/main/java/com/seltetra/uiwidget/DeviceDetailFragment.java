/*
 * Shows details of one UPnP device. The caller adds the dialog with start and gives it a device
 * with setDevice before it builds its view; initView then fills in the friendly name and Wi-Fi
 * SSID. The confirm button opens a CastAlertDialog, and confirming there disconnects the device's
 * Wi-Fi through RemoteDevice and closes this dialog.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.remote.RemoteDevice;

import org.cybergarage.upnp.Device;

public class DeviceDetailFragment extends BaseCastDialogFragment implements View.OnClickListener{

    Device mDevice;
    TextView ssidTextView;
    /**
     * Hides the base class field of the same name. It is set in onAttach to the attaching context,
     * which initView needs for getString.
     */
    public Context mContext;

    /**
     * The transaction is committed allowing state loss and runs later on the main thread, so a
     * setDevice call made right after start still lands before initView.
     */
    public static DeviceDetailFragment start(FragmentActivity activity){
        DeviceDetailFragment fragment=new DeviceDetailFragment();
        FragmentTransaction fragmentTransaction=activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment,DeviceDetailFragment.class.getSimpleName());

        fragmentTransaction.commitAllowingStateLoss();

        return fragment;
    }

    public DeviceDetailFragment() {
    }

    public void setDevice(Device device ){
        this.mDevice=device;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_device_info;
    }

    @Override
    public void initView(View view) {

        setTitle(mContext.getString(R.string.cast_device),R.drawable.cast_ic_back);
        TextView cancelTextView=view.findViewById(R.id.btn_cancel);
        TextView okTextView=view.findViewById(R.id.btn_ok);

        cancelTextView.setText(R.string.cast_cancel2);
        okTextView.setText(R.string.cast_disconnect2);

        okTextView.setOnClickListener(this);
        // The cancel button is hidden yet still wired, so only the confirm button can be reached.
        cancelTextView.setVisibility(View.GONE);
        cancelTextView.setOnClickListener(this);

        TextView textView=view.findViewById(R.id.tv_device);

        ssidTextView=view.findViewById(R.id.device_connect_ssid_tv);

        // Without a device, the name and SSID views keep their layout text.
        if (mDevice!=null){
            textView.setText(mDevice.getFriendlyName());
            setSSID();
        }

    }




    /**
     * A cached SSID is shown directly. Otherwise a loading string is shown, and
     * ConnectInfoSender's device AP work starts unless it is already running. Nothing here
     * replaces the loading text later.
     */
    private void setSSID() {
        String ssid=RemoteDevice.getInstance().getDeviceWifiSSID(mDevice);

        if (!TextUtils.isEmpty(ssid)){
            ssidTextView.setText(ssid);
        }else {
            ssidTextView.setText(R.string.cast_loading);
            if (!ConnectInfoSender.getInstance().isRunning()){
                ConnectInfoSender.getInstance().startDeviceApWork();
            }

        }

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.btn_cancel) {
            if (getDialog()!=null)
                getDialog().dismiss();
        }else {

            // Every click other than btn_cancel is handled as the disconnect button.
            FragmentActivity activity=getActivity();

            if (activity==null){
                getDialog().dismiss();
            }else {
                CastAlertDialog.startAlert(activity,activity.getString(R.string.cast_device),activity.getString(R.string.cast_really_disconnect),activity.getString(R.string.cast_cancel2),activity.getString(R.string.cast_ok)).setOnClickListener(new CastAlertDialog.IViewClickListener() {
                            @Override
                            public void onViewClick(boolean cancel, DialogFragment dialog) {
                                // Only the confirm choice disconnects; cancel leaves this dialog
                                // open. Unless a key was pressed earlier, handAction is still
                                // false, so BaseCastDialogFragment.onDismiss also dismisses the
                                // other registered dialogs.
                                if(!cancel){
                                    RemoteDevice.getInstance().disConnectDeviceWifi(activity, mDevice);
                                    getDialog().dismiss();
                                }
                            }
                        });
            }

        }


    }
}
