/*
 * ButterKnife binding for SignInFragment. inject assigns the email field, password field and
 * forgot-password button from the inflated view, and routes bigDoneButton clicks to
 * doneButtonPressed through a debouncing listener. findRequiredView and castView fail at inject
 * time if an id is missing or a view has the wrong type. reset clears the three fields so the
 * fragment keeps no views after onDestroyView.
 */
package com.zennero.Zennero.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;

public class SignInFragment$$ViewInjector<T extends SignInFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emailInput, "field 'emailInput'");
    target.emailInput = finder.castView(view, R.id.emailInput, "field 'emailInput'");
    view = finder.findRequiredView(source, R.id.passwordInput, "field 'passwordInput'");
    target.passwordInput = finder.castView(view, R.id.passwordInput, "field 'passwordInput'");
    view = finder.findRequiredView(source, R.id.forgotPasswordButton, "field 'forgotPasswordButton'");
    target.forgotPasswordButton = finder.castView(view, R.id.forgotPasswordButton, "field 'forgotPasswordButton'");
    // bigDoneButton is not stored in a field; only its click is bound, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.bigDoneButton, "method 'doneButtonPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.doneButtonPressed(
            p0
          );
        }
      });
  }

  @Override public void reset(T target) {
    target.emailInput = null;
    target.passwordInput = null;
    target.forgotPasswordButton = null;
  }
}
