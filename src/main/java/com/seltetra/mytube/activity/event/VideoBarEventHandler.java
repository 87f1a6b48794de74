package com.seltetra.mytube.activity.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;

/**
 * Keeps a "now playing" bar (name and duration) in step with the cast and device events.
 */
public class VideoBarEventHandler {

    /**
     * A cast that started shows its name; after any cast the presenter reads what the device
     * plays.
     */
    public static void onVideoEvent(EventVideoBean event, LinearLayout bar, TextView nameTv, TextView durationTv,
                                    IDeviceMediaInfoContract.IDeviceMediaInfoPresenter presenter) {
        if (event.actionType == 1) {
            nameTv.setText(event.name);
            durationTv.setText("");
            bar.setVisibility(View.VISIBLE);
        }
        presenter.getMediaInfo();
    }

    /**
     * A stopped device hides the bar; in any other state the presenter reads what it plays.
     */
    public static void onDeviceEvent(Context context, EventDeviceState event, LinearLayout bar, TextView nameTv,
                                     TextView durationTv, IDeviceMediaInfoContract.IDeviceMediaInfoPresenter presenter) {
        if (TextUtils.equals(event.state, "STOPPED")) {
            bar.setVisibility(View.GONE);
        } else {
            presenter.getMediaInfo();
        }
    }
}
