package com.zennero.Zennero.main;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a missing id fails during inject in onCreate.
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
    view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) finder.castView(view, R.id.tabs, "field 'tabs'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the injected views so the activity drops its view references.
   */
  @Override public void reset(T target) {
    target.pager = null;
    target.tabs = null;
    target.toolbar = null;
  }
}
