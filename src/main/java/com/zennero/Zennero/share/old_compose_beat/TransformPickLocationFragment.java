/*
 * Shows a location name in a single text view, and its transform does nothing. setLocation writes
 * into the view found in onCreateView, so it must be called after the view exists; a null location
 * keeps the current text.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class TransformPickLocationFragment extends ZoomAndTransformFragment {

    private TextView locationName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transform_picklocation, container, false);
        locationName = (TextView) rootView.findViewById(R.id.location_name);
        return rootView;
    }

    @Override
    public void transform() {

    }

    public void setLocation(String location) {
        if (location != null) {
            locationName.setText(location);
        }
    }
}
