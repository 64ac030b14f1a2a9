/*
 * Looks up places near a latitude and longitude and delivers the parsed Place list to the model's
 * data-change listener. downloadPlaceData builds the URL and sets the prefer-clean flag. With both
 * coordinates it sends a GET registered with the inherited request list; otherwise it reports a
 * failure through the model's own onOperationFail.
 */
package com.zennero.Zennero.model;

import com.google.gson.JsonElement;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.Place;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceModel extends BaseModel<Place> {
    private static final String URL_PLACE_DATA = "/beat/location/lat/@{latitude}/lon/@{longitude}";

    public PlaceModel(ModelDataChangeListener listener) {
        setModelDataChangeListener(listener);
    }

    public ServerRequestManager.ServerRequest downloadPlaceData(Double latitude, Double longitude) {
        String getLocationUrl = null;
        // Double.toString fills the URL, so 22.3 and 114.17 give
        // "/beat/location/lat/22.3/lon/114.17".
        if (latitude !=null && longitude != null)
            getLocationUrl = URL_PLACE_DATA.replace("@{latitude}", latitude.toString()).replace("@{longitude}", longitude.toString());
        // The flag is set even when a coordinate is missing and no request follows.
        setPreferCleanDataOnDataLoaded(true);

        NetworkOperationListener requestListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                if (request != null)
                    requests.remove(request);
                List<Place> placeReferences = new ArrayList<>();
                if (result != null && result.isJsonObject()) {
                    JsonElement placeArr = result.getAsJsonObject().get("places");
                    if (placeArr != null && placeArr.isJsonArray()) {
                        Iterator<JsonElement> iterator = placeArr.getAsJsonArray().iterator();
                        while (iterator.hasNext()) {
                            JsonElement ele = iterator.next();
                            Place place = Place.newPlace(ele);
                            if (place !=null)
                                placeReferences.add(place);
                        }
                    }
                    // Logged only when the response is a JSON object; other responses still
                    // produce an empty list for the listener.
                    Slog.i(this.getClass(), "parsed place references ", placeReferences.size());
                }

                // clearData runs before the listener receives the new places.
                if (isPreferCleanDataOnDataLoaded())
                    clearData();

                if (getModelDataChangeListener() !=null)
                getModelDataChangeListener().onRequestReceived(request, placeReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                PlaceModel.this.onOperationFail(request, statusCode, message, response);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                PlaceModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };
        ServerRequestManager.ServerRequest request = null;
        if (getLocationUrl != null) {
            request = ServerRequestManager.getMethod(getLocationUrl, requestListener, true, true);
            addRequest(request);
        } else {
            // A missing coordinate is reported with status -2 and a null request, and the method
            // returns null, so callers must check the result.
            onOperationFail(null, -2, "Unknown location", "Unknown location");
        }
        return request;
    }
}
