// Stand-in for Play services location's LocationServices (the served 16.0.0 does not fit base 8.4.0).
// API plugs into base 8.4.0's GoogleApiClient; FusedLocationApi answers the location the run sets with setLastLocation.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    private static final Api.zzc<LocationClientStandIn> CLIENT_KEY = new Api.zzc<LocationClientStandIn>();

    /** Builds the stand-in client for GoogleApiClient.Builder.addApi(API). */
    private static final Api.zza<LocationClientStandIn, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<LocationClientStandIn, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClientStandIn zza(Context context, Looper looper,
                                                 com.google.android.gms.common.internal.zzf settings,
                                                 Api.ApiOptions.NoOptions options,
                                                 GoogleApiClient.ConnectionCallbacks callbacks,
                                                 GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocationClientStandIn(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    private static volatile Location lastLocation;

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (client == null) {
                throw new NullPointerException("GoogleApiClient must not be null");
            }
            if (!client.isConnected() || !client.hasConnectedApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not connected to LocationServices.API");
            }
            Location location = lastLocation;
            return location == null ? null : new Location(location);
        }
    };

    private LocationServices() {
    }

    /** Sets the device location FusedLocationApi answers; null means the device knows none. */
    public static void setLastLocation(Location location) {
        lastLocation = location == null ? null : new Location(location);
    }
}
