/*
 * Binds the profile header's seven views from its layout and routes clicks on the settings button
 * and the two tab buttons to the header's handlers through debouncing listeners. Fields typed as
 * plain View are assigned without a cast, and the tab buttons get listeners but no fields. reset
 * nulls the seven fields and leaves the listeners in place. inject must run before the header
 * reads any of these fields.
 */
package com.zennero.Zennero.profile.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennero.Zennero.R;

/**@hide Auto generated file*/
public class ProfileHeader$$ViewInjector<T extends com.zennero.Zennero.profile.views.ProfileHeader> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profilePic'");
    target.profilePic = finder.castView(view, R.id.profile_image, "field 'profilePic'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.settingButton, "field 'settingButton' and method 'settingButtonClick'");
    // settingButton is declared as View, so the found view is stored directly and no castView
    // check is needed.
    target.settingButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.settingButtonClick(p0);
        }
      });
    // tabs is also a plain View, used only to switch the whole tab row's visibility.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = view;
    view = finder.findRequiredView(source, R.id.redDot, "field 'redDot'");
    target.redDot = finder.castView(view, R.id.redDot, "field 'redDot'");
    view = finder.findRequiredView(source, R.id.coverPic, "field 'coverPic'");
    target.coverPic = finder.castView(view, R.id.coverPic, "field 'coverPic'");
    view = finder.findRequiredView(source, R.id.userInfoPager, "field 'userInfoPager'");
    target.userInfoPager = finder.castView(view, R.id.userInfoPager, "field 'userInfoPager'");
    // The two tab buttons are looked up only to attach listeners; the header keeps no reference to
    // them.
    view = finder.findRequiredView(source, R.id.beatsTabButton, "method 'beatsTabButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.beatsTabButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activityTabButton, "method 'activityTabButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.activityTabButtonClick(p0);
        }
      });
  }

  /**
   * Only the seven fields are cleared; the settings and tab listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.profilePic = null;
    target.username = null;
    target.settingButton = null;
    target.tabs = null;
    target.redDot = null;
    target.coverPic = null;
    target.userInfoPager = null;
  }
}
