// Stand-in for Play services maps' SupportMapFragment (only maps 17+, AndroidX-based, is served;
// it no longer has getMap()). Its view is a TextView listing the map's camera and markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /** The map, or null while the fragment has no view (as with the real one). */
    public GoogleMap getMap() {
        return map;
    }
}
