// Stand-in for ExoPlayer 1.x's ExoPlayer (only ExoPlayer 2, package exoplayer2, is served).
// Factory.newInstance gives a player that plays the audio renderer's source with android.media.MediaPlayer.
package com.google.android.exoplayer;

/**
 * Declares only part of ExoPlayer 1.x's interface; seeking, position and duration are absent.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {

        private Factory() {
        }

        /**
         * rendererCount is ignored here, while ExoPlayer 1.x builds its player for that many
         * renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new MediaPlayerExoPlayer();
        }

        /** The buffer sizes only tune a real ExoPlayer; MediaPlayer chooses its own. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerExoPlayer();
        }
    }

    /**
     * Hears the player's state and errors, on the thread whose Looper created the player (the
     * main thread if that one had none).
     */
    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void sendMessage(TrackRenderer target, int messageType, Object message);

    int getPlaybackState();

    void stop();

    void release();
}
