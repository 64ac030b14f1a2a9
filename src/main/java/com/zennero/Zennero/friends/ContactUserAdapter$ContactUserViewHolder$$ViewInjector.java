/*
 * Connects a contact row's views to a ContactUserViewHolder. inject finds each required id in the
 * source, casts it to the field's type and stores it; reset sets both fields back to null.
 */
package com.zennero.Zennero.friends;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class ContactUserAdapter$ContactUserViewHolder$$ViewInjector<T extends ContactUserAdapter.ContactUserViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description ButterKnife uses to report a missing view.
    view = finder.findRequiredView(source, R.id.displayName, "field 'displayName'");
    target.displayName = finder.castView(view, R.id.displayName, "field 'displayName'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
    target.emailAddress = finder.castView(view, R.id.emailAddress, "field 'emailAddress'");
  }

  @Override public void reset(T target) {
    target.displayName = null;
    target.emailAddress = null;
  }
}
