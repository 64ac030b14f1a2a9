/*
 * Binds the fragment's swipeRefreshLayout and scrollView fields to the views with those ids found
 * in the source, and clears both again on reset.
 */
package com.zennero.Zennero.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class DiscoverFragment$$ViewInjector<T extends DiscoverFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field name in its message if an id is absent, so
        // the layout must contain both views.
        View view;
        view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    }

    @Override
    public void reset(T target) {
        // The fragment's network callbacks test swipeRefreshLayout for null to tell that its view
        // has been torn down.
        target.swipeRefreshLayout = null;
        target.scrollView = null;
    }
}
