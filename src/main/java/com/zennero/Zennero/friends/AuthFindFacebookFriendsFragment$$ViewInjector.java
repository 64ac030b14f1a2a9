/*
 * Binds the Facebook-friends fragment's placeholder view, its text, its button and the friends
 * list from the inflated layout into the fragment's fields. It also wires the button's click to
 * onAuthFacebookLink. Every lookup is required, so a missing id fails at inject time. reset clears
 * the four fields but leaves the click listener on the button view itself.
 */
package com.zennero.Zennero.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;
import com.zennero.Zennero.friends.views.FacebookUserListView;

public class AuthFindFacebookFriendsFragment$$ViewInjector<T extends AuthFindFacebookFriendsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.placeHolderView, "field 'placeHolderView'");
    target.placeHolderView = view;
    view = finder.findRequiredView(source, R.id.placeHolderViewText, "field 'placeHolderTextView'");
    target.placeHolderTextView = (TextView) finder.castView(view, R.id.placeHolderViewText, "field 'placeHolderTextView'");
    view = finder.findRequiredView(source, R.id.placeHolderViewButton, "field 'placeHolderButtonView' and method 'onAuthFacebookLink'");
    target.placeHolderButtonView = (Button) finder.castView(view, R.id.placeHolderViewButton, "field 'placeHolderButtonView'");
    // The debouncing listener ignores further taps until the main thread moves on, so a quick
    // double tap calls onAuthFacebookLink once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAuthFacebookLink(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.facebookUserListView, "field 'facebookUserListView'");
    target.facebookUserListView = (FacebookUserListView) finder.castView(view, R.id.facebookUserListView, "field 'facebookUserListView'");
  }

  @Override public void reset(T target) {
    target.placeHolderView = null;
    target.placeHolderTextView = null;
    target.placeHolderButtonView = null;
    target.facebookUserListView = null;
  }
}
