// Stand-in for Play services location's FusedLocationProviderApi (the served 16.0.0 does not fit base 8.4.0).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only getLastLocation of the library's interface.
 */
public interface FusedLocationProviderApi {

    /** The last known location, or null if there is none; the client must be connected to LocationServices.API. */
    Location getLastLocation(GoogleApiClient client);
}
