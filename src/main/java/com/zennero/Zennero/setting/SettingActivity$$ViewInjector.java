/*
 * Binds SettingActivity's toolbar field to R.id.toolbar when ButterKnife.inject runs, and clears
 * the field on reset.
 */
package com.zennero.Zennero.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class SettingActivity$$ViewInjector<T extends SettingActivity> implements ButterKnife.Injector<T> {
  /**
   * Fails during inject in onCreate if the layout has no toolbar.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView fails if the found view cannot be cast to the field's Toolbar type.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the injected view so the activity drops its view reference.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
