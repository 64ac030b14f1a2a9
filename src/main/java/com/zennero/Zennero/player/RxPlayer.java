/*
 * Implements MusicPlayer with empty bodies. getPlayingStatus and getNowPlayingSong return null,
 * isMuted and getNeedScSong return false, and play only forwards to its three-argument form, which
 * does nothing. Callers that compare the status must handle null here.
 */
package com.zennero.Zennero.player;

import android.content.Context;

import com.zennero.Zennero.unit.AbstractMusic;

public class RxPlayer implements MusicPlayer {

    public RxPlayer() {
        init();
    }

    @Override
    public void init() {

    }

    @Override
    public AbstractMusic getNowPlayingSong() {
        return null;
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
    public void play(Context context, AbstractMusic music) {
        // This forwards with needSCMusic false, as the other players do.
        play(context, music, false);
    }

    @Override
    public void play(Context context, AbstractMusic music, boolean needSCMusic) {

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

    }

    @Override
    public void addListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void removeListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void cleanup() {

    }
}
