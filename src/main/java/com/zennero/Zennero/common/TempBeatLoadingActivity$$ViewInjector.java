/*
 * Binds the three views a TempBeatLoadingActivity needs to its toolbar, singleMessageButtonView
 * and listView fields, and clears them again. inject looks each view up by resource id in the
 * given source and casts it to the field's type, so it must run before the activity touches those
 * fields; reset undoes it.
 */
package com.zennero.Zennero.common;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;

public class TempBeatLoadingActivity$$ViewInjector<T extends com.zennero.Zennero.common.TempBeatLoadingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The string names the field in the failure message used when the required view is absent from
    // the source.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    target.singleMessageButtonView = (SingleMessageButtonView) finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (SuperRecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
  }

  /**
   * Nulls the same three fields that inject set, so the activity stops referring to these views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.singleMessageButtonView = null;
    target.listView = null;
  }
}
