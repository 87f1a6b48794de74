/*
 * Lists the devices held by the DeviceContainer singleton, one text row per device, and marks the
 * row at mSelected. Tapping a row makes that device the container's selected device, sets the
 * inherited handAction flag and dismisses the dialog. The device list is read once when the view
 * is built, and the adapter reads that same list object for its count and for every row.
 */
package com.seltetra.uiwidget;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cast.R;

import org.cybergarage.upnp.Device;

import java.util.List;

/**
 * Lists the devices found; tapping one selects it to cast to.
 */
public class SelectCastDeviceDialog extends BaseCastDialogFragment {
    private String mTitle;
    private int mSelected;

    /**
     * selected: the row shown as chosen, or -1 for none.
     */
    public static SelectCastDeviceDialog showSelectCastDeviceDialog(FragmentActivity activity, String title, int selected) {
        SelectCastDeviceDialog dialog = new SelectCastDeviceDialog();
        dialog.mTitle = title;
        dialog.mSelected = selected;
        activity.getSupportFragmentManager().beginTransaction().add(dialog, SelectCastDeviceDialog.class.getSimpleName())
                .commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_select_cast_device;
    }

    @Override
    public void initView(View view) {
        setTitle(mTitle, R.drawable.cast_ic_back);
        // getItemCount and every bind read this one list object, so all positions index the same
        // list.
        final List<Device> devices = DeviceContainer.getInstance().getDevices();
        RecyclerView list = view.findViewById(R.id.content_rv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // These paddings are raw pixels, not dp, so the gap looks different at different
                // screen densities.
                row.setPadding(48, 32, 48, 32);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                TextView row = (TextView) holder.itemView;
                row.setText(devices.get(position).getFriendlyName());
                // Only the position equal to mSelected is marked. Any value outside 0 to size-1,
                // such as -1, marks no row.
                row.setSelected(position == mSelected);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when the row was bound, so the device is
                        // looked up in the same list the row's text came from.
                        DeviceContainer.getInstance().setSelectedDevice(devices.get(position));
                        // The flag is set before dismissing so that it is already in place when
                        // the dismissal is handled.
                        handAction = true;
                        dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return devices.size();
            }
        });
    }
}
