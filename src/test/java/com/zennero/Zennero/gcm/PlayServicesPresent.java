/*
 * A Robolectric shadow: in a test configured with it, every
 * GooglePlayServicesUtil.isGooglePlayServicesAvailable call returns ConnectionResult.SUCCESS,
 * whatever the context, so Play Services checks pass.
 */
package com.zennero.Zennero.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device with Play Services installed (Robolectric's host has none). */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesPresent {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
