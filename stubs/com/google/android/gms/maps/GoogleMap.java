// Stand-in for Play services maps' GoogleMap (only maps 17+, AndroidX-based, is served).
// Keeps the camera and markers in memory and shows them as text in the map fragment's view; no tiles are drawn.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        render();
    }

    public void addMarker(MarkerOptions options) {
        if (options == null || options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        markers.add(options);
        render();
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (cameraTarget != null) {
            text.append("camera ").append(cameraTarget.latitude).append(',').append(cameraTarget.longitude)
                    .append(" zoom ").append(cameraZoom);
        }
        for (MarkerOptions marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("marker ").append(marker.getPosition().latitude).append(',')
                    .append(marker.getPosition().longitude);
            if (marker.getSnippet() != null) {
                text.append(' ').append(marker.getSnippet());
            }
        }
        view.setText(text);
    }
}
