package com.zennero.Zennero.core;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The Otto bus of the older classes. Events posted off the main thread are delivered on it.
 */
public class MainBus extends Bus {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainBus.super.post(event);
                }
            });
        }
    }
}
