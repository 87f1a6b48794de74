/*
 * Pairs the presenter, which gets its IDeviceMediaInfoView through init and is asked for
 * getMediaInfo, with the view that receives a MediaInfo result and device-state events.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.cable.MediaInfo;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;
import com.seltetra.mytube.activity.event.EventDeviceState;

/**
 * The "now playing" bar: what the selected device plays.
 */
public interface IDeviceMediaInfoContract {
    interface IDeviceMediaInfoPresenter extends IPresenter<IDeviceMediaInfoView> {
        void getMediaInfo();
    }

    interface IDeviceMediaInfoView extends IView {
        void getMediaInfoComplete(MediaInfo info);

        void deviceEvent(EventDeviceState event);
    }
}
