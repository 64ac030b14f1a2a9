/*
 * Plays a song's preview URL through one Android MediaPlayer. Play, pause and volume requests are
 * posted to a private HandlerThread, so they run one at a time and off the caller's thread. play
 * sets the data source and prepares on that worker. The prepared listener then starts playback or,
 * for SoundCloud songs, seeks to the segment start; the seek-complete listener starts playback and
 * arms a timer that pauses at the segment end. Status, current song and resume position are shared
 * fields written by worker tasks and player callbacks, and each status change is delivered to
 * listeners on the main thread.
 */
package com.zennero.Zennero.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.SoundCloudMusic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A player implementation that implements our own stack
 */
public class ZenneroStackMusicPlayer implements MusicPlayer {

    /**
     * The currently playing song
     */
    private AbstractMusic nowPlayingSong = null;

    /**
     * Flag passed along with the currently playing song
     */
    private boolean needScSong = false;

    /**
     * The status of the player
     */
    private PlayingStatus status = PlayingStatus.PLAYING_STATUS_IDLE;

    /**
     * The media player playing the music
     */
    private MediaPlayer player;

    /**
     * Worker thread on which all player tasks are run
     */
    private class MusicTaskThread extends HandlerThread {
        public MusicTaskThread(String name) {
            super(name);
        }

        public MusicTaskThread(String name, int priority) {
            super(name, priority);
        }

        /**
         * Stays null until waitUntilReady runs; runOnSeparateThread treats a null handler as a
         * worker that is not usable.
         */
        private Handler myHandler;
        /**
         * Runnables posted through the handler bypass this callback, so it only sees plain
         * messages; returning false leaves those to the handler's own handleMessage.
         */
        private Handler.Callback messageHandlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Slog.i(MusicTaskThread.class, "callback message", msg);
                return false;
            }
        };

        /**
         * getLooper blocks until the started thread has created its looper, so this must follow
         * start(); the null check makes repeated calls reuse the same handler.
         */
        public synchronized void waitUntilReady() {
            if (myHandler == null) {
                myHandler = new Handler(getLooper(), messageHandlerCallback);
            }
        }
    }

    private MusicTaskThread myWorker;

    private ArrayList<MusicPlayerStatusChangeListener> listeners = new ArrayList<MusicPlayerStatusChangeListener>();

    /**
     * A missing handler or a dead thread, such as one quit by cleanup, triggers init, which queues
     * preparePlayer ahead of r, so r finds a player already built.
     */
    private void runOnSeparateThread(Runnable r) {
        if (myWorker == null || myWorker.myHandler == null || !myWorker.isAlive()) {
            init();
        }
        if (myWorker != null && myWorker.myHandler != null) {
            myWorker.myHandler.post(r);
        } else {
            Slog.wtf(ZenneroStackMusicPlayer.class, "Called runOnSeparateThread when myWorker || myHandler is not ready");
        }
    }


    /**
     * Indicate whether this player is currently muted or not
     */
    private boolean muted = false;


    /**
     * Using getters & setters pattern for synchronized calls
     */
    private MediaPlayer getPlayer() {
        // Returns null between cleanup or a failed reset and the next preparePlayer, so callers on
        // the worker check or catch for that.
        synchronized (this) {
            synchronized (this) {
                return player;
            }
        }
    }

    private void setPlayer(MediaPlayer p) {
        synchronized (this) {
            synchronized (this) {
                player = p;
            }
        }
    }

    /**
     * Constructor
     */
    public ZenneroStackMusicPlayer() {
        // The worker thread starts immediately, so each instance holds a live thread until cleanup
        // quits it.
        init();
    }

    /**
     * Starts the worker thread and prepares the player on it
     */
    public void init() {
        Slog.i(ZenneroStackMusicPlayer.class, "Creating new thread");
        // Calls start, then waitUntilReady, then post in that order; posting before waitUntilReady
        // would find myHandler still null.
        myWorker = new MusicTaskThread(getClass().getSimpleName());
        myWorker.start();
        Slog.i(ZenneroStackMusicPlayer.class, "Waiting new thread to be ready");
        myWorker.waitUntilReady();
        Slog.i(ZenneroStackMusicPlayer.class, "Done waiting thread");
        myWorker.myHandler.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer();
            }
        });
    }

    /**
     * Creates a muted media player if there is none yet
     */
    public void preparePlayer() {
        if (listeners == null) {
            listeners = new ArrayList<MusicPlayerStatusChangeListener>();
        }

        // Only builds a player when none exists, so repeated calls keep the current player and its
        // state.
        if (getPlayer() == null) {
            // -1 marks that no pause position has been saved for the new player.
            position = -1;
            setPlayer(new MediaPlayer());
            getPlayer().setOnPreparedListener(onPreparedListener);
            getPlayer().setOnSeekCompleteListener(onSeekCompleteListener);
            getPlayer().setOnErrorListener(onErrorListener);
            getPlayer().setOnCompletionListener(onCompletionListener);
            // A fresh player starts silent and is flagged muted, so sound is heard only after
            // unmute.
            getPlayer().setVolume(0f, 0f);
            setMuted(true);
            status = PlayingStatus.PLAYING_STATUS_IDLE;
        }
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

    @Override
    public void play(final Context context, final AbstractMusic song) {
        // Delegates with scNeed false, so needScSong ends up false for songs started this way.
        play(context, song, false);
    }

    /**
     * The position to resume playback from
     */
    private int position = -1;

    @Override
    public void play(final Context c, final AbstractMusic song, final boolean scNeed) {
        // The whole decision runs later on the worker; the caller returns at once and may still
        // read the old status.
        runOnSeparateThread(new Runnable() {
            @Override
            public void run() {
                // The song is paused. Resume it
                if (status == PlayingStatus.PLAYING_STATUS_PAUSED && song != null && song.equals(nowPlayingSong)) {
                    Slog.i(ZenneroStackMusicPlayer.class, "Try continuing a paused resources");
                    // Resume path: status goes to PREPARING and the player seeks to the saved
                    // position; onSeekComplete then starts playback and reports PLAYING.
                    status = PlayingStatus.PLAYING_STATUS_PREPARING;
                    getPlayer().seekTo(position);
                    notifyNewStatus();
                } else {
                    // Is that song in current status? Do we have anything to do here?
                    if (song != null && song.equals(nowPlayingSong)) {
                        // Same song in any state other than paused: nothing is changed and
                        // listeners are not notified.
                        Slog.i(ZenneroStackMusicPlayer.class, "Want to play the same time while it is already in state", status);
                    } else {
                        // Stop and reset are tried separately, so a stop that throws in the
                        // player's current state still lets reset run and free the player for a
                        // new data source.
                        if (status != PlayingStatus.PLAYING_STATUS_IDLE) {
                            try {
                                getPlayer().stop();
                            } catch (IllegalStateException e) {
                                Slog.exception(e);
                            }

                            try {
                                getPlayer().reset();
                            } catch (IllegalStateException e) {
                                Slog.exception(e);

                                // preparePlayer builds a muted replacement, so the earlier mute
                                // state is read first and reapplied; changeVolumeState queues that
                                // restore as a later worker task, after this one ends.
                                Slog.w(ZenneroStackMusicPlayer.class, "Have to manually release the player as it cannot be reset");
                                try {
                                    // One last time attempt
                                    getPlayer().release();
                                } catch (IllegalStateException e1) {
                                    Slog.exception(e1);
                                } finally {
                                    setPlayer(null);
                                    boolean muteState = isMuted();
                                    preparePlayer();

                                    // Restore muteState
                                    changeVolumeState(!muteState);
                                }
                            }
                        }

                        // Cancelling the previous segment timer keeps it from pausing the new
                        // song.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        // Set without notifying; listeners next hear PREPARING, or nothing if the
                        // song has no preview URL.
                        status = PlayingStatus.PLAYING_STATUS_IDLE;

                        if (song != null && song.getPreviewUrl() != null) {
                            Uri uri;
                            try {
                                // A null player makes this throw, and the task ends with status
                                // IDLE and no notification.
                                getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
                            } catch (NullPointerException e) {
                                Slog.exception(e);
                                return;
                            }
                            uri = Uri.parse(song.getPreviewUrl());
                            Slog.i(ZenneroStackMusicPlayer.class, "Preparing to play music on uri:", uri);
                            HashMap<String, String> headers = getDefaultHeaders();
                            try {
                                // prepare() is synchronous and blocks the worker; nowPlayingSong
                                // and needScSong are only updated once it returns without
                                // throwing.
                                getPlayer().setDataSource(c, uri, headers);
                                status = PlayingStatus.PLAYING_STATUS_PREPARING;
                                notifyNewStatus();
                                getPlayer().prepare();
                                nowPlayingSong = song;
                                needScSong = scNeed;
                            } catch (IOException | IllegalStateException e) {
                                // A bad source or an invalid player state resets the player,
                                // clears the song and reports IDLE, so listeners see PREPARING
                                // followed by IDLE.
                                Slog.exception(e);
                                try {
                                    getPlayer().reset();
                                } catch (IllegalStateException | NullPointerException e1) {
                                    Slog.exception(e1);
                                }

                                nowPlayingSong = null;
                                status = PlayingStatus.PLAYING_STATUS_IDLE;
                                notifyNewStatus();
                            } catch (NullPointerException e) {
                                // Reached when the player is null; no reset is attempted, only the
                                // song and status are cleared.
                                Slog.exception(e);
                                nowPlayingSong = null;
                                status = PlayingStatus.PLAYING_STATUS_IDLE;
                                notifyNewStatus();
                            }
                        } else {
                            Slog.w(ZenneroStackMusicPlayer.class, "Passing an empty song/preview url to player will cause crash!");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        // Checked on the caller's thread before posting; when IDLE or PAUSED nothing is queued.
        if (status == PlayingStatus.PLAYING_STATUS_PLAYING || status == PlayingStatus.PLAYING_STATUS_PREPARING) {
            runOnSeparateThread(new Runnable() {
                @Override
                public void run() {
                    Slog.i(ZenneroStackMusicPlayer.class, "Attempt to pause");
                    // Stays false when isPlaying throws, which sends the task down the reset
                    // branch.
                    boolean isPlaying = false;
                    try {
                        isPlaying = getPlayer().isPlaying();
                    } catch (IllegalStateException e) {
                        Slog.exception(e);
                    }
                    if (getPlayer() != null && isPlaying) {
                        try {
                            getPlayer().pause();
                            // Saves the playback position in milliseconds for the resume seek in
                            // play.
                            position = getPlayer().getCurrentPosition();
                        } catch (IllegalStateException e) {
                            Slog.exception(e);
                        }

                        if (nowPlayingSong != null && nowPlayingSong.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD) {
                            // SoundCloud songs resume from the segment start instead; a segment
                            // starting at 30000 ms paused at 42000 ms stores 30000, so resume
                            // replays the segment from its beginning.
                            position = ((SoundCloudMusic) nowPlayingSong).getDurationStart();
                        }
                        status = PlayingStatus.PLAYING_STATUS_PAUSED;
                        notifyNewStatus();
                    } else {
                        try {
                            // The player was not actually playing, for example still preparing, so
                            // it is reset and the song forgotten rather than paused.
                            getPlayer().reset();
                        } catch (IllegalStateException e) {
                            Slog.exception(e);
                        }
                        nowPlayingSong = null;
                        needScSong = false;
                        status = PlayingStatus.PLAYING_STATUS_IDLE;
                        notifyNewStatus();
                    }

                    // Cancelled on both paths; a resume builds a new timer in onSeekComplete.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    /**
     * Written through this setter but read by isMuted without a lock.
     */
    private void setMuted(boolean b) {
        synchronized (this) {
            synchronized (this) {
                muted = b;
            }
        }
    }

    @Override
    public void mute() {
        // false means volume off; changeVolumeState maps enabled to volume 1 or 0.
        changeVolumeState(false);
    }

    @Override
    public void unmute() {
        changeVolumeState(true);
    }

    /**
     * Runs on the worker; a null player is rebuilt first, and the muted flag is set only after the
     * volume call, so it tracks what was applied.
     */
    private void changeVolumeState(final boolean enabled) {
        runOnSeparateThread(new Runnable() {
            @Override
            public void run() {
                if (getPlayer() == null) {
                    preparePlayer();
                }

                if (getPlayer() != null) {
                    Slog.i(ZenneroStackMusicPlayer.class, "Alter volume to ", enabled ? 1.f : 0.f);
                    if (enabled) {
                        getPlayer().setVolume(1f, 1f);
                    } else {
                        getPlayer().setVolume(0f, 0f);
                    }
                    setMuted(!enabled);
                }
            }
        });
    }

    /**
     * This runs on the calling thread, not the worker. The player is detached here and torn down
     * on the worker once its current task ends. Only a paused, preparing or playing player is
     * stopped first, and every player is released.
     */
    @Override
    public void cleanup() {
        Slog.i(ZenneroStackMusicPlayer.class, "cleaning up myself");

        // Old values are captured and the fields cleared right away, so tasks that run later see
        // no player and an IDLE status.
        final MediaPlayer oldPlayer = getPlayer();
        final PlayingStatus oldStatus = status;
        final MusicTaskThread oldWorker = myWorker;
        setPlayer(null);
        status = PlayingStatus.PLAYING_STATUS_IDLE;
        Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                if (oldPlayer != null) {
                    switch (oldStatus) {
                        case PLAYING_STATUS_PAUSED:
                        case PLAYING_STATUS_PREPARING:
                        case PLAYING_STATUS_PLAYING:

                            try {
                                oldPlayer.stop();
                            } catch (IllegalStateException e) {
                                Slog.exception(e);
                            }
                            break;
                        default:
                            break;
                    }
                    // Listeners are detached after release so no callbacks reach this instance
                    // from the released player.
                    oldPlayer.release();
                    oldPlayer.setOnCompletionListener(null);
                    oldPlayer.setOnErrorListener(null);
                    oldPlayer.setOnSeekCompleteListener(null);
                    oldPlayer.setOnPreparedListener(null);
                }
                if (oldWorker != null) {
                    // quit discards tasks still queued behind the release task; later calls find
                    // the worker dead and build a new one through init.
                    oldWorker.quit();
                }
            }
        };

        // Cancelled on the calling thread, before the release task runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (listeners != null) {
            // Clearing the list means no status change after cleanup reaches earlier listeners,
            // including IDLE from this call.
            listeners.clear();
        }

        if (myWorker != null && myWorker.myHandler != null && myWorker.isAlive()) {
            try {
                // The release task runs before any queued task and then quits the worker.
                myWorker.myHandler.postAtFrontOfQueue(releaseTask);
                myWorker = null;
            } catch (Exception e) {
                Slog.exception(e);
            }
        } else {
            // With no live worker the release runs inline on the calling thread.
            releaseTask.run();
            myWorker = null;
        }
    }

    // Once prepared, either seek to the song start or start playing right away
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        // For SoundCloud songs the start is deferred to onSeekComplete, which also arms the
        // segment end timer; the instanceof check guards the cast.
        public void onPrepared(MediaPlayer mp) {

            // Skip straight to our song start
            if (nowPlayingSong != null
                    && nowPlayingSong.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD
                    && nowPlayingSong instanceof SoundCloudMusic) {
                SoundCloudMusic scSong = (SoundCloudMusic) nowPlayingSong;
                mp.seekTo(scSong.getDurationStart());
            } else {
                mp.start();
                status = PlayingStatus.PLAYING_STATUS_PLAYING;
                notifyNewStatus();
            }
        }
    };

    /**
     * Headers sent along with the preview url request
     */
    private static HashMap<String, String> getDefaultHeaders() {
        // A new map with a single User-Agent header is built for each play and passed to
        // setDataSource.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("User-Agent", "AppleCoreMedia/1.0.0.10A403 (iPhone; U; CPU OS 6_0 like Mac OS X; en_us)");
        return map;
    }

    /**
     * Just in case our player is buggy
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Slog.e(ZenneroStackMusicPlayer.class, "MediaPlayer encounter error", what, extra);
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // the completion listener, which resets the player and reports IDLE.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Slog.i(ZenneroStackMusicPlayer.class, "MediaPlayer finished playback");
            // Stop then reset returns the player to its idle state so the next play can set a new
            // data source without recreating it.
            mp.stop();
            mp.reset();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            status = PlayingStatus.PLAYING_STATUS_IDLE;
            nowPlayingSong = null;
            needScSong = false;
            notifyNewStatus();
        }
    };

    /**
     * Only created for SoundCloud segments; play, pause, completion and cleanup each cancel it and
     * set it to null.
     */
    private CountDownTimer timer = null;


    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            Slog.i(ZenneroStackMusicPlayer.class, "MediaPlayer finished seeking");
            // Seek completion follows both the SoundCloud start seek and the resume seek from
            // play, so the timer is armed for either case.
            if (nowPlayingSong != null && nowPlayingSong.getMusicType().getType() == AbstractMusic.ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD) {
                final int durationEnd = ((SoundCloudMusic) nowPlayingSong).getDurationEnd();

                // Pause once playback reaches the end of the SoundCloud segment
                timer = new CountDownTimer(60000, 500) {
                    @Override
                    public void onTick(long l) {
                        if (getPlayer() != null && status == PlayingStatus.PLAYING_STATUS_PLAYING) {
                            int cur = getPlayer().getCurrentPosition();
                            // cur > 0 ignores a zero reading, so a position not yet reported
                            // cannot trigger the pause.
                            if (cur > 0 && cur >= durationEnd) {
                                // pause checks status on this thread and posts the real work to
                                // the worker.
                                pause();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            }

            // Runs for every song type, so a resumed non-SoundCloud song also starts here and
            // reports PLAYING.
            mp.start();

            // Change to playing status
            status = PlayingStatus.PLAYING_STATUS_PLAYING;
            notifyNewStatus();
        }
    };


    public void addListener(MusicPlayerStatusChangeListener listener) {
        // The list exists from construction, so calls made before preparePlayer has run on the
        // worker are kept. Duplicate and null listeners are ignored.
        if (listener != null && listeners != null) {
            // indexOf compares with equals, so a listener equal to one already present is not
            // added twice.
            if (listeners.indexOf(listener) == -1) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MusicPlayerStatusChangeListener listener) {
        if (listener != null) {
            // remove also uses equals and removes only the first match, which is enough since
            // addListener keeps entries unique.
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private void notifyNewStatus() {
        // Off the main thread the call is reposted to the main looper and runs this branch there;
        // status is read when delivered, so two quick changes can both report the later status.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Slog.i(ZenneroStackMusicPlayer.class, "Notify new playing status", status);
            for (MusicPlayerStatusChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onNewStatus(status);
                }
            }
        } else {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyNewStatus();
                }
            });
        }
    }
}
