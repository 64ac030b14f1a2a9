// Part of the ExoPlayer 1.x stand-in (only ExoPlayer 2 is served): the player behind ExoPlayer.Factory.
// Plays the audio renderer's source with android.media.MediaPlayer and reports states as ExoPlayer 1.x does.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays only the first audio renderer passed to prepare and ignores video and any further
 * renderers, while ExoPlayer 1.x drives all of them on its own playback thread.
 */
final class MediaPlayerExoPlayer implements ExoPlayer {

    private static final String TAG = "ExoPlayer";

    private final Handler eventHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private MediaPlayer mediaPlayer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private float volume = 1f;

    MediaPlayerExoPlayer() {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        MediaCodecAudioTrackRenderer audio = null;
        if (renderers != null) {
            for (TrackRenderer renderer : renderers) {
                if (renderer instanceof MediaCodecAudioTrackRenderer) {
                    audio = (MediaCodecAudioTrackRenderer) renderer;
                    break;
                }
            }
        }
        final MediaPlayer mp;
        synchronized (this) {
            if (released) {
                return;
            }
            releaseMediaPlayer();
            audioRenderer = audio;
            if (audio == null) {
                setState(STATE_ENDED);
                return;
            }
            mp = new MediaPlayer();
            mediaPlayer = mp;
            setState(STATE_PREPARING);
        }
        FrameworkSampleSource source = audio.source;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    onMediaPlayerPrepared(player);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    synchronized (MediaPlayerExoPlayer.this) {
                        if (player == mediaPlayer) {
                            setState(STATE_ENDED);
                        }
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    onMediaPlayerError(player, new ExoPlaybackException(
                            "MediaPlayer error " + what + " (" + extra + ") for " + mediaUri()));
                    return true;
                }
            });
            mp.setDataSource(source.context, source.uri, source.headers);
            mp.prepareAsync();
        } catch (Exception e) {
            onMediaPlayerError(mp, new ExoPlaybackException("Cannot load " + source.uri, e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (this) {
            if (released) {
                return;
            }
            if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                if (state == STATE_READY && mediaPlayer != null) {
                    try {
                        if (playWhenReady) {
                            mediaPlayer.start();
                        } else if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "cannot change play state", e);
                    }
                }
                notifyState(playWhenReady, state);
            }
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public synchronized void sendMessage(TrackRenderer target, int messageType, Object message) {
        // Acts only on a Float volume for the prepared audio renderer and drops every other
        // message, whereas ExoPlayer 1.x hands each message to its target renderer.
        if (target != null && target == audioRenderer
                && messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME && message instanceof Float) {
            volume = (Float) message;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setVolume(volume, volume);
                } catch (IllegalStateException e) {
                    Log.w(TAG, "cannot set volume", e);
                }
            }
        }
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        releaseMediaPlayer();
        audioRenderer = null;
        released = true;
        state = STATE_IDLE;
        eventHandler.removeCallbacksAndMessages(null);
    }

    private synchronized void onMediaPlayerPrepared(MediaPlayer player) {
        if (player != mediaPlayer || released) {
            return;
        }
        try {
            player.setVolume(volume, volume);
            if (playWhenReady) {
                player.start();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "cannot start", e);
        }
        // STATE_BUFFERING is never reported: MediaPlayer's preparation shows as PREPARING, then
        // READY, while ExoPlayer 1.x also reports buffering.
        setState(STATE_READY);
    }

    private void onMediaPlayerError(MediaPlayer player, final ExoPlaybackException error) {
        synchronized (this) {
            if (player != mediaPlayer || released) {
                return;
            }
            Log.w(TAG, error.getMessage(), error.getCause());
            releaseMediaPlayer();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            });
            setState(STATE_IDLE);
        }
    }

    private synchronized String mediaUri() {
        return audioRenderer == null ? "?" : String.valueOf(audioRenderer.source.uri);
    }

    /** Call with the lock held. */
    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState(playWhenReady, newState);
        }
    }

    private void notifyState(final boolean playWhenReady, final int playbackState) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    /** Call with the lock held. */
    private void releaseMediaPlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            mp.release();
        }
    }
}
