/*
 * Binds four views, found by id in the source, into the matching fields of an AuthProfileActivity,
 * and clears those fields on reset. Each lookup is required, so a missing id fails with a message
 * that names the field.
 */
package com.zennero.Zennero.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class AuthProfileActivity$$ViewInjector<T extends AuthProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.placeholderLayout, "field 'placeholderLayout'");
    target.placeholderLayout = finder.castView(view, R.id.placeholderLayout, "field 'placeholderLayout'");
    view = finder.findRequiredView(source, R.id.placeholderTextView, "field 'placeholderTextView'");
    target.placeholderTextView = finder.castView(view, R.id.placeholderTextView, "field 'placeholderTextView'");
  }

  /**
   * Nulls every bound field so the activity keeps no references to its views after a reset.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.listView = null;
    target.placeholderLayout = null;
    target.placeholderTextView = null;
  }
}
