/*
 * ButterKnife binding for ResetPasswordDialog. inject finds the help text and email views in the
 * inflated layout and assigns them to the dialog's fields, failing if either id is missing. reset
 * sets both fields back to null.
 */
package com.zennero.Zennero.login;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class ResetPasswordDialog$$ViewInjector<T extends ResetPasswordDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.resetPasswordHelpText, "field 'resetPasswordHelpText'");
    // castView checks the found view against the field type, so a layout element of another type
    // fails here rather than later.
    target.resetPasswordHelpText = finder.castView(view, R.id.resetPasswordHelpText, "field 'resetPasswordHelpText'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
    target.emailAddress = finder.castView(view, R.id.emailAddress, "field 'emailAddress'");
  }

  @Override public void reset(T target) {
    target.resetPasswordHelpText = null;
    target.emailAddress = null;
  }
}
