/*
 * Binds BeatListView's beatList field to the view with id beatList under source, and nulls it on
 * reset. findRequiredView fails when that id is missing, so the inflated layout must contain it.
 */
package com.zennero.Zennero.main.views;

import android.view.View;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;

public class BeatListView$$ViewInjector<T extends com.zennero.Zennero.main.views.BeatListView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.beatList, "field 'beatList'");
        target.beatList = finder.castView(view, R.id.beatList, "field 'beatList'");
    }

    @Override public void reset(T target) {
        target.beatList = null;
    }
}
