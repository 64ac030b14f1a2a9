/*
 * Binds the profile follow button's icon and label views from its layout and clears them again on
 * reset, with no click handling.
 */
package com.zennero.Zennero.profile.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

/**@hide Auto generated file*/
public class ProfileFollowButton$$ViewInjector<T extends com.zennero.Zennero.profile.views.ProfileFollowButton> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.followIcon, "field 'icon'");
    target.icon = finder.castView(view, R.id.followIcon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
  }

  /**
   * Nulls both fields; setStyle would fail on them until inject runs again.
   */
  @Override public void reset(T target) {
    target.icon = null;
    target.textView = null;
  }
}
