package com.zennero.Zennero.ffmpeg;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FFMpegHelper {

    /**
     * Downloads the audio at audioUrl and composes it with the image into a video, which is
     * emitted once. The work runs on a new thread; the file, the completion or the error arrive on
     * the main thread.
     */
    public static Observable<File> getComposedTask(final Context context, final String imagePath, final String audioUrl) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // Each run overwrites the audio of the previous one.
                    File audio = new File(context.getCacheDir(), "composed_audio");
                    FileUtils.copyURLToFile(new URL(audioUrl), audio);
                    Timber.i("Audio downloaded to %s", audio.getAbsolutePath());

                    File video = new FFmpeg().composeAndGetOuputFile(new File(imagePath), audio);
                    if (video != null) {
                        subscriber.onNext(video);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new IllegalStateException("Fail to compose the video"));
                    }
                } catch (Exception e) {
                    Timber.e(e, "Fail to compose the video");
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
