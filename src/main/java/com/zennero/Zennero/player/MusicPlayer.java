/*
 * Declares the player contract: lifecycle calls, play and pause, mute, and status listeners
 * reporting a four-state PlayingStatus.
 */
package com.zennero.Zennero.player;

import android.content.Context;

import com.zennero.Zennero.unit.AbstractMusic;

public interface MusicPlayer {
    public enum PlayingStatus {
        PLAYING_STATUS_IDLE,
        PLAYING_STATUS_PREPARING,
        PLAYING_STATUS_PLAYING,
        PLAYING_STATUS_PAUSED,
    }

    public interface MusicPlayerStatusChangeListener {
        public void onNewStatus(PlayingStatus status);
    }

    void init();

    AbstractMusic getNowPlayingSong();

    boolean getNeedScSong();

    PlayingStatus getPlayingStatus();

    /**
     * Each implementation shown forwards this form to the three-argument play with false.
     */
    @Deprecated
    void play(Context context, AbstractMusic music);

    void play(Context context, AbstractMusic music, boolean needSCMusic);

    void mute();

    void unmute();

    boolean isMuted();

    void pause();

    void addListener(MusicPlayerStatusChangeListener listener);

    void removeListener(MusicPlayerStatusChangeListener listener);

    void cleanup();
}
