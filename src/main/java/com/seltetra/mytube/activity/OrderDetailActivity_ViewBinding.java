/*
 * Looks up each view of OrderDetailActivity by id and assigns it to the matching field, and unbind
 * clears those fields again. The one-argument constructor searches from the window's decor view,
 * so it needs setContentView to have run first, as onCreate does before ButterKnife.bind. Each
 * lookup requires the view to exist with the stated type, and the quoted field name labels the
 * error when it does not.
 */
package com.seltetra.mytube.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tubicast.R;

import butterknife.internal.Utils;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  private OrderDetailActivity target;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    this.target = target;

    // Every id must exist in the inflated layout; the first missing or mistyped view throws and
    // stops the remaining assignments.
    target.tvItem = Utils.findRequiredViewAsType(source, R.id.tv_item, "field 'tvItem'", TextView.class);
    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tv_currency, "field 'tvCurrency'", TextView.class);
    target.tvStatusTitle = Utils.findRequiredViewAsType(source, R.id.tv_status_title, "field 'tvStatusTitle'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvNoTitle = Utils.findRequiredViewAsType(source, R.id.tv_no_title, "field 'tvNoTitle'", TextView.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
    target.tvIndividualTitle = Utils.findRequiredViewAsType(source, R.id.tv_individual_title, "field 'tvIndividualTitle'", TextView.class);
    target.tvIndividualNo = Utils.findRequiredViewAsType(source, R.id.tv_individual_no, "field 'tvIndividualNo'", TextView.class);
    target.rvCardMi = Utils.findRequiredViewAsType(source, R.id.rv_cardMi, "field 'rvCardMi'", RecyclerView.class);
    target.individualNo = Utils.findRequiredViewAsType(source, R.id.individual_no, "field 'individualNo'", LinearLayout.class);
    target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", LinearLayout.class);
    target.btnCopy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'btnCopy'", Button.class);
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'orderNo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailActivity target = this.target;
    // A second unbind throws, because target is nulled just below before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views so they are not touched
    // after unbinding.
    target.tvItem = null;
    target.tvCurrency = null;
    target.tvStatusTitle = null;
    target.tvStatus = null;
    target.tvNoTitle = null;
    target.tvNo = null;
    target.tvIndividualTitle = null;
    target.tvIndividualNo = null;
    target.rvCardMi = null;
    target.individualNo = null;
    target.orderStatus = null;
    target.btnCopy = null;
    target.orderNo = null;
  }
}
