package com.zennero.Zennero;

import android.app.Application;

import com.android.volley.Request;
import com.zennero.Zennero.ffmpeg.FFmpeg;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.openmxplayer.MusicPlayer;

import java.io.IOException;

import timber.log.Timber;

/**
 * What the older classes ask of the application. core.AppController is the one application and
 * extends this class, so getInstance() returns it.
 */
public abstract class BaseApplication extends Application {

    public static boolean debugMode = false;

    private static BaseApplication mInstance;

    private CurrentUserModel mUserManager;
    private FFmpeg mFFmpeg;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public CurrentUserModel getUserManager() {
        if (mUserManager == null) {
            mUserManager = new CurrentUserModel();
        }
        return mUserManager;
    }

    /**
     * The program's player; older callers share it with the new screens.
     */
    public abstract MusicPlayer getMusicPlayer();

    public abstract <T> void addToRequestQueue(Request<T> req);

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        addToRequestQueue(req);
    }

    /**
     * Made on first use. Null when the ffmpeg binary could not be set up.
     */
    public FFmpeg getFFMpeg() {
        if (mFFmpeg == null) {
            try {
                mFFmpeg = new FFmpeg();
            } catch (IOException | InterruptedException e) {
                Timber.e(e, "FFmpeg could not be set up");
            }
        }
        return mFFmpeg;
    }
}
