/*
 * Binds a list of songs to rows with artwork, track and artist names and a play button, and keeps
 * each row's button in step with the app-wide music player. The constructor registers the adapter
 * as a status listener on that player, and every status change redraws the whole list. Play and
 * pause taps call the player directly and then redraw. getView works out each row's button state
 * from the player's current song and status. onDestroy removes the constructor's registration, so
 * the owner must call it when the list is no longer shown.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.ui.PlayButton;
import com.zennero.Zennero.unit.AbstractMusic;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SongAdapter extends ArrayAdapter<AbstractMusic> implements MusicPlayer.MusicPlayerStatusChangeListener {
    protected Context mContext;
    protected List<AbstractMusic> mSongs;

    public SongAdapter(Context context, List<AbstractMusic> songs) {
        super(context, R.layout.item_list_song, songs);
        mContext = context;
        mSongs = songs;
        // This registration is undone only by onDestroy.
        BaseApplication.getInstance().getMusicPlayer().addListener(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled row is offered; the ViewHolder stored with
        // setTag saves repeated findViewById lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_song, null);
            holder = new ViewHolder();
            holder.artwork = (ImageView) convertView.findViewById(R.id.artwork);
            holder.btn_play = (PlayButton) convertView.findViewById(R.id.search_btn_play);
            holder.trackName = (TextView) convertView.findViewById(R.id.track_name);
            holder.artistName = (TextView) convertView.findViewById(R.id.artist_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AbstractMusic song = mSongs.get(position);
        Picasso.with(mContext).load(song.getArtworkUrl100()).fit().into(holder.artwork);
        holder.trackName.setText(song.getTrackName());
        holder.artistName.setText(song.getArtistName());
        // The listener is replaced on every bind, so a recycled button always acts on the song now
        // at this position rather than the one it showed before.
        holder.btn_play.setOnPlayButtonAction(new PlayButton.OnPlayButtonAction() {
            @Override
            public void onPlay() {
                try {
                    // SoundCloud songs pass true as the third argument to play, and every other
                    // music type passes false.
                    if (song.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD)
                        BaseApplication.getInstance().getMusicPlayer().play(mContext, song, true);
                    else
                        BaseApplication.getInstance().getMusicPlayer().play(mContext, song, false);
                }
                catch(Exception e){
                    // A failed play is only logged, and the list is still redrawn so the buttons
                    // reflect the player's real state.
                    Slog.i(getClass(), e.toString());
                }
                notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                try {
                    BaseApplication.getInstance().getMusicPlayer().pause();
                }
                catch(Exception e){
                    Slog.i(getClass(), e.toString());
                }
                notifyDataSetChanged();
            }
        });
        AbstractMusic now_playing = BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong();
        // A row shows the playing state only when the player is playing and its current song
        // equals this row's song (by AbstractMusic.equals). Every other row, including the current
        // song while paused or stopped, shows the paused state.
        if (BaseApplication.getInstance().getMusicPlayer().getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING &&
                now_playing != null && now_playing.equals(song)) {
            holder.btn_play.togglePlay();
        } else {
            holder.btn_play.togglePause();
        }
        return convertView;
    }

    @Override
    public void onNewStatus(MusicPlayer.PlayingStatus newPlayingStatus) {
        // Any status change redraws every visible row, since the previously playing row may need
        // to flip as well.
        Slog.i(SongAdapter.class, "receive new playing status");
        notifyDataSetChanged();
    }

    public void onDestroy() {
        BaseApplication.getInstance().getMusicPlayer().removeListener(this);
    }

    private static class ViewHolder {
        ImageView artwork;
        PlayButton btn_play;
        TextView trackName;
        TextView artistName;
    }
}
