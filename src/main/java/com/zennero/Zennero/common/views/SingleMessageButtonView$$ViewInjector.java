/*
 * Binds the text and button children of a SingleMessageButtonView by id into its package-private
 * fields. inject looks up each required view and casts it, and reset sets both fields back to
 * null.
 */
package com.zennero.Zennero.common.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class SingleMessageButtonView$$ViewInjector<T extends SingleMessageButtonView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the given field description.
    view = (View) finder.findRequiredView(source, R.id.placeHolderViewText, "field 'textView'");
    target.textView = (TextView) finder.castView(view, R.id.placeHolderViewText, "field 'textView'");
    view = (View) finder.findRequiredView(source, R.id.placeHolderViewButton, "field 'button'");
    target.button = (Button) finder.castView(view, R.id.placeHolderViewButton, "field 'button'");
  }

  @Override public void reset(T target) {
    target.textView = null;
    target.button = null;
  }
}
