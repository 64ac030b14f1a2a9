/*
 * Shows people search results for the keyword carried by SearchUserEvent posts. An event stores
 * the query, turns on the list's swipe-refresh indicator and calls SearchService with this
 * fragment as the delegate. On success a new UserListAdapter is built from the response. An empty
 * list, a null response or an error switches to the message-button view, whose button reruns the
 * stored query. The fragment listens on the event bus only between onCreateView and onDestroyView.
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

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.adapters.UserListAdapter;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.SearchUserEvent;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SearchService;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class SearchPeopleFragment extends Fragment implements ApiServiceDelegate<UsersEndPoint> {

    @InjectView(R.id.singleMessageButtonView) SingleMessageButtonView singleMessageButtonView;
    @InjectView(R.id.userList) SuperRecyclerView userList;

    LinearLayoutManager lm;
    String query;

    /**
     * Stores the query in the arguments bundle under the key "query", and the framework keeps that
     * bundle when it re-creates the fragment. The no-argument overload passes an empty string.
     */
    public static SearchPeopleFragment newInstance(String query) {
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchPeopleFragment newInstance() {
        return newInstance("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts until onDestroyView, so events posted while the view does not exist
        // are missed.
        AppController.getInstance().getEventBus().register(this);

        View rootView = inflater.inflate(R.layout.fragment_search_people, container, false);

        ButterKnife.inject(this, rootView);

        lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        // The layout manager is set here, before success later sets an adapter on the list.
        userList.setLayoutManager(lm);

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
        userList.setVisibility(View.VISIBLE);
        SearchService.with().searchUser(query, this);
    }

    private String getQuery() {
        // Returns the stored argument, or an empty string when the arguments or the key are
        // absent.
        return getArguments() != null && getArguments().containsKey("query") ? getArguments().getString("query", "") : "";
    }

    @Override
    public void success(UsersEndPoint object) {
        // Responses that arrive after onDestroyView find userList null and are ignored.
        if (userList == null) {
            return;
        }
        if (object != null) {
            // Each response gets a new list and adapter, so old and new results never mix. The
            // adapter is set even when the list is empty, just before the no-match view replaces
            // the list.
            ArrayList<User> items = new ArrayList<>();
            for (User user : object.user) {
                items.add(user);
            }
            userList.setAdapter(new UserListAdapter(items));
            if (items.size() == 0) {
                showNoMatchResult();
            }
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
        if (singleMessageButtonView == null) {
            return;
        }
        singleMessageButtonView.setVisibility(View.VISIBLE);
        userList.setVisibility(View.GONE);
    }

    public void search(String query) {
        // Dereferences userList, so the view must exist. That holds while the fragment is
        // registered for events.
        userList.getSwipeToRefresh().setRefreshing(true);
        loadData(query);
    }

    /**
     * Null queries are skipped. Any other query, including an empty string, is stored and
     * searched.
     */
    public void onEvent(SearchUserEvent event) {
        if (event.query != null) {
            query = event.query;
            search(event.query);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
        AppController.getInstance().getEventBus().unregister(this);
    }
}
