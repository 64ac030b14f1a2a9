/*
 * Finds the required contactUserList view in the source, casts it and stores it in
 * ContactUserListView; reset sets that field back to null.
 */
package com.zennero.Zennero.friends.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class ContactUserListView$$ViewInjector<T extends ContactUserListView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contactUserList, "field 'contactUserList'");
    target.contactUserList = finder.castView(view, R.id.contactUserList, "field 'contactUserList'");
  }

  @Override public void reset(T target) {
    target.contactUserList = null;
  }
}
