/*
 * Binds UnAuthProfileActivity's views from a view source. inject looks up the toolbar, casts it
 * and stores it in the target's field. It then attaches debounced click listeners to the two
 * sign-in buttons, and each listener calls the matching method on the target. reset clears only
 * the toolbar field.
 */
package com.zennero.Zennero.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;

public class UnAuthProfileActivity$$ViewInjector<T extends com.zennero.Zennero.profile.UnAuthProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // findRequiredView fails with the given description if the id is absent, so both buttons must
    // exist in the bound layout.
    view = finder.findRequiredView(source, R.id.signInButton, "method 'signInButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signInButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.bigSignInButton, "method 'bigSignInButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bigSignInButtonClick();
        }
      });
  }

  @Override public void reset(T target) {
    // The click listeners set in inject stay attached to the button views; only the field
    // reference is dropped here.
    target.toolbar = null;
  }
}
