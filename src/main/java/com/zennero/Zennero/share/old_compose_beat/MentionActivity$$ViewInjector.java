/*
 * Fills MentionActivity's toolbar, searchView, singleMessageButtonView and listView fields from
 * the given source, and sets all four back to null in reset. Every view is required:
 * findRequiredView fails and names the field when its id is missing, and castView converts the
 * found view to the field's declared type before it is assigned.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class MentionActivity$$ViewInjector<T extends com.zennero.Zennero.share.old_compose_beat.MentionActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    target.singleMessageButtonView = finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.searchView = null;
    target.singleMessageButtonView = null;
    target.listView = null;
  }
}
