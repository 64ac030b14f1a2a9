/*
 * Shows the name of the track picked for a beat, taken either from a JSON "song" argument when the
 * view is built or from a later setSong call.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zennero.Zennero.R;
import com.zennero.Zennero.share.BeatCreator;
import com.zennero.Zennero.unit.AbstractMusic;

public class TransformPickSongFragment extends ZoomAndTransformFragment {
    private TextView trackName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transform_picksong, container, false);

        trackName = (TextView) rootView.findViewById(R.id.track_name);

        Bundle bundle = getArguments();
        // Without a "song" argument the label keeps the text from the layout.
        if(bundle != null && bundle.containsKey("song")) {
            String json = bundle.getString("song");
            JsonParser parser = new JsonParser();
            // The shared BeatCreator's current beat supplies the isScNeed flag used when the
            // parsed JSON tree is turned into a music object.
            AbstractMusic song = AbstractMusic.newMusic(parser.parse(json), BeatCreator.getSingleton().getBeat().isScNeed());
            trackName.setText(song.getTrackName());
        }
        return rootView;
    }

    @Override
    public void transform() {}


    /**
     * Must run after onCreateView, which sets trackName; a null song leaves the label unchanged.
     */
    public void setSong(AbstractMusic song) {
        if (song != null) {
            trackName.setText(song.getTrackName());
        }
    }
}
