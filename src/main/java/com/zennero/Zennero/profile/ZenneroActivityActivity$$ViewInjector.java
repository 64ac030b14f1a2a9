/*
 * Finds the list and toolbar ids in source and casts each one to the type of the matching field on
 * the target activity; reset drops both references.
 */
package com.zennero.Zennero.profile;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;

/**
 * Binds listView and toolbar of ZenneroActivityActivity. Either missing id fails at injection.
 */
public class ZenneroActivityActivity$$ViewInjector<T extends com.zennero.Zennero.profile.ZenneroActivityActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulling the fields lets the activity stop referencing the views once they are released.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.toolbar = null;
  }
}
