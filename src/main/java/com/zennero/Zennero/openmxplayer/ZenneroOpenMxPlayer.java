/*
 * Wraps an OpenMXPlayer that reports back through the PlayerEvents callbacks here, and turns them
 * into PlayingStatus changes sent to every registered listener. play stops any current player,
 * builds a new one for the song's preview URL and reports PREPARING. onStart then either pauses or
 * reports PLAYING, depending on the static occupied flag. Errors lead to delayed rebuilds of the
 * player through a Handler. Mute calls do nothing, and getNeedScSong always returns false.
 */
package com.zennero.Zennero.openmxplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zennero.Zennero.unit.AbstractMusic;

import java.util.ArrayList;

public class ZenneroOpenMxPlayer implements MusicPlayer,PlayerEvents {
	OpenMXPlayer player;
	ArrayList<MusicPlayerStatusChangeListener> listeners = new ArrayList<MusicPlayerStatusChangeListener>();
	private static final String TAG="ZenneroOpenMxPlayer";
	/**
	 * Read in onStart: when false, a stream that starts is paused at once instead of being
	 * reported as playing.
	 */
	public static boolean occupied=false;
	public static int MAX_RETRIES=3;

	public ZenneroOpenMxPlayer(){
		init();
	}

	private PlayingStatus status = PlayingStatus.PLAYING_STATUS_IDLE;	
	@Override
	public void init() {
		
	}
	
	@Override
	public AbstractMusic getNowPlayingSong() {
		return mNowPlayingSong;
	}

	@Override
	public boolean getNeedScSong() {
		return false;
	}

	@Override
	public MusicPlayer.PlayingStatus getPlayingStatus() {
		return status;
	}

	@Override
	public void play(Context context, AbstractMusic song) {
		play(context, song, false);
	}

	@Override
	public void play(Context context, AbstractMusic song, boolean needScUrl) {
		// Drops any retry still pending from an earlier request, so a queued retry cannot replace
		// the player created below.
		retryHandler.removeCallbacksAndMessages(null);
		if(player != null){
			player.stop();
			player=null;
		}
		player = new OpenMXPlayer(this);
		Log.i(TAG, "onPrepare");
		status = PlayingStatus.PLAYING_STATUS_PREPARING;
		notifyNewStatus();
		// Retries are counted per play call: with MAX_RETRIES of 3, onError schedules an attempt
		// while retry is 0, 1 and 2, then only logs.
		retry=0;
		
		player.setDataSource(song.getPreviewUrl());
		player.play();
		mNowPlayingSong = song;
		return;
	}

	@Override
	public void mute() {
		
	}

	@Override
	public void unmute() {
		
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public void pause() {
		if (player != null){
			player.pause();
			status = PlayingStatus.PLAYING_STATUS_PAUSED;
			notifyNewStatus();
		}
	}
	
	@Override
	public void addListener(MusicPlayerStatusChangeListener listener) {
		if(listener != null && listeners != null){
			listeners.add(listener);
		}

	}

	@Override
	public void removeListener(MusicPlayerStatusChangeListener listener) {
		if(listener != null && listeners !=null){
			listeners.remove(listener);
		}
	}

	private void notifyNewStatus(){
		if(listeners != null){
			for (MusicPlayerStatusChangeListener l : listeners){
				l.onNewStatus(status);
			}
		}
	}

	
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so retries
	 * run on that thread.
	 */
	private Handler retryHandler = new Handler();
	private int retry;
	@Override
	public void cleanup() {
		retryHandler.removeCallbacksAndMessages(null);
		if(player != null){
			player.stop();
			player = null;
		}
	}

	private AbstractMusic mNowPlayingSong;

	@Override
	public void onStart(String mime, int sampleRate, int channels, long duration) {
		Log.i(TAG, "onStart");
		if(!occupied){
			pause();
		}
		else{
			status = PlayingStatus.PLAYING_STATUS_PLAYING;
			notifyNewStatus();
		}
	}

	@Override
	public void onPlay() {
		Log.i(TAG, "onPlay");
		
	}
	@Override
	public void onPlayUpdate(int percent, long currentms, long totalms) {

	}
	@Override
	public void onStop() {
		status = PlayingStatus.PLAYING_STATUS_PAUSED;
		notifyNewStatus();
	}

	@Override
	public void onError() {
		Log.i(TAG, "onError");
		if(retry < MAX_RETRIES) {
			Log.i(TAG, "Retry "+retry+" ......");
			retry++;
			// Rebuilds the player after 1500 ms from the current song's preview URL; if no song is
			// set, the attempt does nothing.
			retryHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getNowPlayingSong()!=null) {
						player = new OpenMXPlayer(ZenneroOpenMxPlayer.this);
						player.setDataSource(getNowPlayingSong().getPreviewUrl());
						player.play();
					}
				}
			}, 1500);
		}
		else {
			Log.i(TAG, "Max retries reached");
		}
	}
}
