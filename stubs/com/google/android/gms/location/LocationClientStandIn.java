// Part of the Play services location stand-in: the client GoogleApiClient (base 8.4.0) connects for
// LocationServices.API. It binds no service; each connection step succeeds on the client's looper.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

final class LocationClientStandIn implements Api.zzb {

    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private volatile boolean connected;

    LocationClientStandIn(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.callbacks = callbacks;
    }

    /**
     * Connect, first step (the service binding): reports success to the callback on the
     * GoogleApiClient's looper, as the real client does.
     */
    @Override
    public void zza(final GoogleApiClient.zza callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    /**
     * Connect, second step (getting the remote service): the client is then connected and says
     * so through the connection callbacks it was built with, on the looper.
     */
    @Override
    public void zza(com.google.android.gms.common.internal.zzp accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** Requires sign-in: no. */
    @Override
    public boolean zzmE() {
        return false;
    }

    /** Provides a sign-in intent: no. */
    @Override
    public boolean zznb() {
        return false;
    }

    @Override
    public Intent zznc() {
        throw new UnsupportedOperationException("LocationServices.API has no sign-in intent");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("LocationServices.API stand-in connected=").println(connected);
    }

    /** Service broker binder: none. */
    @Override
    public IBinder zzoT() {
        return null;
    }
}
