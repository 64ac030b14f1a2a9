/*
 * Binds the profile stats fragment's views from its inflated layout and routes their clicks back
 * into the fragment. inject looks up each required view by id, stores it in the matching fragment
 * field and, for clickable ones, attaches a debouncing listener that calls the fragment's handler
 * with the clicked view. reset only clears the stored fields. inject has to run before the
 * fragment touches those fields, and reset once the view is gone.
 */
package com.zennero.Zennero.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;

/**@hide Auto generated file*/
public class UserStatFragment$$ViewInjector<T extends com.zennero.Zennero.profile.UserStatFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails when an id is missing from the layout, so the layout has to hold all
   * seven ids looked up here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editProfileButton, "field 'editProfileButton' and method 'editProfileButtonPressed'");
    target.editProfileButton = finder.castView(view, R.id.editProfileButton, "field 'editProfileButton'");
    // The debouncing listener is a ButterKnife class that drops repeat clicks arriving in quick
    // succession, so a double tap opens the edit screen once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.editProfileButtonPressed(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.followButton, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.followButton, "field 'followButton'");
    view = finder.findRequiredView(source, R.id.beatsCount, "field 'beatsCount' and method 'beatCountPress'");
    target.beatsCount = finder.castView(view, R.id.beatsCount, "field 'beatsCount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.beatCountPress(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.followingCount, "field 'followingCount'");
    target.followingCount = finder.castView(view, R.id.followingCount, "field 'followingCount'");
    view = finder.findRequiredView(source, R.id.followersCount, "field 'followersCount'");
    target.followersCount = finder.castView(view, R.id.followersCount, "field 'followersCount'");
    // The two count containers get click listeners but no field, so the fragment only ever reacts
    // to them through startFollowingList and startFollowerList.
    view = finder.findRequiredView(source, R.id.followingCountContainer, "method 'startFollowingList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.startFollowingList(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.followerCountContainer, "method 'startFollowerList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.startFollowerList(p0);
        }
      });
  }

  /**
   * Only the five fields are nulled; the listeners set in inject stay attached to the views they
   * were set on.
   */
  @Override public void reset(T target) {
    target.editProfileButton = null;
    target.followButton = null;
    target.beatsCount = null;
    target.followingCount = null;
    target.followersCount = null;
  }
}
