/*
 * Declares the presenter and view pair for the charge screen. The presenter exposes four requests:
 * listing charge options for a site, creating an order, querying a payment result and fetching the
 * CardMi list for an order id. The view gets the outcome of each request through one success and
 * one failure callback. Success callbacks carry an entity and failure callbacks carry nothing.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.CardMiEntityList;
import com.seltetra.entity.ChargeListEntity;
import com.seltetra.entity.OrderCheckEntity;
import com.seltetra.entity.OrderEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

public interface IChargeContract {
    interface IChargePresenter extends IPresenter<IChargeView> {
        void getChargeList(int siteId);

        /**
         * The order that is built comes back through generatingOrderSuccess, and a failure comes
         * back through generatingOrderFail with no detail.
         */
        void generatingOrder(String siteRechargeId, int cardNum, String rechargeAccount, String rechargeType);

        void queryPaymentResults(String orderNo);

        void queryCardMiList(String orderId);

    }

    interface IChargeView extends IView {
        void getChargeListComplete(ChargeListEntity successRechangeEntity);

        void getChargeListFailed();

        void generatingOrderSuccess(OrderEntity orderEntity);

        void queryPaymentResultsSuccess(OrderCheckEntity orderCheckEntity);

        void queryPaymentResultsFail();

        public void queryCardMiSuccess(CardMiEntityList cardMiEntityList);

        public void queryCardMiFailed();

        public void generatingOrderFail();

    }
}
