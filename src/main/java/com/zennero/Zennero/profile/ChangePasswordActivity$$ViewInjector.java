/*
 * Fills ChangePasswordActivity's toolbar and its three password fields from the view tree when
 * ButterKnife.inject runs, and nulls them again in reset. Each field is looked up by id with
 * findRequiredView, which reports the quoted field name if that view is absent. The found view is
 * then cast to the field's declared type with castView.
 */
package com.zennero.Zennero.profile;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class ChangePasswordActivity$$ViewInjector<T extends ChangePasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.current_password, "field 'currentPasswordTextView'");
    target.currentPasswordTextView = finder.castView(view, R.id.current_password, "field 'currentPasswordTextView'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPasswordTextView'");
    target.newPasswordTextView = finder.castView(view, R.id.new_password, "field 'newPasswordTextView'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirmTextView'");
    target.confirmTextView = finder.castView(view, R.id.confirm, "field 'confirmTextView'");
  }

  /**
   * Clears the same four fields so the activity no longer references its views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.currentPasswordTextView = null;
    target.newPasswordTextView = null;
    target.confirmTextView = null;
  }
}
