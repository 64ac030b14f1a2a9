/*
 * Shows a list of AbstractMusic items in a RecyclerView, one inflated item_list_pick_song row per
 * item, and routes taps back through a delegate. onBindViewHolder fills a row from the song at its
 * position and loads the artwork with Picasso. SongViewHolder handles clicks on the row and on its
 * play button, looking up the song by adapter position at tap time. getSongOrNull guards every
 * list access, so an invalid position leads to no binding and no callback.
 */
package com.zennero.Zennero.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.unit.AbstractMusic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per song: artwork, track, artist and a play button. A tap on the row picks the song, a
 * tap on the button asks to play it; both go to the delegate.
 */
public class AbstractSongAdapter extends RecyclerView.Adapter<AbstractSongAdapter.SongViewHolder> {

    public interface AbstractSongAdapterDelegate {
        void didSongPick(AbstractMusic item);

        void didPlayButtonClick(AbstractMusic item);
    }

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    ArrayList<AbstractMusic> songs;
    private AbstractSongAdapterDelegate delegate;

    /**
     * The list is kept by reference, so songs added to it later show after a notify call.
     */
    public AbstractSongAdapter(ArrayList<AbstractMusic> songs) {
        this.songs = songs;
    }

    public void setDelegate(AbstractSongAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pick_song, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        AbstractMusic song = getSongOrNull(position);

        if (null != song) {
            if (!TextUtils.isEmpty(song.getArtworkUrl100())) {
                // fit waits until the view is measured, and centerCrop then fills it without
                // distortion.
                Picasso.with(holder.itemView.getContext())
                        .load(song.getArtworkUrl100())
                        .fit()
                        .centerCrop()
                        .into(holder.artwork);
            } else {
                // A recycled row may still have a load running for an earlier song. Cancelling it
                // and clearing the drawable keeps that artwork off a song that has none.
                Picasso.with(holder.itemView.getContext()).cancelRequest(holder.artwork);
                holder.artwork.setImageDrawable(null);
            }
            holder.trackName.setText(song.getTrackName());
            holder.artistName.setText(song.getArtistName());
        }
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    /**
     * Returns null for any index outside the list, so callers check for null instead of bounds.
     */
    private AbstractMusic getSongOrNull(int position) {
        AbstractMusic song = null;
        try {
            // A null list throws NullPointerException, which is caught here just like an
            // out-of-range index.
            song = songs.get(position);
        } catch (Exception ignore) {
        }
        return song;
    }

    class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.artwork)
        ImageView artwork;

        @InjectView(R.id.track_name)
        TextView trackName;

        @InjectView(R.id.artist_name)
        TextView artistName;

        @InjectView(R.id.search_btn_play)
        ImageView playButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // One listener serves both the row and the play button; onClick tells them apart by
            // the clicked view.
            itemView.setOnClickListener(this);
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while a layout is pending; the lookup then yields null and
            // the tap is ignored.
            AbstractMusic song = getSongOrNull(getAdapterPosition());
            if (song != null && delegate != null) {
                if (v == playButton) {
                    delegate.didPlayButtonClick(song);
                } else {
                    delegate.didSongPick(song);
                }
            }
        }
    }
}
