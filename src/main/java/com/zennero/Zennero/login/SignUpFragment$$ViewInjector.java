/*
 * Binds the sign-up screen's views to a SignUpFragment and clears them again. inject looks up each
 * required view by id in the source and casts it into the matching target field. It wires the done
 * button through a debouncing click listener to doneButtonPressed. reset nulls the four view
 * fields so the target does not keep a destroyed view hierarchy.
 */
package com.zennero.Zennero.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;
import com.zennero.Zennero.profile.views.ProfilePicView;

public class SignUpFragment$$ViewInjector<T extends SignUpFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.usernameInput, "field 'usernameInput'");
    target.usernameInput = (EditText) finder.castView(view, R.id.usernameInput, "field 'usernameInput'");
    view = (View) finder.findRequiredView(source, R.id.emailInput, "field 'emailInput'");
    target.emailInput = (EditText) finder.castView(view, R.id.emailInput, "field 'emailInput'");
    view = (View) finder.findRequiredView(source, R.id.passwordInput, "field 'passwordInput'");
    target.passwordInput = (EditText) finder.castView(view, R.id.passwordInput, "field 'passwordInput'");
    view = (View) finder.findRequiredView(source, R.id.profileImage, "field 'profilePicView'");
    target.profilePicView = (ProfilePicView) finder.castView(view, R.id.profileImage, "field 'profilePicView'");
    // The done button is looked up only to attach a listener and no target field holds it, so
    // reset has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.bigDoneButton, "method 'doneButtonPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doneButtonPressed(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.usernameInput = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.profilePicView = null;
  }
}
