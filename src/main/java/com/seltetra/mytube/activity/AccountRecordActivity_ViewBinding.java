/*
 * Looks up the three views of AccountRecordActivity by id, stores them in its fields and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, while the
 * two-argument one searches any given root view.
 */
package com.seltetra.mytube.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tubicast.R;

import butterknife.internal.Utils;

/**
 * Generated class from Butter Knife.  Do not modify; changes will be overwritten.
 *
 */
public class AccountRecordActivity_ViewBinding implements Unbinder {
  private AccountRecordActivity target;

  @UiThread
  public AccountRecordActivity_ViewBinding(AccountRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountRecordActivity_ViewBinding(AccountRecordActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view has another type, and the message
    // names the field.
    target.tvAccountEdt = Utils.findRequiredViewAsType(source, R.id.tv_account_edt, "field 'tvAccountEdt'", EditText.class);
    target.tvAccountReedt = Utils.findRequiredViewAsType(source, R.id.tv_account_reedt, "field 'tvAccountReedt'", EditText.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountRecordActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccountEdt = null;
    target.tvAccountReedt = null;
    target.tvConfirm = null;
  }
}
