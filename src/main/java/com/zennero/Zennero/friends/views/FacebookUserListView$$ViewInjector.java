/*
 * Finds the required facebookUserList view in the source, casts it and stores it in
 * FacebookUserListView; reset sets that field back to null.
 */
package com.zennero.Zennero.friends.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class FacebookUserListView$$ViewInjector<T extends FacebookUserListView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.facebookUserList, "field 'facebookUserList'");
    target.facebookUserList = finder.castView(view, R.id.facebookUserList, "field 'facebookUserList'");
  }

  @Override public void reset(T target) {
    target.facebookUserList = null;
  }
}
