/*
 * Binds UserDescriptionFragment's description text view from the given source and clears that
 * field again on reset.
 */
package com.zennero.Zennero.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class UserDescriptionFragment$$ViewInjector<T extends com.zennero.Zennero.profile.UserDescriptionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails if the id is missing from the source.
    view = finder.findRequiredView(source, R.id.userDescription, "field 'userDescription'");
    target.userDescription = finder.castView(view, R.id.userDescription, "field 'userDescription'");
  }

  @Override public void reset(T target) {
    target.userDescription = null;
  }
}
