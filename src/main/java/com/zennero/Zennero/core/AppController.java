package com.zennero.Zennero.core;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.gcm.GcmManager;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.openmxplayer.ZenneroOpenMxPlayer;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.MoodManager;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * The application: holds the request queue, the event bus, the music player and the push
 * registration, and does the start-up work.
 */
public class AppController extends BaseApplication {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private MusicPlayer mMusicPlayer;
    private GcmManager mGcmManager;

    public static AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Timber.plant(new Timber.DebugTree());
        GoogleAnalyzer.init(this);
        MoodManager.onCreate();
        mGcmManager = new GcmManager(this);
        mGcmManager.onCreate();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public MusicPlayer getMusicPlayer() {
        if (mMusicPlayer == null) {
            mMusicPlayer = new ZenneroOpenMxPlayer();
        }
        return mMusicPlayer;
    }

    public GcmManager getGcmManager() {
        return mGcmManager;
    }

    public void handleError(ZenneroError error) {
        Timber.e(error, "Error : %s", error);
    }

    public void handleError(Exception error) {
        Timber.e(error, "Error : %s", error);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
