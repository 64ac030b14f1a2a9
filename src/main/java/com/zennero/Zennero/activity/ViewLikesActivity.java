/*
 * Lists the users who liked a beat, loading them page by page as the user scrolls. The first
 * download replaces the model's data, and each later page is appended while a loading footer is
 * shown. Both the response and failure callbacks clear the loading state, and an empty page stops
 * further paging. The isLoadingMore and canLoadMore flags are shared by the scroll listener,
 * onLoadMore and the model callbacks.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.UserAdapter;
import com.zennero.Zennero.unit.User;

import java.util.List;

public class ViewLikesActivity extends StackActivity {
    private int beat_id;
    private Boolean isLoadingMore = false;
    private Boolean canLoadMore = true;

    private ListView listView;
    private UserModel userModel;
    private UserAdapter mAdapter;

    protected View mListFooterView;

    private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest baseRequest, Object list) {
            if (list != null && list instanceof List) {
                List<User> usersReference = (List<User>) list;
                // A load-more response appends; any other response is treated as a fresh first
                // page that replaces the model's data and re-enables paging.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    if (usersReference.size() > 0) {
                        userModel.insertObjects(usersReference);
                    } else {
                        // An empty page means the end was reached, so scrolling to the bottom no
                        // longer triggers requests.
                        canLoadMore = false;
                    }
                    listView.removeFooterView(mListFooterView);
                } else {
                    canLoadMore = true;
                    userModel.insertObjects(usersReference, true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest baseRequest, int failCode, String TAG, String description) {
            // canLoadMore is left unchanged, so the next time the end of the list is reached the
            // same page is requested again.
            if (isLoadingMore) {
                isLoadingMore = false;
                listView.removeFooterView(mListFooterView);
            }
        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Stays false until the first scroll state change, so onScroll calls made during the
        // initial layout cannot start a load.
        private Boolean scrolledOnce = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load the next page once the user has scrolled to the end of the list
            if (totalItemCount > 0) {
                if (scrolledOnce) {
                    // True when the last item is on screen: for 20 items with 8 visible,
                    // firstVisibleItem is 12 and 20 - 8 = 12.
                    if (totalItemCount - visibleItemCount == firstVisibleItem && canLoadMore) {
                        onLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolledOnce = true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_likes);

        listView = (ListView) findViewById(R.id.list_likes);
        // Without extras or a valid beat_id nothing is set up, so userModel stays null, which
        // onDestroy checks for.
        if (getIntent().getExtras() == null) {
            return;
        }
        // The -1 default makes a missing beat_id and a beat_id of -1 look the same, and both stop
        // here.
        if (getIntent().getExtras().getInt("beat_id", -1) == -1) {
            return;
        }
        beat_id = getIntent().getExtras().getInt("beat_id");

        userModel = new UserModel(modelDataChangeListener);
        mListFooterView = LayoutInflater.from(this).inflate(R.layout.item_list_activity_loading, listView, false);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(BaseActivity.WIDTH, AbsListView.LayoutParams.WRAP_CONTENT);
        mListFooterView.setLayoutParams(params);

        mAdapter = new UserAdapter(this, userModel.getList());
        // On older Android versions a ListView only accepts footers added after setAdapter if one
        // was added before it, so the footer is added and removed around setAdapter.
        listView.addFooterView(mListFooterView);
        listView.setOnScrollListener(onScrollListener);
        listView.setAdapter(mAdapter);
        listView.removeFooterView(mListFooterView);
        userModel.downloadLikedUser(beat_id);
    }

    protected void onLoadMore() {
        // Guards against overlapping page requests while one is still pending.
        if (!isLoadingMore) {
            isLoadingMore = true;
            listView.addFooterView(mListFooterView);
            // Passes the number of users already held, alongside the beat id, for the next page
            // request.
            userModel.downloadLikedUser(beat_id, userModel.numberOfItem());
        }
    }

    @Override
    public void onDestroy() {
        if (userModel != null) {
            userModel.setModelDataChangeListener(null);
            userModel.cancelAllRequest();
        }
        super.onDestroy();
    }
}
