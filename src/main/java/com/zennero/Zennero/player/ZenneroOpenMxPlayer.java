/*
 * Wraps OpenMXPlayer to play a song's preview URL, turning its PlayerEvents callbacks into
 * PlayingStatus values pushed to registered listeners. Each play drops any earlier player and
 * pending retry, creates a new OpenMXPlayer with this class as event sink, and reports PREPARING;
 * onStart reports PLAYING, while pause and onStop report PAUSED. On error the current song is
 * replayed after 1500 ms through a Handler, up to MAX_RETRIES times, with the counter reset by
 * play.
 */
package com.zennero.Zennero.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zennero.Zennero.openmxplayer.OpenMXPlayer;
import com.zennero.Zennero.openmxplayer.PlayerEvents;
import com.zennero.Zennero.unit.AbstractMusic;

import java.util.ArrayList;

public class ZenneroOpenMxPlayer  implements MusicPlayer, PlayerEvents {
    private static final String TAG = "ZenneroOpenMxPlayer";
    ArrayList<MusicPlayerStatusChangeListener> listeners = new ArrayList<>();
    OpenMXPlayer player;
    private PlayingStatus status = PlayingStatus.PLAYING_STATUS_IDLE;
    private AbstractMusic mNowPlayingSong;
    private int retry;
    /**
     * Created without a Looper argument, so it posts to the constructing thread's looper;
     * construction on a thread without a Looper throws.
     */
    private Handler retryHandler = new Handler();
    /**
     * Public and static, so changing it alters the retry limit for every instance.
     */
    public static int MAX_RETRIES = 3;

    public ZenneroOpenMxPlayer() {
        init();
    }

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
    public PlayingStatus getPlayingStatus() {
        return null;
    }

    @Override
    public void play(Context context, AbstractMusic song) {
        play(context, song, false);
    }

    @Override
    public void play(Context context, AbstractMusic song, boolean needScSong) {
        // Dropping queued retries first keeps a retry for the previous song from replacing the
        // player created below.
        retryHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player = null;
        }
        player = new OpenMXPlayer(this);
        Log.i(TAG, "onPrepare");
        status = PlayingStatus.PLAYING_STATUS_PREPARING;
        notifyNewStatus();
        retry = 0;
        player.setDataSource(song.getPreviewUrl());
        player.play();
        // The retry runnable reads this song, so it decides what a delayed retry replays.
        mNowPlayingSong = song;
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
        if (player != null) {
            player.pause();
            status = PlayingStatus.PLAYING_STATUS_PAUSED;
            notifyNewStatus();
        }
    }

    @Override
    public void addListener(MusicPlayerStatusChangeListener listener) {
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MusicPlayerStatusChangeListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are called synchronously on the calling thread, in registration order, each
     * receiving the status current at that moment.
     */
    private void notifyNewStatus() {
        if (listeners != null) {
            for (MusicPlayerStatusChangeListener listener : listeners) {
                listener.onNewStatus(status);
            }
        }
    }

    @Override
    public void cleanup() {
        // Cancels any pending retry before dropping the player, so no retry recreates it after
        // cleanup.
        retryHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void onStart(String mimeType, int sampleRateInHz, int channels, long duration) {
        Log.i(TAG, "onStart");
        status = PlayingStatus.PLAYING_STATUS_PLAYING;
        notifyNewStatus();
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
        // A stop from the underlying player is reported as PAUSED, the same status pause sends.
        status = PlayingStatus.PLAYING_STATUS_PAUSED;
        notifyNewStatus();
    }

    @Override
    public void onError() {
        Log.i(TAG, "onError");
        // With MAX_RETRIES at 3, retries are logged as 0, 1 and 2, and a fourth error stops
        // retrying.
        if (retry < MAX_RETRIES) {
            Log.i(TAG, "Retry " + retry + " ......");
            retry++;
            // retry the current song after a short delay
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each retry builds a new OpenMXPlayer rather than restarting the old one;
                    // status is not changed here, so listeners next hear from onStart or onError.
                    if (getNowPlayingSong() != null) {
                        player = new OpenMXPlayer(ZenneroOpenMxPlayer.this);
                        player.setDataSource(getNowPlayingSong().getPreviewUrl());
                        player.play();
                    }
                }
            }, 1500);
        } else {
            Log.i(TAG, "Max retries reached");
        }
    }
}
