// Stand-in for the OpenMXPlayer class (a MediaExtractor + MediaCodec + AudioTrack player; decoding
// and audio output are a device). It reads the source at the pace of 128 kbit/s playback and drops
// the bytes instead of decoding and playing them. The play/pause/stop states and the PlayerEvents
// calls (on the main thread) are real.
package com.zennero.Zennero.openmxplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class OpenMXPlayer {

    private static final int BYTES_PER_SECOND = 128000 / 8;
    private static final int CHUNK = 4096;

    private enum State {STOPPED, PLAYING, PAUSED}

    private final PlayerEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private String source;
    private State state = State.STOPPED;

    public OpenMXPlayer() {
        this(null);
    }

    public OpenMXPlayer(PlayerEvents events) {
        this.events = events;
    }

    /**
     * A URL (http, https, file) or a file path.
     */
    public void setDataSource(String source) {
        this.source = source;
    }

    /**
     * Starts from the beginning when stopped, resumes when paused.
     */
    public void play() {
        synchronized (lock) {
            if (state == State.PLAYING) {
                return;
            }
            boolean resume = state == State.PAUSED;
            state = State.PLAYING;
            if (resume) {
                lock.notifyAll();
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSource();
            }
        }, "OpenMXPlayer").start();
    }

    public void pause() {
        synchronized (lock) {
            if (state == State.PLAYING) {
                state = State.PAUSED;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            state = State.STOPPED;
            lock.notifyAll();
        }
    }

    private void playSource() {
        InputStream in = null;
        try {
            if (source == null) {
                throw new IOException("No data source");
            }
            long length;
            final String mime;
            if (source.contains("://")) {
                URLConnection connection = new URL(source).openConnection();
                in = connection.getInputStream();
                length = connection.getContentLength();
                mime = connection.getContentType();
            } else {
                in = new FileInputStream(source);
                length = in.available();
                mime = null;
            }
            // Stopped while the source was opening: nothing was started, so nothing is reported.
            synchronized (lock) {
                if (state == State.STOPPED) {
                    return;
                }
            }
            // The events report the duration in microseconds, progress in milliseconds.
            final long durationUs = length > 0 ? length * 1000000L / BYTES_PER_SECOND : 0;
            final long totalMs = durationUs / 1000;
            post(new Runnable() {
                @Override
                public void run() {
                    events.onStart(mime, 44100, 2, durationUs);
                    events.onPlay();
                }
            });

            byte[] buffer = new byte[CHUNK];
            long played = 0;
            int lastPercent = -1;
            while (waitWhilePaused()) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                played += read;
                Thread.sleep(read * 1000L / BYTES_PER_SECOND);
                final long currentMs = played * 1000L / BYTES_PER_SECOND;
                final int percent = totalMs > 0 ? (int) Math.min(100, currentMs * 100 / totalMs) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            events.onPlayUpdate(percent, currentMs, totalMs);
                        }
                    });
                }
            }
            synchronized (lock) {
                state = State.STOPPED;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    events.onStop();
                }
            });
        } catch (IOException | InterruptedException e) {
            synchronized (lock) {
                state = State.STOPPED;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    events.onError();
                }
            });
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Blocks while paused. False once stopped.
     */
    private boolean waitWhilePaused() throws InterruptedException {
        synchronized (lock) {
            while (state == State.PAUSED) {
                lock.wait();
            }
            return state == State.PLAYING;
        }
    }

    private void post(Runnable event) {
        if (events != null) {
            handler.post(event);
        }
    }
}
