/*
 * Shows a chosen location name in a zoom-and-transform fragment layout. It does no transform of
 * its own, since transform returns at once.
 */
package com.zennero.Zennero.fragment;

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transform_picklocation, container, false);
        locationName = (TextView)rootView.findViewById(R.id.location_name);
        return rootView;
    }

    @Override
    public void transform() {
        return;
    }

    /**
     * A null name keeps the current text. Needs onCreateView to have run, because that is where
     * locationName is set.
     */
    public void setLocation(String name) {
        if (name != null) {
            locationName.setText(name);
        }
    }
}
