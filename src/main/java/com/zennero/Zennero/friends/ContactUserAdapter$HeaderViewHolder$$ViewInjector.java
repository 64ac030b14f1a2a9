/*
 * Finds the required header view of a header row, casts it and stores it in
 * HeaderViewHolder.header; reset sets that field back to null.
 */
package com.zennero.Zennero.friends;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class ContactUserAdapter$HeaderViewHolder$$ViewInjector<T extends ContactUserAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
  }

  @Override public void reset(T target) {
    target.header = null;
  }
}
