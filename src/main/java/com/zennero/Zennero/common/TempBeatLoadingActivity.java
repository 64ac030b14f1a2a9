/*
 * Shows a holding screen while one beat is fetched by id, then opens the beat's detail screen and
 * closes itself. startMeWithBeatId puts the id into the intent. onCreate binds the views, sets up
 * the list and a see-through toolbar, reads the id and asks BeatService for the beat, with this
 * activity as the delegate. success starts BeatDetailActivity and finishes. error swaps the list
 * for the message view, whose button sends the same request again.
 */
package com.zennero.Zennero.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.endpoint.BeatEndPoint;
import com.zennero.Zennero.unit.ZenneroError;

public class TempBeatLoadingActivity extends BaseActivity implements ApiServiceDelegate<BeatEndPoint> {
    /**
     * Extra key written by startMeWithBeatId and read back in onCreate, so both must use the same
     * key.
     */
    private static final String kBeatId = "beatId";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;
    @InjectView(R.id.listView)
    SuperRecyclerView listView;

    private LinearLayoutManager lm;

    /**
     * Stays -1 until onCreate reads the extra; any value of zero or below counts as no beat, so
     * the activity finishes instead of making a request.
     */
    private int beatId = -1;

    public static void startMeWithBeatId(Context context, int beatId) {
        Intent intent = new Intent(context, TempBeatLoadingActivity.class);
        intent.putExtra(kBeatId, beatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_beat_loading);
        ButterKnife.inject(this);

        setupRecyclerView();
        setupToolbar();

        // The id is checked when the button is clicked, not when the listener is set, because
        // onCreate only reads it further down.
        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beatId <= 0) {
                    finish();
                    return;
                }
                BeatService.with().getBeatWithId(beatId, TempBeatLoadingActivity.this);
            }
        });

        // A missing extra or a non-positive id closes the screen without any request. For example,
        // id 0 finishes at once, while id 7 asks for beat 7.
        if (getIntent().hasExtra(kBeatId)) {
            beatId = getIntent().getIntExtra(kBeatId, beatId);
            if (beatId <= 0) {
                finish();
                return;
            }
            // The answer arrives later through success or error below.
            BeatService.with().getBeatWithId(beatId, this);
        } else {
            finish();
        }
    }

    private void setupRecyclerView() {
        lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(lm);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected, where it behaves like the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Alpha runs from 0 to 255, so 0 makes the toolbar background fully transparent. The
        // background is made this toolbar's own first, so that other toolbars of the same colour
        // keep theirs.
        toolbar.getBackground().mutate().setAlpha(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void success(BeatEndPoint object) {
        // Finishing right after starting the detail screen takes this holding screen off the back
        // stack, so going back from the detail screen skips it.
        BeatDetailActivity.startMeWithoutAnimation(this, 0, object.beat, null, null);
        finish();
    }

    @Override
    public void error(ZenneroError error) {
        // The error's details are not used; only the retry view is shown.
        showError();
    }

    //view
    private void showError() {
        // The list is hidden so that only the message and its retry button are on screen.
        singleMessageButtonView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
