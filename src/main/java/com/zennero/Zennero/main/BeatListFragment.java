/*
 * Shows a list of recent beats, loaded from BeatService in either a signed-in mode or a guest mode
 * chosen by a boolean argument. The fragment owns the items list and serves it to BeatListView as
 * its data source. Refresh reloads from offset 0 and replaces the list, while load-more requests
 * from offset items.size() and appends. An empty result, or a failed load, swaps the list for a
 * message view with a retry button. Between onCreateView and onDestroyView it listens on the app
 * event bus, reloading when a beat is shared and dropping beats that are deleted.
 */
package com.zennero.Zennero.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.DeleteBeatEvent;
import com.zennero.Zennero.events.ShareBeatEvent;
import com.zennero.Zennero.main.views.BeatListView;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BeatListFragment extends Fragment implements BeatListView.DataSource,
        BeatListView.ListViewOnRefreshListener,
        BeatListView.ListViewOnLoadMoareListener {
    private static final String kUnauthMode = "kUnauthMode";
    ArrayList<Beat> items;

    @InjectView(R.id.singleMessageButtonView) SingleMessageButtonView singleMessageButtonView;
    @InjectView(R.id.beatListView) BeatListView beatListView;

    /**
     * Filled from the arguments in onCreateView, and stays false when there are no arguments.
     */
    Boolean isLoadGuestData = false;

    public BeatListFragment() {
        items = new ArrayList<>();
    }

    public static BeatListFragment newInstance(Boolean startUnauth) {
        BeatListFragment fragment = new BeatListFragment();
        Bundle bundle = new Bundle();
        // The mode travels in the fragment arguments, which the framework restores when the
        // fragment is recreated.
        bundle.putBoolean(kUnauthMode, startUnauth);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered on every view creation and unregistered in onDestroyView, so the two calls
        // stay paired.
        AppController.getInstance().getEventBus().register(this);

        View rootView = inflater.inflate(R.layout.fragment_beatlist, container, false);
        ButterKnife.inject(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLoadGuestData = bundle.getBoolean(kUnauthMode, false);
        }

        beatListView.setDataSource(this);
        beatListView.setListViewOnRefreshListener(this);
        beatListView.setListViewOnLoadMoareListener(this);

        // Retry hides the message, shows the list again and reloads from offset 0.
        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleMessageButtonView.setVisibility(View.GONE);
                beatListView.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        loadData();
        return rootView;
    }

    protected void loadData() {
        ApiServiceDelegate<BeatArrayEndPoint> delegate = new ApiServiceDelegate<BeatArrayEndPoint>() {
            @Override
            public void success(BeatArrayEndPoint object) {
                // Replaces the contents even after the view is gone, so the data is kept for a
                // later view.
                items.clear();
                items.addAll(object.beat);
                // The view fields are null after ButterKnife.reset, because a response can arrive
                // after onDestroyView.
                if (beatListView == null) {
                    return;
                }
                beatListView.stopRefreshing();
                beatListView.notifyDataSetChanged();
                if (items.size() == 0) {
                    showNoBeat();
                }
            }

            @Override
            public void error(ZenneroError error) {
                // Every failed reload shows the message view. Errors without a throwable are only
                // logged, and all others, including a null error, go to handleError.
                showNoBeat();
                if (error != null && error.getThrowable() == null) {
                    Timber.i(error, "error in getting beat list");
                } else {
                    AppController.getInstance().handleError(error);
                }
            }
        };

        // Both modes start from offset 0 for a full reload.
        if (!isLoadGuestData) {
            BeatService.with().getRecentBeatsWithOffset(0, delegate);
        } else {
            BeatService.with().getRecentBeatsForUnauthViewWithOffset(0, delegate);
        }
    }

    void showNoBeat() {
        if (beatListView == null) {
            return;
        }
        singleMessageButtonView.setVisibility(View.VISIBLE);
        beatListView.setVisibility(View.GONE);
    }

    protected void loadMore() {
        ApiServiceDelegate<BeatArrayEndPoint> delegate = new ApiServiceDelegate<BeatArrayEndPoint>() {
            @Override
            public void success(BeatArrayEndPoint object) {
                // Appends the next page after the beats already loaded.
                items.addAll(object.beat);
                if (beatListView == null) {
                    return;
                }
                beatListView.stopLoadingMore();
                beatListView.notifyDataSetChanged();
            }

            @Override
            public void error(ZenneroError error) {
                if (beatListView != null) {
                    beatListView.stopLoadingMore();
                }
                // A failed page load keeps the current list. It shows the message view only when
                // nothing has been loaded yet.
                if (error != null && error.getThrowable() == null) {
                    Timber.i(error,"error in getting beat list more");
                    if (items != null && items.size() == 0) {
                        showNoBeat();
                    }
                } else {
                    AppController.getInstance().handleError(error);
                }
            }
        };
        if (!isLoadGuestData) {
            // The offset equals the number of beats held. For example, with 20 loaded, the request
            // starts at 20.
            BeatService.with().getRecentBeatsWithOffset(items.size(), delegate);
        } else {
            BeatService.with().getRecentBeatsForUnauthViewWithOffset(items.size(), delegate);
        }
    }


    @Override
    public List<Beat> beatListViewDataSource() {
        return items;
    }

    @Override
    public void listViewOnRefresh() {
        Timber.d("listViewOnRefresh");
        loadData();
    }

    @Override
    public void listViewOnLoadMore() {
        Timber.d("listViewOnLoadMore");
        loadMore();
    }

    /**
     * Sharing a beat triggers a full reload so the new beat appears.
     */
    public void onEvent(ShareBeatEvent event) {
        loadData();
    }

    public void onEvent(DeleteBeatEvent event) {
        int deletedBeatId = event.beatId;

        // Removes only the first beat with a matching id, and breaks straight after removing so
        // the for-each loop does not continue over the changed list.
        for (Beat beat : items) {
            if (deletedBeatId == beat.getBeatId()) {
                items.remove(beat);
                beatListView.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the event bus and nulls the injected views, which the delegates' null
        // checks rely on.
        AppController.getInstance().getEventBus().unregister(this);
        ButterKnife.reset(this);
    }


}
