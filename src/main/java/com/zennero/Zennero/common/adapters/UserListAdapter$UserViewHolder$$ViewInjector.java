package com.zennero.Zennero.common.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class UserListAdapter$UserViewHolder$$ViewInjector<T extends UserListAdapter.UserViewHolder> implements ButterKnife.Injector<T> {
  /**
   * user_icon, username and rectFollow must each exist in item_list_user and cast to their field's
   * type, or injection fails.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_icon, "field 'profilePicView'");
    target.profilePicView = finder.castView(view, R.id.user_icon, "field 'profilePicView'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.rectFollow, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.rectFollow, "field 'followButton'");
  }

  /**
   * Drops the three view references so the row views can be released.
   */
  @Override public void reset(T target) {
    target.profilePicView = null;
    target.username = null;
    target.followButton = null;
  }
}
