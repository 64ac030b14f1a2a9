/*
 * Lists beats for one mood on top of BeatListFragment: loadData fetches the first page and
 * replaces items, and loadMore appends the next page. seenIds holds the ids of every beat listed
 * since the last first-page load and is sent with loadMore, so a page request can leave out beats
 * already shown. The mood comes from the "mood" argument that newInstance sets.
 */
package com.zennero.Zennero.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.ExploreService;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;
import java.util.List;

public class ExploreBeatListFragment extends BeatListFragment {
    private List<Integer> seenIds = new ArrayList<>();
    private String mood;

    public static ExploreBeatListFragment newInstance(String mood) {
        ExploreBeatListFragment f = new ExploreBeatListFragment();
        Bundle args = new Bundle();
        args.putString("mood", mood);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the arguments from newInstance; a fragment created without them fails here on a
        // null Bundle.
        mood = getArguments().getString("mood");
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Registers this fragment as the list view's data source.
        beatListView.setDataSource(this);
        return rootView;
    }

    @Override
    protected void loadData() {
        // Passes null where loadMore passes seenIds, so the first page excludes nothing.
        ExploreService.with().exploreWithMood(mood, null, null, null, new ApiServiceDelegate<BeatArrayEndPoint>() {
            @Override
            public void success(BeatArrayEndPoint object) {
                // The ids seen start again from this first page, so that the next page leaves
                // out just these.
                items.clear();
                items.addAll(object.beat);
                removeSeenIds();
                addSeenIds(object.beat);
                beatListView.stopRefreshing();
                beatListView.notifyDataSetChanged();
                if (items.size() == 0) {
                    showNoBeat();
                }
            }

            @Override
            public void error(ZenneroError error) {
                // As in the feed, a failed load shows the message with its retry button. Errors
                // without a throwable are not passed on. Null errors and those with a throwable go
                // to the app handler.
                beatListView.stopRefreshing();
                showNoBeat();
                if (error == null || error.getThrowable() != null) {
                    AppController.getInstance().handleError(error);
                }
            }
        });
    }

    @Override
    protected void loadMore() {
        ExploreService.with().exploreWithMood(mood, null, null, seenIds, new ApiServiceDelegate<BeatArrayEndPoint>() {
            @Override
            public void success(BeatArrayEndPoint object) {
                // Appends rather than replaces and records the new ids: a first page with ids
                // 1,2,3 and then a next page with 4,5 leave seenIds at [1,2,3,4,5].
                items.addAll(object.beat);
                addSeenIds(object.beat);
                beatListView.stopLoadingMore();
                beatListView.notifyDataSetChanged();
            }

            @Override
            public void error(ZenneroError error) {
                // A failed next page stops the loading indicator but keeps the items already
                // listed and shows no message.
                beatListView.stopLoadingMore();
                if (error == null || error.getThrowable() != null) {
                    AppController.getInstance().handleError(error);
                }
            }
        });
    }

    private void addSeenIds(ArrayList<Beat> beats) {
        for (Beat beat : beats) {
            seenIds.add(beat.getBeatId());
        }
    }

    private void removeSeenIds() {
        seenIds.clear();
    }
}
