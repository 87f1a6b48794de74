/*
 * Presenter and view pair for order lists: getOrderList takes user, device and session ids, and
 * the view gets an OrderListEntity or a bare failure call.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.OrderListEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

public interface IOrderContract {
    interface IOrderPresenter extends IPresenter<IOrderView> {
        void getOrderList(String userId, String deviceId, String sessionId);

    }

    interface IOrderView extends IView {
        void getOrderListComplete(OrderListEntity orderListEntity);

        void getOrderListFailed();

    }
}
