/*
 * Shows a single beat in a BeatFragment that fills the screen. The beat comes from a download by
 * the id in the "beat_id" extra, with this activity as the BeatModel's listener. When no id is
 * given, it comes from ActivityObjectHolder.aBeat instead. A failed download closes the screen,
 * and the activity listens on the event bus from onCreate until onDestroy so that it can close
 * when the shown beat is deleted.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.fragment.BeatFragment;
import com.zennero.Zennero.helper.ActivityObjectHolder;
import com.zennero.Zennero.model.BeatModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.unit.Beat;
import com.squareup.otto.Subscribe;

import java.util.List;

public class BeatActivity extends StackActivity implements ModelDataChangeListener {

    private Beat beat;

    private BeatModel beatModel;

    @Override
    public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response) {
        if (response instanceof List) {
            // An empty list leaves the screen without a fragment; otherwise the first beat is
            // shown and the whole list is handed to the model.
            if (((List) response).size() > 0) {
                List<Beat> addingReference = (List<Beat>) response;
                beat = addingReference.get(0);
                displayBeat(beat);
                beatModel.insertObjects(addingReference, true);
            }
        }
    }

    @Override
    public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String errorName, String errorMessage) {
        onBackPressed();
    }

    @Override
    public void onDataWillReset() {

    }

    @Override
    public void onDataDidReset() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // 0 stands for a missing extra, so an id of 0 falls through to the ActivityObjectHolder
        // path.
        int beatID = getIntent().getIntExtra("beat_id", 0);

        if (beatID != 0) {
            beatModel = getModel();
            beatModel.downloadBeatId(beatID);
        } else if (ActivityObjectHolder.aBeat != null) {
            beat = ActivityObjectHolder.aBeat;
            displayBeat(beat);
        }

        BusProvider.getInstance().register(this);
    }

    /**
     * Replaces the whole content view. commitAllowingStateLoss avoids the IllegalStateException
     * that a plain commit throws when the download finishes after the activity state has been
     * saved.
     */
    protected void displayBeat(Beat beat) {
        BeatFragment fragment = new BeatFragment();
        fragment.setBeat(beat);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    protected BeatModel getModel() {
        // Creates a model with this activity as its listener only when none exists yet; the caller
        // stores the result.
        return beatModel == null ? new BeatModel(this) : beatModel;
    }

    @Override
    protected void onDestroy() {
        if (beatModel != null) {
            beatModel.setModelDataChangeListener(null);
            beatModel.cancelAllRequest();
        }

        super.onDestroy();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * The beat field is set from ActivityObjectHolder or from the beat downloaded by id.
     */
    @Subscribe public void userDeletedBeat(BusProvider.OnDeleteBeatEvent event) {
        // Closes the screen only when the deleted beat's id matches the beat currently shown.
        if (beat != null && event.beatId==beat.getBeatId())
            onBackPressed();
    }
}
