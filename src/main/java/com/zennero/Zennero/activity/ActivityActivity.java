/*
 * Shows a list of ZenneroActivity items downloaded by SActivityModel, with pull-to-refresh.
 * onCreate builds the model with the listener below, wraps the model's list in an
 * ActivityListAdapter and then starts a download. A pull gesture starts the same download again.
 * Each download shows the refresh spinner, and the listener hides it on both success and failure.
 * On success the listener stores any returned list in the model, refreshes the adapter and clears
 * the unread-activity flag, and onDestroy detaches the listener and cancels pending requests.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.Pref;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.SActivityModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.ActivityListAdapter;
import com.zennero.Zennero.unit.ZenneroActivity;

import java.util.List;

public class ActivityActivity extends StackActivity {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;

    protected SActivityModel activityModel;
    private ActivityListAdapter adapter;

    /**
     * Receives the results of the model's downloads; the two reset callbacks do nothing here.
     */
    private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            // A response that is not a List, including null, skips the insert, but the adapter
            // refresh and the unread flag below still run.
            if (response != null && response instanceof List) {
                List<ZenneroActivity> activities = (List<ZenneroActivity>) response;
                activityModel.insertObjects(activities, true);
            }

            adapter.notifyDataSetChanged();
            Pref.setActivityUnread(false);
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String errorName, String errorMessage) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            retrieveNotification();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorScheme(R.color.swipeRefresh1, R.color.swipeRefresh2, R.color.swipeRefresh3, R.color.swipeRefresh4);

        mListView = (ListView) findViewById(R.id.listView);

        // The model and the adapter must exist before retrieveNotification runs, because the
        // success callback calls adapter.notifyDataSetChanged.
        activityModel = new SActivityModel(modelDataChangeListener);
        adapter = new ActivityListAdapter(this, activityModel.getList());
        mListView.setAdapter(adapter);

        loadDataFromCache();
        retrieveNotification();
    }

    private void loadDataFromCache() {
    }

    private void retrieveNotification() {
        // The spinner is turned on by hand so that the first load, which no pull gesture started,
        // also shows it.
        mSwipeRefreshLayout.setRefreshing(true);
        activityModel.downloadCurrentUserActivity();
    }

    @Override
    public void onDestroy() {
        if(activityModel!=null){
            // Dropping the listener removes the model's reference back to this activity's adapter
            // and refresh layout before the pending requests are cancelled.
            activityModel.setModelDataChangeListener(null);
            activityModel.cancelAllRequest();
        }
        super.onDestroy();
    }
}
