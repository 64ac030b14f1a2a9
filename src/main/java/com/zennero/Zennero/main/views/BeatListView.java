/*
 * A FrameLayout that inflates view_beatlist, injects its SuperRecyclerView and gives it a vertical
 * linear layout. The host supplies beats through setDataSource, which builds a BeatAdapter over
 * the returned list. After changing that list, the host calls notifyDataSetChanged.
 * Pull-to-refresh and load-more gestures are forwarded to the host's listeners, and the host ends
 * each spinner with stopRefreshing or stopLoadingMore.
 */
package com.zennero.Zennero.main.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.main.BeatAdapter;
import com.zennero.Zennero.unit.Beat;

import java.util.List;

public class BeatListView extends FrameLayout {

    /**
     * setDataSource calls this twice, once for a null check and once to build the adapter, so it
     * should return the same list each time.
     */
    public static interface DataSource {
        public List<Beat> beatListViewDataSource();
    }

    public static interface ListViewOnRefreshListener {
        public void listViewOnRefresh();
    }

    public static interface ListViewOnLoadMoareListener {
        public void listViewOnLoadMore();
    }

    public ListViewOnRefreshListener listViewOnRefreshListener;
    public ListViewOnLoadMoareListener listViewOnLoadMoareListener;
    private DataSource dataSource;
    private LinearLayoutManager lm;

    @InjectView(R.id.beatList)
    SuperRecyclerView beatList;

    BeatAdapter mAdapter;

    public BeatListView(Context context) {
        super(context);
        init();
    }

    public BeatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BeatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot true places the layout's children inside this view, and injection must come
        // after inflation so that beatList can be found.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_beatlist, this, true);
        ButterKnife.inject(this, root);
        setupRecyclerView();
    }

    /**
     * Does nothing until setDataSource has created an adapter.
     */
    public void notifyDataSetChanged() {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // A null source or a null list leaves any earlier adapter attached, since mAdapter is not
        // cleared.
        if(this.dataSource != null && this.dataSource.beatListViewDataSource() != null) {
            mAdapter = new BeatAdapter(this.dataSource.beatListViewDataSource(), getContext());
            beatList.setAdapter(mAdapter);
        }
    }

    public void setListViewOnRefreshListener(ListViewOnRefreshListener l) {
        this.listViewOnRefreshListener = l;
        // The wrapper reads the public field each time a refresh fires, so a later assignment to
        // that field changes which callback runs.
        beatList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listViewOnRefreshListener.listViewOnRefresh();
            }
        });
    }

    public void stopRefreshing() {
        beatList.getSwipeToRefresh().setRefreshing(false);
    }

    public void setListViewOnLoadMoareListener(ListViewOnLoadMoareListener l) {
        this.listViewOnLoadMoareListener = l;
        // The 5 is passed to SuperRecyclerView as its item threshold for asking for more while the
        // user scrolls toward the end of the list.
        beatList.setupMoreListener(new OnMoreListener() {

            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                listViewOnLoadMoareListener.listViewOnLoadMore();
            }
        }, 5);
    }

    public void stopLoadingMore() {
        // Call this after new beats have been appended, so the load-more progress indicator goes
        // away.
        beatList.hideMoreProgress();
    }

    private void setupRecyclerView(){
        lm = new LinearLayoutManager(getContext()) {
            // Lay out one extra screen height of items ahead of scrolling
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return AppController.getInstance().getScreenHeight();
            }
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        beatList.setLayoutManager(lm);
    }
}
