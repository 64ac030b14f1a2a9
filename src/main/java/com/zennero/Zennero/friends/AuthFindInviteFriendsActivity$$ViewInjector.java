package com.zennero.Zennero.friends;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class AuthFindInviteFriendsActivity$$ViewInjector<T extends AuthFindInviteFriendsActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is required, so a missing id fails during inject in onCreate.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the injected views so the activity drops its view references.
   */
  @Override public void reset(T target) {
    target.pager = null;
    target.tabs = null;
    target.toolbar = null;
  }
}
