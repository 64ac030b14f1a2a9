/*
 * Drives an ExoPlayer audio player on a dedicated HandlerThread. init starts the thread, builds a
 * Handler on its looper, and posts creation of the player. play, pause and volume changes are
 * posted as runnables to that thread. The ExoPlayer listener maps playback states onto
 * PlayingStatus and forwards each change to the registered status listeners. status,
 * nowPlayingSong and mPlayer are shared between caller threads and the worker. After cleanup quits
 * the worker, the next posted call runs init again.
 */
package com.zennero.Zennero.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.unit.AbstractMusic;

import java.util.ArrayList;
import java.util.HashMap;

public class ZenneroExoMusicPlayer implements MusicPlayer {
    /**
     * A HandlerThread whose Handler only exists once waitUntilReady has run.
     */
    private class MusicTaskThread extends HandlerThread {

        private Handler myHandler;

        public MusicTaskThread(String name) {
            super(name);
        }

        public MusicTaskThread(String name, int priority) {
            super(name, priority);
        }

        /**
         * HandlerThread.getLooper blocks until the thread has prepared its looper, so myHandler
         * can be used as soon as this returns; it must follow start().
         */
        synchronized public void waitUntilReady() {
            myHandler = new Handler (getLooper(), messageHandlerCallback);
        }

        /**
         * Returning false leaves messages to the Handler; posted runnables bypass this callback
         * entirely.
         */
        private Handler.Callback messageHandlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Slog.i(MusicTaskThread.class, "callback message", msg);

                return false;
            }
        };
    }

    private ExoPlayer mPlayer;
    /**
     * Maps the raw playback state: 4 gives PLAYING when playWhenReady is true and PAUSED
     * otherwise, 2 or 3 gives PREPARING, and anything else gives IDLE. For example, state 4 with
     * playWhenReady false reports PAUSED.
     */
    private ExoPlayer.Listener listener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Slog.i(ZenneroExoMusicPlayer.class, "player state changed", playbackState);
            if (playbackState == 4) {
                if (playWhenReady) {
                    status = PlayingStatus.PLAYING_STATUS_PLAYING;
                } else {
                    status = PlayingStatus.PLAYING_STATUS_PAUSED;
                }
            } else if (playbackState == 2 || playbackState == 3) {
                status = PlayingStatus.PLAYING_STATUS_PREPARING;
            } else {
                status = PlayingStatus.PLAYING_STATUS_IDLE;
            }
            notifyNewStatus();
        }

        @Override
        public void onPlayWhenReadyCommitted() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Slog.i(ZenneroExoMusicPlayer.class, "error encounter for player");
            Slog.w(ZenneroExoMusicPlayer.class, error.getMessage());
        }
    };
    /**
     * Created in myPreparePlayer on the worker thread; until then addListener drops its argument.
     */
    private ArrayList<MusicPlayerStatusChangeListener> listeners;
    private MusicTaskThread myWorker;

    private AbstractMusic nowPlayingSong = null;

    /**
     * getNeedScSong reports this field, and play does not change it.
     */
    private boolean needScSong = false;
    private PlayingStatus status = PlayingStatus.PLAYING_STATUS_IDLE;
    private boolean muted = false;


    public ZenneroExoMusicPlayer() {
        init();
    }

    @Override
    public void init() {
        Slog.i(ZenneroExoMusicPlayer.class, "Creating new thread");
        myWorker = new MusicTaskThread(getClass().getSimpleName());
        myWorker.start();
        Slog.i(ZenneroExoMusicPlayer.class, "Waiting new thread to be ready");
        myWorker.waitUntilReady();
        Slog.i(ZenneroExoMusicPlayer.class, "Done waiting thread");
        // Creating the player on the worker keeps it on the same thread that runs the posted play
        // and pause tasks.
        myWorker.myHandler.post(new Runnable() {
            @Override
            public void run() {
                myPreparePlayer();
            }
        });
    }

    @Override
    public AbstractMusic getNowPlayingSong() {
        return nowPlayingSong;
    }

    @Override
    public boolean getNeedScSong() {
        return needScSong;
    }

    @Override
    public PlayingStatus getPlayingStatus() {
        return status;
    }

    /**
     * After cleanup has cleared myWorker, init restarts the thread and posts player creation
     * before r, so r finds a prepared player.
     */
    private void runOnSeparateThread(Runnable r) {
        if (myWorker == null || myWorker.myHandler == null) {
            init();
        }
        if (myWorker == null || myWorker.myHandler == null) {
            Slog.wtf(ZenneroExoMusicPlayer.class, "Called runOnSeparateThread when myWorker || myHandler is not ready");
        } else {
            myWorker.myHandler.post(r);
        }
    }

    @Override
    public void play(final Context context, final AbstractMusic music) {
        play (context, music, false);
    }

    @Override
    public void play(final Context context, final AbstractMusic music, boolean needSCMusic) {
        runOnSeparateThread(new Runnable() {
            @Override
            public void run() {
                // An active track is stopped before the new one is prepared.
                if (mPlayer == null) {
                    myPreparePlayer();
                } else {
                    if (status == PlayingStatus.PLAYING_STATUS_PLAYING || status == PlayingStatus.PLAYING_STATUS_PREPARING) {
                        mPlayer.stop();
                    }

                }
                // A null song or URL stops here, after any earlier track has been stopped, and
                // leaves nowPlayingSong unchanged.
                if (music == null || music.getPreviewUrl() == null) return;
                nowPlayingSong = music;
                Uri uri = Uri.parse(music.getPreviewUrl());
                // PREPARING is set directly, ahead of the listener reporting the player's own
                // states.
                status = PlayingStatus.PLAYING_STATUS_PREPARING;
                Slog.i(ZenneroExoMusicPlayer.class, "Preparing to play music on uri:", uri);
                // Media requests carry the headers from getDefaultHeaders.
                FrameworkSampleSource sampleSource = new FrameworkSampleSource(context, uri, getDefaultHeaders(), 2);
                MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
                Slog.i(ZenneroExoMusicPlayer.class, "Current music player status",
                              mPlayer.getPlaybackState());
                mPlayer.prepare(audioRenderer);
                // Playback starts once the player is ready, and the listener then reports PLAYING.
                mPlayer.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void pause() {
        // The status is read on the caller's thread and the stop runs on the worker; IDLE or
        // PAUSED does nothing.
        if (status == PlayingStatus.PLAYING_STATUS_PLAYING || status == PlayingStatus.PLAYING_STATUS_PREPARING) {
            runOnSeparateThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null) mPlayer.stop();
                }
            });
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void mute() {
        changeVolumeState(false);
    }

    @Override
    public void unmute() {
        changeVolumeState(true);
    }

    private void changeVolumeState(final boolean open) {
        runOnSeparateThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The listener is removed before release, so the stop is not reported to status listeners.
     * Clearing myWorker makes the next runOnSeparateThread call start a new worker.
     */
    @Override
    public void cleanup() {
        Slog.i(ZenneroExoMusicPlayer.class, "cleaning up myself");
        if (mPlayer != null) {
            mPlayer.stop();
            if (listener != null) mPlayer.removeListener(listener);
            mPlayer.release();
            mPlayer = null;
        }
        if (listeners != null) listeners.clear();
        if (myWorker != null) {
            try {
                myWorker.quit();
                myWorker = null;
            } catch (Exception ex) {
                Slog.exception(ex);
            }
        }
    }

    /**
     * Safe to repeat: the list and the player are each created only once.
     */
    private void myPreparePlayer() {
        if (listeners == null) listeners = new ArrayList<>();
        if (mPlayer == null) {
            // One renderer slot, matching the single audio renderer passed to prepare.
            mPlayer = ExoPlayer.Factory.newInstance(1);
            mPlayer.addListener(listener);
            muted = false;
        }
    }

    /**
     * Builds a fresh map on every call, holding a fixed User-Agent.
     */
    private static HashMap<String, String> getDefaultHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "AppleCoreMedia/1.0.0.10A403 (iPhone; U; CPU OS 6_0 like Mac OS X; en_us)");
        return headers;
    }

    /**
     * Duplicates are detected with equals through indexOf; null is ignored.
     */
    @Override
    public void addListener(MusicPlayerStatusChangeListener listener) {
        if (listener != null &&
                    listeners != null &&
                    listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MusicPlayerStatusChangeListener listener) {
        if (listener != null &&
                    listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs on whichever thread ExoPlayer uses to call its listener, and skips null entries.
     */
    private void notifyNewStatus() {
        Slog.i(ZenneroStackMusicPlayer.class, "Notify new playing status", status);

        for (MusicPlayerStatusChangeListener listener : listeners) {
            if (listener != null) listener.onNewStatus(status);
        }
    }
}
