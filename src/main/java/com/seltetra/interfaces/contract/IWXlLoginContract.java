/*
 * Presenter and view pair for a login step: getUserInfo takes a code and a device id, and the view
 * gets a WXRegisterEntity or a bare failure call.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.WXRegisterEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

public interface IWXlLoginContract {
    interface IWXlLoginPresenter extends IPresenter<IWXlLoginView> {
        void getUserInfo(String code, String deviceId);
    }

    interface IWXlLoginView extends IView {
        void getUserInfoComplete(WXRegisterEntity wxRegisterEntity);


        void getUserInfoFail();



    }
}
