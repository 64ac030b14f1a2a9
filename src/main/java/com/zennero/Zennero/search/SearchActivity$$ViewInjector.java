/*
 * Binds the five view fields of SearchActivity to views found by id in source, and clears them
 * again on reset. Each field is looked up with findRequiredView. If the layout lacks one of these
 * ids, injection fails with a message naming that field. castView then checks that the view has
 * the field's declared type.
 */
package com.zennero.Zennero.search;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;

public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) finder.castView(view, R.id.tabs, "field 'tabs'");
    view = (View) finder.findRequiredView(source, R.id.searchPager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.searchPager, "field 'pager'");
    view = (View) finder.findRequiredView(source, R.id.topicsPaneFrame, "field 'topicsPaneFrame'");
    target.topicsPaneFrame = (FrameLayout) finder.castView(view, R.id.topicsPaneFrame, "field 'topicsPaneFrame'");
    view = (View) finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchBar = (EditText) finder.castView(view, R.id.search_bar, "field 'searchBar'");
  }

  /**
   * Nulls every bound field so the activity keeps no view references after reset. The fields are
   * independent, so the order of these assignments does not matter.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.tabs = null;
    target.pager = null;
    target.topicsPaneFrame = null;
    target.searchBar = null;
  }
}
