/*
 * Binds BeatListFragment's two view fields from the inflated view by id and clears them again.
 * ButterKnife.inject in onCreateView runs inject, and ButterKnife.reset in onDestroyView runs
 * reset.
 */
package com.zennero.Zennero.main;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.main.views.BeatListView;

public class BeatListFragment$$ViewInjector<T extends BeatListFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the id is missing, and castView checks the view's type. The
		// field description is used in their error messages.
		view = (View) finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
		target.singleMessageButtonView = (SingleMessageButtonView) finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
		view = (View) finder.findRequiredView(source, R.id.beatListView, "field 'beatListView'");
		target.beatListView = (BeatListView) finder.castView(view, R.id.beatListView, "field 'beatListView'");
	}

	/**
	 * Nulling the fields lets the fragment's callbacks detect that its view is gone.
	 */
	@Override public void reset(T target) {
		target.singleMessageButtonView = null;
		target.beatListView = null;
	}
}
