/*
 * Contract for a single-song player: callers start a song with play, pause or clean it up, query
 * the current song and status, and register listeners that receive each PlayingStatus change.
 */
package com.zennero.Zennero.openmxplayer;

import android.content.Context;

import com.zennero.Zennero.unit.AbstractMusic;

public interface MusicPlayer {
	enum PlayingStatus {PLAYING_STATUS_IDLE, PLAYING_STATUS_PREPARING, PLAYING_STATUS_PLAYING, PLAYING_STATUS_PAUSED}
	interface MusicPlayerStatusChangeListener {
		public void onNewStatus(PlayingStatus newStatus);
	}
	public void init();
	public AbstractMusic getNowPlayingSong();
	public PlayingStatus getPlayingStatus();

	/**
	 * Deprecated in favor of the three-argument play, which adds the needScUrl flag.
	 */
	@Deprecated
	public void play(Context context, AbstractMusic song);
	public void play(Context context, AbstractMusic song, boolean needScUrl);
	public boolean getNeedScSong();
	public void mute();
	public void unmute();
	public boolean isMuted();
	public void pause();
	public void cleanup();

	public void addListener(MusicPlayerStatusChangeListener listener);
	public void removeListener(MusicPlayerStatusChangeListener listener);

}
