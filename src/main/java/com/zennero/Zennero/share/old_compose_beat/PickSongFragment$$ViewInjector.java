/*
 * Binds PickSongFragment's four view fields to views found by id in the given source, and clears
 * them again. inject must run before the fragment uses those fields. reset sets them to null, so
 * the fragment's null checks in late network callbacks can tell the view is gone.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;

public class PickSongFragment$$ViewInjector<T extends PickSongFragment> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails when the id is absent, and castView fails when the view is not of the
     * field's type; each message string names the field for that error.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (SuperRecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.search_bar, "field 'searchView'");
        target.searchView = (EditText) finder.castView(view, R.id.search_bar, "field 'searchView'");
        view = (View) finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
        target.singleMessageButtonView = (SingleMessageButtonView) finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    }

    @Override public void reset(T target) {
        target.toolbar = null;
        target.listView = null;
        target.searchView = null;
        target.singleMessageButtonView = null;
    }
}
