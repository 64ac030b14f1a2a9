/*
 * Shows a pull-to-refresh list of the users following, or followed by, the user whose id arrives
 * in the intent extras, with the follow_status extra choosing the list. Requests go through a
 * UserModel whose single listener receives every page. A plain request loads the first page, while
 * scrolling to the bottom asks for the next page at an offset equal to the number of users already
 * held. The isLoadingMore and canLoadMore flags are shared by the scroll listener, onLoadMore and
 * the model listener; they keep only one page request in flight and stop paging once an empty page
 * comes back.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.XSwipeRefreshLayout;
import com.zennero.Zennero.ui.adapter.UserAdapter;
import com.zennero.Zennero.unit.User;

import java.util.List;

public class FollowerActivity extends StackActivity
{
    /**
     * Values expected in the follow_status extra; they choose both the title and which list is
     * downloaded.
     */
    public static final int ALL_FOLLOWING = 1;
    public static final int ALL_FOLLOWER = 2;

    private static final int NUM_OF_FOLLOWS = 50;

    // input parameter
    protected UserModel userModel;
    protected int mUserId;
    /**
     * Stays -1 when the intent has no extras, and getInt yields 0 for a missing key, so in both
     * cases no title is set and no request is made.
     */
    protected int mFollowStatus = -1;
    protected int mFollowCount = -1;
    protected int mLimit = 0;

    // view stuff
    private static UserAdapter mAdapter;
    protected ListView mList;
    protected View mListFooterView;
    private XSwipeRefreshLayout mSwipeRefreshLayout;
    private Boolean isLoadingMore = false;
    private Boolean canLoadMore = true;

    private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }

        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object result) {

            // Any reply stops the refresh spinner, which both retrieveFollowers variants turn on.
            if(mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            if(result instanceof List<?>){
                List<User> list = (List<User>)result;
                // A load-more reply appends a non-empty page, while an empty page means the end
                // was reached, so paging stops until the next full reload; the footer is removed
                // in both cases.
                if(isLoadingMore) {
                    isLoadingMore = false;
                    if (list.size() > 0) {
                        // append the next page
                        userModel.insertObjects(list);
                    }else{
                        canLoadMore = false;
                    }
                    mList.removeFooterView(mListFooterView);
                }else{
                    // A full reload, from onCreate or pull-to-refresh, turns paging back on and
                    // passes true to insertObjects for the first page.
                    canLoadMore = true;
                    userModel.insertObjects(list, true);
                }
            }

            FollowerActivity.this.notifyDataSetChanged();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String error, String errorMessage) {
            if(mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            // On failure canLoadMore is left as it was, so the next scroll to the bottom requests
            // the same page again.
            if(isLoadingMore) {
                isLoadingMore = false;
                mList.removeFooterView(mListFooterView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        mAdapter = null;
        mLimit = NUM_OF_FOLLOWS;

        // get parameter
        if(getIntent().getExtras() != null){
            mUserId = getIntent().getExtras().getInt("user_id");
            mFollowStatus = getIntent().getExtras().getInt("follow_status");
            mFollowCount = getIntent().getExtras().getInt("follow_count");
        }

        // prepare data model
        userModel = new UserModel(modelDataChangeListener);

        // set title depends on FOLLOWING/FOLLOWER
        switch (mFollowStatus) {
            case ALL_FOLLOWING:
                setTitle(getString(R.string.title_activity_following));
                break;
            case ALL_FOLLOWER:
                setTitle(getString(R.string.title_activity_follower));
                break;
            default:
                break;
        }

        mList = (ListView) findViewById(R.id.list_follow);

        // setup swipe down to refresh
        mSwipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        // add footer
        mListFooterView = LayoutInflater.from(this).inflate(R.layout.item_list_activity_loading, mList, false);
        ListView.LayoutParams params = new ListView.LayoutParams(BaseActivity.WIDTH, ListView.LayoutParams.WRAP_CONTENT);
        mListFooterView.setLayoutParams(params);
        // The footer is attached before setAdapter and removed right after it. This makes ListView
        // wrap the adapter in a header/footer adapter, so onLoadMore can add the footer again
        // later; older platform versions only allow footers that were added before setAdapter.
        mList.addFooterView(mListFooterView);

        // setup scroller
        mList.setOnScrollListener(onScrollListener);

        // set the adapter to inflate data to view
        mAdapter = new UserAdapter(this, userModel.getList());
        mList.setAdapter(mAdapter);
        mList.removeFooterView(mListFooterView);

        // First load of the list once the views and adapter are in place.
        retrieveFollowers();
    }

    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new  SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
           retrieveFollowers();
        }
    };

    // set the model to retrieve the follower info from server
    private void retrieveFollowers(){
        mSwipeRefreshLayout.setRefreshing(true);
        if(mFollowStatus == ALL_FOLLOWER){
            userModel.downloadUserFollowerList(mUserId);
        }else if(mFollowStatus == ALL_FOLLOWING){
            userModel.downloadUserFollowingList(mUserId);
        }else{
            // With an unknown follow status no request is made, so the spinner is turned off here
            // at once.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void retrieveFollowers(int offset){
        // Called only from onLoadMore; it shows the refresh spinner as well as the list footer
        // while the page loads.
        mSwipeRefreshLayout.setRefreshing(true);

        if(mFollowStatus == ALL_FOLLOWER){
            userModel.downloadUserFollowerList(mUserId, offset);
        }else if(mFollowStatus == ALL_FOLLOWING){
            userModel.downloadUserFollowingList(mUserId, offset);
        }

    }

    private void notifyDataSetChanged(){
        mAdapter.notifyDataSetChanged();
    }

    protected void onLoadMore() {
        // The flag blocks repeat requests while onScroll keeps firing at the bottom. The offset is
        // the number of users already loaded, so after a first page of 50 the next request starts
        // at 50.
        if(!isLoadingMore) {
            isLoadingMore = true;
            mList.addFooterView(mListFooterView);
            retrieveFollowers(userModel.numberOfItem());
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Set on the first scroll-state change, so the onScroll calls made while the list is first
        // laid out cannot start paging.
        private Boolean scrolledOnce = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last item is visible: with 50 items, 10 visible and the first visible
            // at index 40, 50 - 10 equals 40.
            if(totalItemCount > 0 && scrolledOnce && (totalItemCount - visibleItemCount == firstVisibleItem)) {
                if(canLoadMore)
                    onLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolledOnce = true;
        }
    };

    @Override
    public void onDestroy(){
        if(userModel != null){
            // Detaches the listener and cancels pending requests, so no reply reaches this
            // activity after its views are gone.
            userModel.setModelDataChangeListener(null);
            userModel.cancelAllRequest();
        }
        super.onDestroy();
    }
}
