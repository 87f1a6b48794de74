/*
 * Presenter and view pair for the recharge platform list: the request takes no arguments, and the
 * view gets the list entity or a bare failure call.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.RechargeListEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

public interface IRechargeContract {
    interface IRechargePresenter extends IPresenter<IRechargeView> {
        void getRechargesPlatformList();

    }

    interface IRechargeView extends IView {
        void getRechargesPlatformListComplete(RechargeListEntity rechargeListEntity);

        void getRechargesPlatformListFaild();

    }
}
