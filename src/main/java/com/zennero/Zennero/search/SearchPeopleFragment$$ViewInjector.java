/*
 * Binds SearchPeopleFragment's message-button view and user list from the fragment's root view.
 * Injection fails with the field name if either id is missing or has the wrong type. reset nulls
 * both fields so the fragment drops its view references.
 */
package com.zennero.Zennero.search;

import android.view.View;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;

public class SearchPeopleFragment$$ViewInjector<T extends SearchPeopleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    target.singleMessageButtonView = (SingleMessageButtonView) finder.castView(view, R.id.singleMessageButtonView, "field 'singleMessageButtonView'");
    view = (View) finder.findRequiredView(source, R.id.userList, "field 'userList'");
    target.userList = (SuperRecyclerView) finder.castView(view, R.id.userList, "field 'userList'");
  }

  @Override public void reset(T target) {
    target.singleMessageButtonView = null;
    target.userList = null;
  }
}
