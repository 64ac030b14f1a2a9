/*
 * Downloads a URL into a file under the external storage root and hands the result to one
 * subscriber. The work runs on a new thread and results are delivered on the Android main thread.
 * When the app's current music player is a ZenneroMainThreadExoMusicPlayer, the download is first
 * converted to AAC with the app's FFmpeg instance, and the converted file is emitted instead. A
 * missing file after download, or an IOException or InterruptedException, reaches the subscriber
 * through onError.
 */
package com.zennero.Zennero.observables;

import android.os.Environment;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.ffmpeg.FFmpeg;
import com.zennero.Zennero.player.ZenneroMainThreadExoMusicPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadFileObservable {
    public static Observable<File> create(final String url, final String destName) {
        // The body runs again for every subscription, so each subscriber triggers its own download
        // into the same destination path.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // The destination is the external storage root joined with destName, so "a.mp3"
                // lands directly in that root.
                final File dest = new File(Environment.getExternalStorageDirectory() +
                                                File.separator + destName);
                final FFmpeg ffmpeg = BaseApplication.getInstance().getFFMpeg();
                try {
                    // Commons IO creates missing parent directories and overwrites any existing
                    // file at dest.
                    FileUtils.copyURLToFile(new URL(url), dest);
                    if (dest.exists()) {
                        if (BaseApplication.getInstance().getMusicPlayer() instanceof ZenneroMainThreadExoMusicPlayer) {
                            // only convert the file when the Exo player is in use
                            File aacFile = ffmpeg.convertAudioToAAC(dest.getAbsolutePath());
                            // The emitted file is the converted output, not dest itself.
                            subscriber.onNext(aacFile);
                            subscriber.onCompleted();
                            Slog.wtf(getClass(), "downloader onNext called with no " +
                                                         "exception");
                        } else {
                            // Other players receive the downloaded file unchanged.
                            subscriber.onNext(dest);
                            subscriber.onCompleted();
                        }
                    } else {
                        // copyURLToFile returned without an exception, yet no file is present.
                        subscriber.onError(new IllegalStateException("DownloadFileObservable : dest file not found"));
                        Slog.wtf(getClass(), "downloader error with exception");
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                    Slog.wtf(getClass(), "downloader error with IOException");
                } catch (InterruptedException e) {
                    subscriber.onError(e);
                    Slog.wtf(getClass(), "downloader error with InterruptedException");
                }

            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
