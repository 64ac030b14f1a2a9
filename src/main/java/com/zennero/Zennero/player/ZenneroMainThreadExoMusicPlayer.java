/*
 * Plays a song's preview through a single-renderer ExoPlayer, either streaming the preview URL
 * directly or, for the iTunes music type while BYPASS_ITUNES is set, downloading it first and
 * playing the local file from MySubscriber.onNext. Every play call stops, releases and recreates
 * the player, and cancels any download subscription still running so an older request's file
 * cannot start after a newer one. Mute state lives in isMuted and is re-applied to each new audio
 * renderer. pause either cancels a pending download or tears the player down.
 */
package com.zennero.Zennero.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.observables.DownloadFileObservable;
import com.zennero.Zennero.unit.AbstractMusic;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ZenneroMainThreadExoMusicPlayer implements MusicPlayer, ExoPlayer.Listener {
    private ExoPlayer player;
    private RendererBuilderCallback callback;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private int state;
    private boolean isMuted;
    private Observable<File> pendingObservable;
    private WeakReference<Context> pendingContext;
    private ThreadPoolExecutor executor;
    private Thread curThread, nextThread;
    private Subscription currentSubscription;
    /**
     * Static, so it is shared by every instance; while true, songs of the iTunes type take the
     * download path in play instead of streaming.
     */
    public static boolean BYPASS_ITUNES = true;

    public Subscription getCurrentSubscription() {
        return currentSubscription;
    }

    /**
     * Acts only when a player exists; after release the old instance cannot be reused, so init
     * supplies a fresh one with this class registered as listener.
     */
    private void reset() {
        if (player != null) {
            player.stop();
            player.release();
            init();
        }
    }

    public ZenneroMainThreadExoMusicPlayer() {
        init();
    }

    @Override
    public void init() {
        // Arguments are the renderer count (one, audio only), the minimum buffer in milliseconds
        // before playback starts, and the minimum rebuffer in milliseconds after a stall.
        player = ExoPlayer.Factory.newInstance(1, 1000, 5000);
        player.addListener(this);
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
    public void play(Context context, AbstractMusic song) {
        play(context, song, false);
    }

    @Override
    public void play(final Context context, final AbstractMusic song, boolean needScSong) {
        // Each play starts from a freshly created player, whatever the previous one was doing.
        if (player != null) {
            player.stop();
            player.release();
            init();
        }

        if (BYPASS_ITUNES && song.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_ITUNES) {
            if (currentSubscription != null && !currentSubscription.isUnsubscribed()) {
                Slog.wtf(getClass(), "Cancel previous download observable");
                currentSubscription.unsubscribe();
            }
            // iTunes previews are downloaded to a local file first, then played from disk
            currentSubscription = DownloadFileObservable.create(song.getPreviewUrl(), "audio.mp3").subscribe(new MySubscriber(context));
        } else {
            if (currentSubscription != null && !currentSubscription.isUnsubscribed()) {
                currentSubscription.unsubscribe();
            }
            callback = new RendererBuilderCallback();
            Uri uri = Uri.parse(song.getPreviewUrl());
            // The header map is sent with the request; the final 1 matches the single renderer
            // that will read this source.
            FrameworkSampleSource sampleSource = new FrameworkSampleSource(context, uri, getDefaultHeaders(), 1);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
            if (player != null) {
                player.prepare(audioRenderer);
                player.setPlayWhenReady(true);
                player.addListener(this);
                if (isMuted) {
                    // Message type 1 with 0f sets this renderer's volume to zero, so a muted state
                    // survives switching songs.
                    player.sendMessage(audioRenderer, 1, 0f);
                }
            }
        }
    }

    /**
     * Subscribes the stored observable with a subscriber bound to the stored context, then clears
     * it so the pending download is started at most once.
     */
    private void onPostExecute() {
        if (pendingObservable != null) {
            pendingObservable.subscribe(new MySubscriber(pendingContext.get()));
            pendingObservable = null;
        }
    }

    /** Renderer building **/
    public final class RendererBuilderCallback {
        /**
         * Forwards the built renderers to the outer player along with this callback instance, so
         * the outer class can tell whether this build is still current.
         */
        public void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
            // Renderers have been built.
            ZenneroMainThreadExoMusicPlayer.this.onRenderers(this, videoRenderer, audioRenderer);
        }

        public void onRenderersError(Exception e) {}
    }

    private void onRenderers(RendererBuilderCallback callback, MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
        // play and onNext replace callback on every request, so a build from an older request
        // fails this identity check and is dropped; clearing the field makes the accepted callback
        // one-shot. Only the audio renderer is prepared.
        if (this.callback != callback) {
            return;
        }
        this.callback = null;
        player.prepare(audioRenderer);
        player.setPlayWhenReady(true);
    }

    public static interface RendererBuilder {
        public void buildRenderers(RendererBuilderCallback callback);
    }

    @Override
    public void mute() {
        // Targets the current audioRenderer only; the flag lets the next play or downloaded file
        // re-apply silence to its new renderer.
        player.sendMessage(audioRenderer, 1, 0f);
        isMuted = true;
    }

    @Override
    public void unmute() {
        player.sendMessage(audioRenderer, 1, 1f);
        isMuted = false;
    }

    @Override
    public boolean isMuted() {
        return isMuted;
    }

    @Override
    public void pause() {
        // With a download in flight, pausing just cancels it; otherwise the player is stopped and
        // replaced, so a later play starts from the beginning rather than resuming.
        if (currentSubscription != null && !currentSubscription.isUnsubscribed()) {
            currentSubscription.unsubscribe();
            currentSubscription = null;
        } else {
            reset();
        }
    }

    @Override
    public void addListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void removeListener(MusicPlayerStatusChangeListener listener) {

    }

    @Override
    public void cleanup() {
        reset();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Keeps the latest ExoPlayer playback state constant as reported by the listener callback.
        state = playbackState;
    }


    @Override
    public void onPlayerError(ExoPlaybackException exception) {

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * Builds a new map on each call, so each sample source gets its own copy.
     */
    private static HashMap<String, String> getDefaultHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "AppleCoreMedia/1.0.0.10A403 (iPhone; U; CPU OS 6_0 like Mac OS X; en_us)");
        return headers;
    }

    /**
     * Holds the Context passed to play so the downloaded file's sample source can be built once
     * the download delivers it.
     */
    class MySubscriber extends Subscriber<File> {
        Context context;

        MySubscriber(Context context) {
            this.context = context;
        }

        @Override
        public void onCompleted() {
            // Clearing currentSubscription after the download ends means a later pause falls
            // through to reset instead of trying to cancel a finished download.
            currentSubscription = null;
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            currentSubscription = null;
            unsubscribe();
        }

        @Override
        public void onNext(File file) {
            // The renderer is built before reset replaces the player, then prepared on the new
            // instance; e.g. a file arriving while a stream plays stops that stream, releases it
            // and starts the file with mute re-applied.
            callback = new RendererBuilderCallback();
            Uri uri = Uri.fromFile(file);
            FrameworkSampleSource sampleSource = new FrameworkSampleSource(context, uri, getDefaultHeaders(), 1);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
            if (player != null) {
                ZenneroMainThreadExoMusicPlayer.this.reset();
            }
            if (player != null) {
                player.prepare(audioRenderer);
                player.setPlayWhenReady(true);
                player.addListener(ZenneroMainThreadExoMusicPlayer.this);
                if (isMuted) {
                    player.sendMessage(audioRenderer, 1, 0f);
                }
            }
        }
    }
}
