/*
 * Shows a song's track name, taken either from a JSON string under the "song" argument when the
 * view is created or later from setSong. transform does nothing.
 */
package com.zennero.Zennero.share.old_compose_beat;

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
        if(bundle != null && bundle.containsKey("song")){
            String json = bundle.getString("song");
            JsonParser parser = new JsonParser();
            // Parses the argument as JSON and builds the music with AbstractMusic.newMusic, which
            // also receives the current beat's isScNeed flag from BeatCreator.
            AbstractMusic music = AbstractMusic.newMusic(parser.parse(json), BeatCreator.getSingleton().getBeat().isScNeed());
            trackName.setText(music.getTrackName());
        }
        return rootView;
    }

    @Override
    public void transform() {

    }

    public void setSong(AbstractMusic music) {
        // Null keeps the previous name; the view must already exist.
        if (music != null) {
            trackName.setText(music.getTrackName());
        }
    }
}
