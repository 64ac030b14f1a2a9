/*
 * Shows beat search results for the keyword carried by SearchBeatEvent posts. Each event stores
 * the query and calls SearchService with this fragment as the delegate. On success the shared
 * items list is refilled, and BeatListView reads it through beatListViewDataSource. An empty
 * result, a null response or an error swaps the list for the message-button view, whose button
 * retries the last stored query.
 */
package com.zennero.Zennero.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.SearchBeatEvent;
import com.zennero.Zennero.main.views.BeatListView;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SearchService;
import com.zennero.Zennero.network.endpoint.SearchBeatEndPoint;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;
import java.util.List;

public class SearchBeatFragment extends Fragment implements BeatListView.DataSource, ApiServiceDelegate<SearchBeatEndPoint> {

    @InjectView(R.id.singleMessageButtonView) SingleMessageButtonView singleMessageButtonView;
    LinearLayoutManager lm;
    @InjectView(R.id.beatListView)
    BeatListView beatListView;

    /**
     * This list is handed to BeatListView by reference. It is cleared and refilled in place, so
     * the view sees the new contents after notifyDataSetChanged.
     */
    private List<Beat> items = new ArrayList<>();
    /**
     * Holds the last query received from an event, and the retry button reuses it.
     */
    String query;

    public static SearchBeatFragment newInstance() {
        return new SearchBeatFragment();
    }

    public SearchBeatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView. Events posted before this view exists are
        // not received.
        AppController.getInstance().getEventBus().register(this);

        View rootView = inflater.inflate(R.layout.fragment_beatlist, container, false);

        ButterKnife.inject(this, rootView);

        lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(query);
            }
        });

        return rootView;
    }

    private void loadData(String query) {
        singleMessageButtonView.setVisibility(View.GONE);
        beatListView.setVisibility(View.VISIBLE);
        SearchService.with().searchBeat(query, this);
    }

    @Override
    public void success(SearchBeatEndPoint object) {
        // A response can arrive after onDestroyView has reset the bound views, and this check
        // drops it.
        if (beatListView == null) {
            return;
        }
        if (object != null) {
            // Previous results are discarded even when the new response is empty. For example,
            // three old beats followed by zero new ones leave items empty and show the no-match
            // view.
            items.clear();
            for (Beat beat : object.list) {
                items.add(beat);
            }
            // The data source is attached only when there is at least one beat, but
            // notifyDataSetChanged runs in both cases.
            if (items.size() > 0) {
                beatListView.setDataSource(this);
            } else
                showNoMatchResult();

            beatListView.notifyDataSetChanged();

        } else {
            showNoMatchResult();
        }
    }

    @Override
    public void error(ZenneroError errorMessage) {
        showNoMatchResult();
        AppController.getInstance().handleError(errorMessage);
    }

    private void showNoMatchResult() {
        // Guards against a callback arriving after reset, as in success.
        if (singleMessageButtonView == null) {
            return;
        }
        singleMessageButtonView.setVisibility(View.VISIBLE);
        beatListView.setVisibility(View.GONE);
    }

    public void search(String query) {
        loadData(query);
    }

    /**
     * Null queries are ignored, which leaves the previous query and results in place.
     */
    public void onEvent(SearchBeatEvent event) {
        if (event.query != null) {
            query = event.query;
            search(event.query);
        }
    }

    @Override
    public List<Beat> beatListViewDataSource() {
        return items;
    }

    @Override
    public void onDestroyView() {
        // Resetting and unregistering here means no events arrive and no bound views are touched
        // until the next onCreateView.
        super.onDestroyView();

        ButterKnife.reset(this);
        AppController.getInstance().getEventBus().unregister(this);
    }
}
