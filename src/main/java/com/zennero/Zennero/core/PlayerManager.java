/*
 * Streams one song preview at a time through MediaPlayer, tracks a playback state and notifies
 * registered callbacks. play resumes a paused copy of the same song from its saved position, or
 * resets the player and prepares the new URL asynchronously. onPrepared then starts it; for
 * SoundCloud clips it first seeks to the clip start and polls to pause at the clip end.
 * onCompletion resets the player and clears the now-playing fields. state, init and the
 * now-playing track, beat and URL are static, so all instances share them.
 */
package com.zennero.Zennero.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.SoundCloudMusic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class PlayerManager implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener
{
	/**
	 * Queue whose head is the now-playing song; songs live in the inner list, not in the ArrayList
	 * this class extends.
	 */
	@Deprecated
	public class PlayList extends ArrayList<String>
	{
		private static final long serialVersionUID = -3916006514277008323L;
		private ArrayList<AbstractMusic> list = new ArrayList<AbstractMusic>();

		public void readFromSongList(ArrayList<AbstractMusic> in)
		{
			for (AbstractMusic s : in)
			{
				list.add(s);
			}
		}

		public void insert(AbstractMusic s)
		{
			list.add(0, s);
		}

		public AbstractMusic getNowPlaying()
		{
			if (!list.isEmpty())
			{
				return list.get(0);
			}
			return null;
		}

		public AbstractMusic next()
		{
			// The list must not be empty, because remove(0) on an empty ArrayList throws
			// IndexOutOfBoundsException. After removal the new head is returned, or null when none
			// is left.
			list.remove(0);
			if (!list.isEmpty())
			{
				return list.get(0);
			}
			return null;
		}

	}

	private ExoPlayer mPlayer;
	private MediaPlayer player;
	private PlayList playlist = new PlayList();
	/**
	 * -1 means no track; it is set back to -1 when a song completes.
	 */
	private static int now_playing_track = -1;
	private static Beat now_playing_beat;
	private static String now_playing_url;
	/**
	 * True until the first play, so the first call skips the resume check and always loads.
	 */
	private static boolean init = true;
	private AbstractMusic now_playing_song = null;
	private AbstractMusic previous_playing_song = null;
	private CountDownTimer timer = null;
	/**
	 * Position in milliseconds, saved by pause and used by play to resume.
	 */
	private int position = 0;
	private static STATE state;
	private Context context;
	/**
	 * Set when pause finds nothing playing, such as while a preparation is still running. The next
	 * onPrepared then skips starting and clears the flag.
	 */
	private boolean flag_cancel = false;

	private ArrayList<OnPlayerCallback> listeners = new ArrayList<OnPlayerCallback>();

	public enum STATE
	{
		IDLE, PLAYING, PAUSED, STOPED
	};

	public PlayerManager(Context context, MediaPlayer player)
	{
		this.context = context;
		this.player = player;
		state = STATE.IDLE;

	}

	@Deprecated
	public void init(Context context)
	{
	}

	public void play(Context context, AbstractMusic song)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException
	{
		flag_cancel = false;
		if (!init)
		{
			switch (state)
			{
			case PAUSED:
				// Resumes only when the paused song equals the requested one; any other song falls
				// through to a full reload.
				if (now_playing_song.equals(song))
				{
					player.seekTo(position);
					player.start();
					state = STATE.PLAYING;
					broadcastPlayToGlobal(context, song);
					notifyPlay();
					return;
				}
				break;
			default:
				break;
			}
		}
		init = false;
		player.reset();
		// load new one
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);

		// Marked as playing before preparation ends. MediaPlayer.isPlaying is false in that
		// window, so a pause during preparation takes the not-playing branch and cancels the
		// start.
		state = STATE.PLAYING;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent",
				"AppleCoreMedia/1.0.0.9B206 (iPad; U; CPU OS 5_1_1 like Mac OS X; en_us))");
		Uri uri = Uri.parse(song.getPreviewUrl());
		player.setDataSource(context, uri, headers);
		player.prepareAsync();
		this.context = context;

		now_playing_track = song.getSongId();
		now_playing_url = song.getPreviewUrl();
		previous_playing_song = now_playing_song;
		now_playing_song = song;
		// //////////////////////////////////////////////////
		if (mPlayer == null)
		{
			mPlayer = ExoPlayer.Factory.newInstance(1);
		}
		else
		{
			// The previous ExoPlayer is released before it is replaced. The factory argument is
			// the renderer count, matching the single audio renderer attached below.
			mPlayer.release();
			mPlayer = null;
			mPlayer = ExoPlayer.Factory.newInstance(1);
		}
		FrameworkSampleSource sampleSource = new FrameworkSampleSource(context,
				uri, headers, 2);
		MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
				sampleSource);
		mPlayer.prepare(audioRenderer);
		mPlayer.setPlayWhenReady(false);
		// //////////////////////////////////////////////
		notifyPlay();

	}

	public void pause()
	{
		// If the player is playing, the position is saved and the song is kept for resuming.
		// Otherwise the song is forgotten, the state becomes IDLE and any pending start is
		// cancelled. Either way the clip timer stops and callbacks get onPause.
		if (player != null)
		{
			if (player.isPlaying())
			{
				player.pause();
				position = player.getCurrentPosition();
				state = STATE.PAUSED;
			}
			else
			{
				flag_cancel = true;
				now_playing_song = null;
				state = STATE.IDLE;
			}
		}
		else
		{
			flag_cancel = true;
			now_playing_song = null;
			state = STATE.IDLE;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		notifyPause();
	}

	public boolean isPlaying()
	{
		return player.isPlaying();
	}

	@Deprecated
	private void broadcastPlayToGlobal(Context context, Beat beat)
	{
		Intent intent = new Intent();
		intent.setAction("com.roytang.zennero.playerbroadcast.PLAY");
		intent.putExtra("song_id", beat.getBeatMusic().getSongId());
		intent.putExtra("artist", beat.getBeatMusic().getArtistName());
		intent.putExtra("trackname", beat.getBeatMusic().getTrackName());
		intent.putExtra("artWork100Url", beat.getBeatMusic().getArtworkUrl100());
		context.sendBroadcast(intent);
	}

	private void broadcastPlayToGlobal(Context context, AbstractMusic song)
	{
		Intent intent = new Intent();
		intent.setAction("com.roytang.zennero.playerbroadcast.PLAY");
		intent.putExtra("song_id", song.getSongId());
		intent.putExtra("artist", song.getArtistName());
		intent.putExtra("trackname", song.getTrackName());
		intent.putExtra("artWork100Url", song.getArtworkUrl100());
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the shared static state. Switching on it throws NullPointerException until a
	 * PlayerManager has been constructed and has set it.
	 */
	public static boolean isPaused()
	{
		switch (state)
		{
		case PAUSED:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (!flag_cancel)
		{
			// For a SoundCloud clip, playback starts at the clip start. A timer then checks every
			// 500 ms for up to 60 s and pauses once the position reaches the clip end. For
			// example, start 30000 and end 45000 seek to 30000 and pause at the first tick that
			// reads 45000 or more. A position of 0 is ignored.
			if (now_playing_song.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD)
			{
				if (now_playing_song instanceof SoundCloudMusic)
				{
					SoundCloudMusic scSong = (SoundCloudMusic) now_playing_song;
					mp.seekTo(scSong.getDurationStart());
					final int durationEnd = scSong.getDurationEnd();
					// poll the position and pause once the clip end is reached
					timer = new CountDownTimer(60000, 500)
					{
						public void onTick(long millisUntilFinished)
						{
							if (player != null)
							{
								if (state == STATE.PLAYING)
								{
									final int currentPosition = player.getCurrentPosition();
									if (currentPosition > 0)
									{
										if (currentPosition >= durationEnd)
										{
											pause();
										}

									}
								}
							}

						}

						public void onFinish()
						{

						}
					}.start();
				}
			}
			mp.start();
			state = STATE.PLAYING;
		}
		else
		{
			// A cancelled preparation does not start; clearing the flag lets the next prepared
			// song play.
			flag_cancel = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Clears the static now-playing fields, then informs listeners through a PAUSE broadcast
		// and onStop.
		mp.stop();
		mp.reset();
		now_playing_track = -1;
		now_playing_beat = null;
		now_playing_url = null;

		Intent intent = new Intent();
		intent.setAction("com.roytang.zennero.playerbroadcast.PAUSE");
		context.sendBroadcast(intent);
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		notifyStop();
	}

	@Deprecated
	public static int getNowPlayingTrack()
	{
		return now_playing_track;
	}

	@Deprecated
	public static Beat getNowPlayingBeat()
	{
		return now_playing_beat;
	}

	@Deprecated
	public static String getNowPlayingUrl()
	{
		return now_playing_url;
	}

	public AbstractMusic getNowPlayingSong()
	{
		return now_playing_song;
	}

	public int registerOnPlayerCallback(OnPlayerCallback callback)
	{
		if (listeners != null)
		{
			listeners.add(callback);
		}
		return listeners.size() - 1;
	}

	public void unregisterOnPlayerCallback(int id)
	{
		if (id < listeners.size())
		{
			// Sets the slot to null instead of removing it, so ids held by other callers keep
			// pointing at their own callbacks; the notify methods skip null slots. Ids at or
			// beyond the list size are ignored.
			listeners.set(id, null);
		}
	}

	private void notifyPlay()
	{
		for (OnPlayerCallback callback : listeners)
		{
			if (callback != null)
			{
				callback.onPlay();
			}
		}
	}

	private void notifyPause()
	{
		for (OnPlayerCallback callback : listeners)
		{
			if (callback != null)
			{
				callback.onPause();
			}
		}
	}

	private void notifyStop()
	{
		for (OnPlayerCallback callback : listeners)
		{
			if (callback != null)
			{
				callback.onStop();
			}
		}
	}

	public interface OnPlayerCallback
	{
		public void onPlay();

		public void onPause();

		public void onStop();
	}

	public STATE getState()
	{
		return state;
	}

}
