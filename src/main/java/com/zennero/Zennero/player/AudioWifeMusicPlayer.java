/*
 * Plays a song's preview URL through the shared AudioWife singleton, with each new song loaded on
 * its own looper thread. A call to play for a different song interrupts the previous MusicLoader,
 * which releases AudioWife and quits that thread's looper, and then starts a fresh loader. Asking
 * for the current song again only resumes it, and only when it is paused. The loader sets
 * nowPlayingSong and status only after playback starts, so both fields are written from the loader
 * thread and read from the caller's thread. Listeners and muting are accepted but have no effect.
 */
package com.zennero.Zennero.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.unit.AbstractMusic;

import java.lang.ref.WeakReference;

import nl.changer.audiowife.AudioWife;

public class AudioWifeMusicPlayer implements MusicPlayer {

    private PlayingStatus status = PlayingStatus.PLAYING_STATUS_IDLE;
    /**
     * Set by the loader thread once playback starts, and cleared by cleanup.
     */
    private AbstractMusic nowPlayingSong;
    /**
     * The only live loader, which is replaced on every song change.
     */
    private MusicLoader loader;

    /**
     * A thread with its own Looper that initialises and starts AudioWife for one song, then keeps
     * looping until interrupted.
     */
    class MusicLoader extends Thread {

        /**
         * Held weakly so a waiting thread does not keep the context alive; if it has been
         * collected, nothing plays but the thread still loops.
         */
        private final WeakReference<Context> contextRef;
        private final AbstractMusic song;
        private volatile Looper looper;

        public MusicLoader(Context context, AbstractMusic song) {
            this.contextRef = new WeakReference<Context>(context);
            this.song = song;
        }

        /**
         * Releases the shared player and quits this thread's looper so that Looper.loop returns
         * and the thread ends. If run has not yet prepared its looper, only the release happens.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            with().release();
            if (looper != null) {
                looper.quit();
            }
        }

        @Override
        public void run() {
            // give this thread its own looper
            Looper.prepare();
            // Volatile because interrupt reads it from another thread.
            looper = Looper.myLooper();

            Context context = contextRef.get();

            if (context != null) {

                // This returns before Looper.loop, so a loader for the song already playing simply
                // ends.
                if (nowPlayingSong != null &&
                            (nowPlayingSong == song ||
                                     nowPlayingSong.equals(song))) {
                    return;
                }

                // Releases any earlier playback before AudioWife is initialised again.
                if (status == PlayingStatus.PLAYING_STATUS_PLAYING ||
                            status == PlayingStatus.PLAYING_STATUS_PREPARING ||
                            status == PlayingStatus.PLAYING_STATUS_PAUSED) {
                    with().release();
                }

                // AudioWife needs a default UI host, so an empty ViewGroup that lays out nothing
                // is passed.
                with().init(context, Uri.parse(song.getPreviewUrl()))
                        .useDefaultUi(new ViewGroup(context) {
                            @Override
                            protected void onLayout(boolean changed, int l, int t, int r, int b) {

                            }
                        }, LayoutInflater.from(context));

                with().play();

                nowPlayingSong = song;
                status = PlayingStatus.PLAYING_STATUS_PLAYING;
            }

            Looper.loop();
        }
    }

    public AudioWifeMusicPlayer() {
        init();
    }

    @Override
    public void init() {
        status = PlayingStatus.PLAYING_STATUS_IDLE;
    }

    @Override
    public AbstractMusic getNowPlayingSong() {
        return nowPlayingSong;
    }

    @Override
    public boolean getNeedScSong() {
        return false;
    }

    @Override
    public PlayingStatus getPlayingStatus() {
        return status;
    }

    @Override
    public void play(Context context, AbstractMusic song) {
        play(context, song, false);
    }

    /**
     * For example, with song A playing, play(A) does nothing, play(A) after pause resumes, and
     * play(B) interrupts A's loader and starts a new one. scNeed is ignored.
     */
    @Override
    public void play(Context context, AbstractMusic song, boolean scNeed) {
        // Start the loader thread

        Slog.wtf(getClass(), song.getPreviewUrl());

        // Asking for the current song again only resumes it if paused. Any other song interrupts
        // the previous loader first.
        if (nowPlayingSong == null || (nowPlayingSong != song && !nowPlayingSong.equals(song))) {
            if (loader != null) {
                loader.interrupt();
                loader = null;
            }

            loader = new MusicLoader(context, song);
            loader.start();
        } else if (status == PlayingStatus.PLAYING_STATUS_PAUSED) {
            status = PlayingStatus.PLAYING_STATUS_PLAYING;
            with().play();
        }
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

    /**
     * Marks the player as paused even when nothing is playing.
     */
    @Override
    public void pause() {
        status = PlayingStatus.PLAYING_STATUS_PAUSED;
        with().pause();
    }

    @Override
    public void addListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void removeListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void cleanup() {
        // Resetting nowPlayingSong makes the next play start a loader even for the same song.
        status = PlayingStatus.PLAYING_STATUS_IDLE;
        nowPlayingSong = null;
        with().release();
    }

    /**
     * Every loader and method here works on the same AudioWife singleton.
     */
    private AudioWife with() {
        return AudioWife.getInstance();
    }
}
