/*
 * ButterKnife binding for LoginActivity's @OnClick methods: it finds the two login buttons in the
 * source and routes their clicks to the activity. findRequiredView fails at inject time if either
 * button id is missing from the layout.
 */
package com.zennero.Zennero.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loginButton, "method 'loginButtonClick'");
    // DebouncingOnClickListener drops extra clicks that arrive before the previous one has been
    // handled, so a double tap does not start two sign-in flows.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.loginButtonClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.fbloginButton, "method 'fbLoginButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.fbLoginButtonClick(
            p0
          );
        }
      });
  }

  /**
   * Nothing to clear, because only click listeners are bound and no fields.
   */
  @Override public void reset(T target) {
  }
}
