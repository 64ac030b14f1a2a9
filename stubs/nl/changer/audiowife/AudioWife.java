// Stand-in for AudioWife (nl.changer.audiowife is not served): one shared android.media.MediaPlayer.
// init() loads a source, play/pause/release drive it; a source that cannot load is logged and plays nothing.
package nl.changer.audiowife;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class AudioWife {

    private static final String TAG = "AudioWife";

    private static AudioWife instance;

    private MediaPlayer player;

    private AudioWife() {
    }

    public static synchronized AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /** Releases any earlier source and prepares this one (blocking, so call it off the main thread). */
    public synchronized AudioWife init(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context and Uri must not be null");
        }
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context, uri);
            mp.prepare();
            player = mp;
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri, e);
            mp.release();
        }
        return this;
    }

    /** No player controls are added: the container and inflater are only accepted. */
    public AudioWife useDefaultUi(ViewGroup playerContainer, LayoutInflater inflater) {
        // AudioWife itself inflates its default player view, with play, pause and seek controls,
        // into the container; this stub only checks the container for null.
        if (playerContainer == null) {
            throw new IllegalArgumentException("Player container cannot be null");
        }
        return this;
    }

    public synchronized void play() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
