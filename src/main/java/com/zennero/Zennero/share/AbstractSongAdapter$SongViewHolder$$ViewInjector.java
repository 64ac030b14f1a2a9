/*
 * Finds the four views of a song row and stores them in the holder's fields, then nulls the fields
 * on reset. SongViewHolder's constructor triggers this through ButterKnife.inject.
 */
package com.zennero.Zennero.share;

import android.view.View;

import butterknife.ButterKnife;

import com.zennero.Zennero.R;

public class AbstractSongAdapter$SongViewHolder$$ViewInjector<T extends AbstractSongAdapter.SongViewHolder> implements ButterKnife.Injector<T> {
  /**
   * artwork, track_name, artist_name and search_btn_play must each exist in item_list_pick_song
   * and cast to their field's type, or injection fails.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the exception message when the id is missing.
    view = finder.findRequiredView(source, R.id.artwork, "field 'artwork'");
    target.artwork = finder.castView(view, R.id.artwork, "field 'artwork'");
    view = finder.findRequiredView(source, R.id.track_name, "field 'trackName'");
    target.trackName = finder.castView(view, R.id.track_name, "field 'trackName'");
    view = finder.findRequiredView(source, R.id.artist_name, "field 'artistName'");
    target.artistName = finder.castView(view, R.id.artist_name, "field 'artistName'");
    view = finder.findRequiredView(source, R.id.search_btn_play, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.search_btn_play, "field 'playButton'");
  }

  /**
   * Clearing the fields drops the holder's references to the row views.
   */
  @Override public void reset(T target) {
    target.artwork = null;
    target.trackName = null;
    target.artistName = null;
    target.playButton = null;
  }
}
