package com.seltetra.mytube.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tubicast.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds PurchaseNumberActivity's annotated fields and routes their clicks to onViewClicked. unbind
 * undoes both.
 */
public class PurchaseNumberActivity_ViewBinding implements Unbinder {
  private PurchaseNumberActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View view2131362949;

  private View view2131362950;

  private View view2131362945;

  private View view2131362858;

  @UiThread
  public PurchaseNumberActivity_ViewBinding(PurchaseNumberActivity target) {
    // Views are looked up from the window's decor view, so any view in the activity's layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseNumberActivity_ViewBinding(final PurchaseNumberActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitleSub = Utils.findRequiredViewAsType(source, R.id.toolbar_title_sub, "field 'toolbarTitleSub'", TextView.class);
    target.tbToolbarSub = Utils.findRequiredViewAsType(source, R.id.tb_toolbar_sub, "field 'tbToolbarSub'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.wx_reduce, "field 'wxReduce' and method 'onViewClicked'");
    target.wxReduce = Utils.castView(view, R.id.wx_reduce, "field 'wxReduce'", ImageView.class);
    view2131362949 = view;
    // The four clickable views all call the same onViewClicked, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_tv, "field 'wxTv' and method 'onViewClicked'");
    target.wxTv = Utils.castView(view, R.id.wx_tv, "field 'wxTv'", TextView.class);
    view2131362950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_add, "field 'wxAdd' and method 'onViewClicked'");
    target.wxAdd = Utils.castView(view, R.id.wx_add, "field 'wxAdd'", ImageView.class);
    view2131362945 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view2131362858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // payTitle is bound as a field only and gets no click listener.
    target.payTitle = Utils.findRequiredViewAsType(source, R.id.pay_title, "field 'payTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseNumberActivity target = this.target;
    // unbind works once. A second call throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitleSub = null;
    target.tbToolbarSub = null;
    target.wxReduce = null;
    target.wxTv = null;
    target.wxAdd = null;
    target.tvConfirm = null;
    target.payTitle = null;

    // Listeners are removed so the views no longer reference the activity.
    view2131362949.setOnClickListener(null);
    view2131362949 = null;
    view2131362950.setOnClickListener(null);
    view2131362950 = null;
    view2131362945.setOnClickListener(null);
    view2131362945 = null;
    view2131362858.setOnClickListener(null);
    view2131362858 = null;
  }
}
