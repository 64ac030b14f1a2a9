/*
 * Binds the contact-friends fragment's two views from the inflated layout into its fields by id,
 * and clears them again on reset. Each lookup goes through findRequiredView, so a layout lacking
 * either id fails at inject time instead of leaving a null field. reset lets the fragment drop its
 * view references once its view is destroyed.
 */
package com.zennero.Zennero.friends;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.friends.views.ContactUserListView;

public class AuthFindContactFriendsFragment$$ViewInjector<T extends AuthFindContactFriendsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    target.singleMessageButtonView = (SingleMessageButtonView) finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    view = finder.findRequiredView(source, R.id.contactUserListView, "field 'contactUserListView'");
    target.contactUserListView = (ContactUserListView) finder.castView(view, R.id.contactUserListView, "field 'contactUserListView'");
  }

  @Override public void reset(T target) {
    target.singleMessageButtonView = null;
    target.contactUserListView = null;
  }
}
