// Stand-in for Play services maps' MarkerOptions (only maps 17+, AndroidX-based, is served).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
