/*
 * Lists the current user's activity feed with pull-to-refresh and paging. onCreateView wires the
 * list to an SActivityModel whose listener receives each server reply. A reply counts as the next
 * page when isLoadingMore is set, and as a refresh otherwise. Scroll events start paging at the
 * list end and tell the host MainActivity which way the user scrolls. Between onCreateView and
 * onDestroyView the fragment is registered on the event bus, where it drops activities of deleted
 * beats.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.Pref;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.helper.ListViewScrollTracker;
import com.zennero.Zennero.helper.Scrollable;
import com.zennero.Zennero.model.SActivityModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.ActivityListAdapter;
import com.zennero.Zennero.unit.ZenneroActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserActivityFragment extends BaseFragment implements Scrollable {
	protected SActivityModel activityModel;
	private ActivityListAdapter adapter;
	private View mListFooterView;
	protected ListView mListView;
	protected ListViewScrollTracker mScrollTracker;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	private View rootView;

	/**
	 * isLoadingMore blocks a second page request while one is pending; canLoadMore turns false
	 * after an empty page and back to true on each refresh.
	 */
	private Boolean isLoadingMore = false;
	private Boolean canLoadMore = true;

	private void loadDataFromCache() {

	}

	/**
	 * The spinner is shown before the first page is requested, and onRequestReceived or
	 * onRequestFail hides it again.
	 */
	private void retrieveNotification() {
		mSwipeRefreshLayout.setRefreshing(true);
		activityModel.downloadCurrentUserActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user_activity, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		mSwipeRefreshLayout.setColorScheme(R.color.swipeRefresh1, R.color.swipeRefresh2, R.color.swipeRefresh3, R.color.swipeRefresh4);
		mListView = (ListView) rootView.findViewById(R.id.listView);
		mListFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_activity_loading, mListView, false);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(BaseActivity.WIDTH, AbsListView.LayoutParams.WRAP_CONTENT);
		mListFooterView.setLayoutParams(params);
		// Adding a footer before setAdapter makes the list wrap the adapter, so on older Android
		// versions footers can still be added and removed later.
		mListView.addFooterView(mListFooterView);

		BusProvider.getInstance().register(this);
		activityModel = new SActivityModel(modelDataChangeListener);
		// The adapter reads the model's own list, so model inserts appear after
		// notifyDataSetChanged.
		adapter = new ActivityListAdapter(getActivity(), activityModel.getList());
		mListView.setAdapter(adapter);
		mScrollTracker = new ListViewScrollTracker(mListView);
		mListView.setOnScrollListener(onScrollListener);

        //make sure the loading footer view is removed from list view
        mListView.removeFooterView(mListFooterView);

		//load data
		loadDataFromCache();
		//retrieve data from server
		retrieveNotification();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	protected void onLoadMore() {
		if(!isLoadingMore) {
			isLoadingMore = true;
			mListView.addFooterView(mListFooterView);
			// The footer stays visible until the reply or the failure callback removes it.
			activityModel.downloadCurrentUserActivity(activityModel.numberOfItem());
		}
	}

	protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			retrieveNotification();
		}
	};

	private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
		@Override
		public void onDataWillReset() {

		}

		@Override
		public void onDataDidReset() {

		}

		@Override
		public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response) {
			if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
			if(response != null && response instanceof List) {
				List<ZenneroActivity> activities = (List<ZenneroActivity>) response;

				// This is a page reply: an empty list marks the end, so onScroll stops asking for
				// more until the next refresh.
				if(isLoadingMore) {
					isLoadingMore = false;
					//got more activities
					if (activities.size() > 0) {
						activityModel.insertObjects(activities);
					} else {
						//nothing more to load
						canLoadMore = false;
					}

					mListView.removeFooterView(mListFooterView);
				} else {
                    canLoadMore = true;
					// A refresh merges with overwrite: an activity equal to one already held
					// replaces it in place and any other is appended, so older entries stay in the
					// list.
					activityModel.insertObjects(activities, true);
                    //clear activity notification bubble
                    Pref.setActivityUnread(false);
                }
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestFail(ServerRequestManager.ServerRequest request, int errorCode, String errorName, String message) {
            if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
            // A failed page request releases the guard, so scrolling can ask again.
            if(isLoadingMore) {
                isLoadingMore = false;
                mListView.removeFooterView(mListFooterView);
            }
		}
	};

	@Subscribe
    //when a beat is deleted, remove the activities that reference it
    public void userDeletedBeat(BusProvider.OnDeleteBeatEvent event) {
        // Matches are gathered first and removed in one pass afterwards, because removing inside
        // the indexed loop would skip the entry that follows each removal.
        ArrayList<ZenneroActivity> removeList = new ArrayList<>();
        for (int i = 0; i < activityModel.getList().size(); i++) {
            if (activityModel.getList().get(i) != null && activityModel.getList().get(i).getBeat() != null) {
                //check beatId
                if (activityModel.getList().get(i).getBeat().getBeatId() == event.beatId) {
                    removeList.add(activityModel.getList().get(i));
                }
            }
        }
        //remove found activities
        activityModel.getList().removeAll(removeList);
        adapter.notifyDataSetChanged();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// scrolledOnce stays false until the first real scroll movement, so the first layout pass,
		// where a short list may already reach its end, does not start paging.
		private Boolean scrolledOnce = false;
		private Boolean wasScrollingDown = false;
		private Boolean isScrollingDown;


		private int mVisibleItemCount = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mVisibleItemCount = visibleItemCount;

			// The end is reached when the first visible index equals the count of items not shown.
			// For example, with 20 items and 5 visible, the end is reached when the first visible
			// item is 15.
			if (totalItemCount > 0 && scrolledOnce && (totalItemCount - visibleItemCount) == firstVisibleItem) {
				//load more
				if(UserActivityFragment.this.canLoadMore) {
					Slog.wtf(getClass(), "LOAD MORE BITCH!");
					UserActivityFragment.this.onLoadMore();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A negative offset counts as scrolling down and a positive one as scrolling up; zero
			// changes nothing and leaves scrolledOnce as it was.
			int incrementalOffset = mScrollTracker.calculateIncrementalOffset(view.getFirstVisiblePosition(), mVisibleItemCount);
			if(incrementalOffset != 0) {
				if(incrementalOffset < 0) {
					isScrollingDown = true;
				} else if(incrementalOffset > 0) {
					isScrollingDown = false;
				}

				if(!scrolledOnce) {
					scrolledOnce = true;
				}

				// isScrollingDown is always set before this call, since the call only happens for
				// a non-zero offset.
				onScrolling();
			}
			Slog.wtf(getClass(), "incrementalOffset: " + incrementalOffset);
		}

		// The host activity must be a MainActivity, otherwise the cast throws.
		private void onScrolling() {

			if(isScrollingDown) {
				((MainActivity)getActivity()).onScrollDown();
			} else {
				((MainActivity)getActivity()).onScrollUp();
			}

		}
	};

	@Override
	public void shouldScrollToTop() {
		// Selects the first item after any header views.
		getListView().setSelectionAfterHeaderView();
	}

	public ListView getListView() {
		return mListView;
	}
}
