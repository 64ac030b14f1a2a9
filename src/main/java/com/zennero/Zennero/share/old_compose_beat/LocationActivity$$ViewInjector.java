/*
 * Fills LocationActivity's listView and singleMessageButtonView fields from the given source and
 * clears them again. inject looks up each view by id with findRequiredView, which fails with the
 * quoted field name when the id is absent, then casts the view to the field's type. reset sets
 * both fields to null.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class LocationActivity$$ViewInjector<T extends com.zennero.Zennero.share.old_compose_beat.LocationActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    target.singleMessageButtonView = finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.singleMessageButtonView = null;
  }
}
