/*
 * Lets the user pick a nearby place and returns it to the caller. Once Google Play services is
 * confirmed, a GoogleApiClient for the location API is built in onCreate and connected in onStart.
 * onConnected calls loadData, which reads the last known location and asks BeatService for places
 * near it, with this activity as the delegate. success fills mPlaces, which the inner
 * LocationAdapter reads directly, and a tap on a row hands that place to onResult. Every failure
 * path goes through showError, which swaps the list for a message view whose button retries.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.endpoint.PlacesEndPoint;
import com.zennero.Zennero.unit.Place;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;

import java.util.ArrayList;

public class LocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ApiServiceDelegate<PlacesEndPoint> {

    public static final int REQUEST_LOCATION = 1234;
    /**
     * Request code for the Play services resolution flow; onActivityResult matches on it to decide
     * whether to reconnect.
     */
    private static final int REQUEST_LOCATION_RESOLUTION = 1999;

    /**
     * Places from the last successful lookup, shared with LocationAdapter, which binds rows and
     * resolves taps by their position in this list.
     */
    ArrayList<Place> mPlaces = new ArrayList<>();

    @InjectView(R.id.listView)
    SuperRecyclerView listView;
    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in loadData; only its latitude and longitude are used, to query nearby places.
     */
    private Location mLastLocation;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the chosen place under the extras pickedLocationName and pickedLocationId with
     * RESULT_OK, then closes the screen.
     */
    public void onResult(Place place) {
        Intent intent = new Intent();
        intent.putExtra("pickedLocationName", place.getName());
        intent.putExtra("pickedLocationId", place.getPlaceId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getScreenName() {
        return "Auth Pick Location";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is null when Play services was unavailable in onCreate, so there is nothing
        // to connect; the retry button builds it later.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);
        ButterKnife.inject(this);

        listView.setLayoutManager(new LinearLayoutManager(this));


        // Without Play services no client is built and the error view is shown at once, which
        // leaves the retry button as the only way forward.
        if (isGooglePlayServicesAvailable()) {
            buildGoogleApiClient();
        } else {
            showError(ERROR_TYPE.NO_PLAY_SERVICE_AVAILABLE);
        }

        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry first restores the list, then picks the step that resumes the flow.
                singleMessageButtonView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A client built here must be connected explicitly, because onStart has already
                // run and will not run again until the activity restarts.
                if (isGooglePlayServicesAvailable() && mGoogleApiClient == null) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                } else if (isGooglePlayServicesAvailable() && mGoogleApiClient != null) {
                    // A connected client can be queried straight away; otherwise connecting leads
                    // to onConnected, which loads the data.
                    if (mGoogleApiClient.isConnected()) {
                        loadData();
                    } else {
                        mGoogleApiClient.connect();
                    }
                }
            }
        });
    }

    private enum ERROR_TYPE {
        NO_LOCATION_SERVICE_AVAILABLE, NO_PLAY_SERVICE_AVAILABLE, NO_AVAILABLE_LOCATION, NO_AVAILABLE_NETWORK_LOCATION
    }

    private void showError(ERROR_TYPE errorType) {
        String errorMessage = null;
        // Each of the four error types maps to its own string resource, so errorMessage is set for
        // every value.
        switch (errorType) {
            case NO_LOCATION_SERVICE_AVAILABLE:
                errorMessage = getResources().getString(R.string.location_error_no_location_service_available);
                break;
            case NO_PLAY_SERVICE_AVAILABLE:
                errorMessage = getResources().getString(R.string.location_error_no_play_service_available);
                break;
            case NO_AVAILABLE_LOCATION:
                errorMessage = getResources().getString(R.string.location_error_no_available_location);
                break;
            case NO_AVAILABLE_NETWORK_LOCATION:
                errorMessage = getResources().getString(R.string.location_error_no_available_location_from_server);
                break;
        }
        singleMessageButtonView.getTextView().setText(errorMessage);

        singleMessageButtonView.setVisibility(View.VISIBLE);
        // The message view and the list are shown one at a time; the retry button reverses this.
        listView.setVisibility(View.GONE);
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks, so connect results arrive in
        // onConnected, onConnectionSuspended or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Needs a connected client; it is called only from onConnected or after isConnected has been
     * checked.
     */
    private void loadData() {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // With no last known location, no request is made and the location error is shown instead.
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            // Coordinates are sent as decimal strings, for example latitude 52.52 becomes "52.52";
            // the reply arrives in success or error.
            BeatService.with().location(String.valueOf(latitude), String.valueOf(longitude), this);

        } else {
            showError(ERROR_TYPE.NO_AVAILABLE_LOCATION);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        loadData();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is shown as a location service error; retry then reconnects,
        // because the client is no longer connected.
        showError(ERROR_TYPE.NO_LOCATION_SERVICE_AVAILABLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Without a resolution, only the error view is shown.
        if (!connectionResult.hasResolution()) {
            showError(ERROR_TYPE.NO_LOCATION_SERVICE_AVAILABLE);
            return;
        }
        try {
            // Starts the system flow that may resolve the failure; its outcome returns to
            // onActivityResult under REQUEST_LOCATION_RESOLUTION.
            connectionResult.startResolutionForResult(this, REQUEST_LOCATION_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            AlertDialogUtils.show(this, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class.
        if (requestCode == REQUEST_LOCATION_RESOLUTION) {
            // A successful resolution reconnects, which again ends in onConnected; a cancelled or
            // failed one shows the location service error.
            if (resultCode == RESULT_OK && mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            } else {
                showError(ERROR_TYPE.NO_LOCATION_SERVICE_AVAILABLE);
            }
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        int permissionCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including statuses the user could resolve, counts as
        // unavailable.
        return permissionCheck == ConnectionResult.SUCCESS;
    }


    @Override
    public void success(PlacesEndPoint object) {
        // The list is replaced, not appended to, and a new adapter is set so the rows show the new
        // contents; an empty reply gives an empty list without the message view.
        mPlaces.clear();
        mPlaces.addAll(object.places);
        listView.setAdapter(new LocationAdapter());
    }

    @Override
    public void error(ZenneroError error) {
        // The app-wide error handler runs first, then this screen shows its own server location
        // message.
        AppController.getInstance().handleError(error);
        showError(ERROR_TYPE.NO_AVAILABLE_NETWORK_LOCATION);
    }

    class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_location, parent, false);
            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row is bound from the entry at the same position in mPlaces.
            Place place = mPlaces.get(position);
            holder.name.setText(place.getName());
            holder.street.setText(place.getStreet());
        }

        @Override
        public int getItemCount() {
            return mPlaces.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @InjectView(R.id.name)
            TextView name;
            @InjectView(R.id.street)
            TextView street;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
                // The holder handles taps on the whole row.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position, which indexes the same
                // mPlaces list the row was bound from.
                onResult(mPlaces.get(getAdapterPosition()));
            }
        }
    }

}
