/*
 * Binds the views of a BeatDetailActivity to its fields and wires four click handlers. inject
 * looks up each id in source through the Finder, which throws when a required view is absent. It
 * casts the view to the field's type and stores it on target. For likeCount, likeButton,
 * echoButton and detailButton, the same view also gets a DebouncingOnClickListener that forwards
 * to the matching target method. reset nulls each of the twelve fields inject set, and leaves the
 * click listeners on the views.
 */
package com.zennero.Zennero.main;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;

public class BeatDetailActivity$$ViewInjector<T extends BeatDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only names the field and method in the error raised when the id is missing
    // from source.
    view = (View) finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = (RelativeLayout) finder.castView(view, R.id.root, "field 'root'");
    // The field name differs from the id: R.id.cover is bound to placeholderView.
    view = (View) finder.findRequiredView(source, R.id.cover, "field 'placeholderView'");
    target.placeholderView = (ImageView) finder.castView(view, R.id.cover, "field 'placeholderView'");
    view = (View) finder.findRequiredView(source, R.id.coverFrame, "field 'coverFrame'");
    target.coverFrame = (RelativeLayout) finder.castView(view, R.id.coverFrame, "field 'coverFrame'");
    view = (View) finder.findRequiredView(source, R.id.echosContentFrame, "field 'echosContentFrame'");
    target.echosContentFrame = (FrameLayout) finder.castView(view, R.id.echosContentFrame, "field 'echosContentFrame'");
    // bar is stored as a plain View, so no cast is needed and any view type at R.id.metrics is
    // accepted.
    view = (View) finder.findRequiredView(source, R.id.metrics, "field 'bar'");
    target.bar = view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (SuperRecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.likeCount, "field 'likeCount' and method 'likeCountClick'");
    target.likeCount = (TextView) finder.castView(view, R.id.likeCount, "field 'likeCount'");
    // ButterKnife's debouncing listener ignores a click that arrives before the previous debounced
    // click is re-enabled on the main thread, so a quick double tap calls likeCountClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.likeCountClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.echoCount, "field 'echoCount'");
    target.echoCount = (TextView) finder.castView(view, R.id.echoCount, "field 'echoCount'");
    view = (View) finder.findRequiredView(source, R.id.likeButton, "field 'likeButton' and method 'likeButtonClick'");
    target.likeButton = (ImageButton) finder.castView(view, R.id.likeButton, "field 'likeButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.likeButtonClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.echoButton, "field 'echoButton' and method 'echoButtonClick'");
    target.echoButton = (ImageButton) finder.castView(view, R.id.echoButton, "field 'echoButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.echoButtonClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.detailButton, "field 'detailButton' and method 'detailButtonClick'");
    target.detailButton = (ImageButton) finder.castView(view, R.id.detailButton, "field 'detailButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.detailButtonClick(p0);
        }
      });
  }

  /**
   * Dropping the references lets the old views be collected; target must not touch these fields
   * after this without injecting again.
   */
  @Override public void reset(T target) {
    target.root = null;
    target.placeholderView = null;
    target.coverFrame = null;
    target.echosContentFrame = null;
    target.bar = null;
    target.listView = null;
    target.toolbar = null;
    target.likeCount = null;
    target.echoCount = null;
    target.likeButton = null;
    target.echoButton = null;
    target.detailButton = null;
  }
}
