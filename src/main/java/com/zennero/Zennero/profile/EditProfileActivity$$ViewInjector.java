/*
 * Connects EditProfileActivity's annotated fields to views in the inflated layout. inject looks up
 * each id through the Finder, which fails when a required view is missing, and casts the view to
 * the field's declared type. reset nulls the same eight fields so the activity no longer holds the
 * views.
 */
package com.zennero.Zennero.profile;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;
import com.zennero.Zennero.profile.views.ProfilePicView;

public class EditProfileActivity$$ViewInjector<T extends com.zennero.Zennero.profile.EditProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only labels the field in the Finder's failure message; it does not
    // affect which view is found.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.cover_pic, "field 'cover_pic'");
    target.cover_pic = finder.castView(view, R.id.cover_pic, "field 'cover_pic'");
    view = finder.findRequiredView(source, R.id.user_icon, "field 'user_icon'");
    target.user_icon = finder.castView(view, R.id.user_icon, "field 'user_icon'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.change_password_layout, "field 'changePassword'");
    // changePassword is declared as a plain View, so the found view is stored without a cast.
    target.changePassword = view;
    view = finder.findRequiredView(source, R.id.refresh_icon_small, "field 'refresh_user_icon'");
    target.refresh_user_icon = finder.castView(view, R.id.refresh_icon_small, "field 'refresh_user_icon'");
    view = finder.findRequiredView(source, R.id.refresh_icon_big, "field 'refresh_cover_pic'");
    target.refresh_cover_pic = finder.castView(view, R.id.refresh_icon_big, "field 'refresh_cover_pic'");
    view = finder.findRequiredView(source, R.id.edit_profile_description, "field 'editDescriptionView'");
    target.editDescriptionView = finder.castView(view, R.id.edit_profile_description, "field 'editDescriptionView'");
  }

  /**
   * Must clear exactly the fields inject sets, so a field added to one method has to be added to
   * the other.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.cover_pic = null;
    target.user_icon = null;
    target.username = null;
    target.changePassword = null;
    target.refresh_user_icon = null;
    target.refresh_cover_pic = null;
    target.editDescriptionView = null;
  }
}
