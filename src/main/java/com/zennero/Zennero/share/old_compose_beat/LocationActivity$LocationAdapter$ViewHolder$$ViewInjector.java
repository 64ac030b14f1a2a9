/*
 * Fills the name and street text views of a location row holder from its item view, and clears
 * both on reset. Each lookup is required, so a row layout that lacks either id fails with the
 * named field in the message.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class LocationActivity$LocationAdapter$ViewHolder$$ViewInjector<T extends com.zennero.Zennero.share.old_compose_beat.LocationActivity.LocationAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.street, "field 'street'");
    target.street = finder.castView(view, R.id.street, "field 'street'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.street = null;
  }
}
