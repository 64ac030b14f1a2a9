/*
 * Hosts a vertical list of users found through Facebook inside a frame. Each constructor inflates
 * the layout, binds facebookUserList and sets the layout manager. setDataSource wraps the list
 * from the DataSource in a UserListAdapter and attaches it. notifyDataSetChanged refreshes that
 * adapter once it exists.
 */
package com.zennero.Zennero.friends.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.adapters.UserListAdapter;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class FacebookUserListView extends FrameLayout {

    private LinearLayoutManager   lm;
    UserListAdapter mAdapter;

    @InjectView(R.id.facebookUserList) SuperRecyclerView facebookUserList;

    private DataSource dataSource;

    /**
     * Queried only when setDataSource runs; the adapter receives the list from the second call.
     */
    public interface DataSource {
        ArrayList<User> facebookUserListViewDataSource();
    }

    public FacebookUserListView(Context context) {
        super(context);
        init();
    }

    public FacebookUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_facebook_user_list, this, true);
        ButterKnife.inject(this, root);
        setupRecyclerView();
    }

    public void notifyDataSetChanged() {
        // mAdapter stays null until setDataSource gets a source with a non-null list; until then
        // this call does nothing.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        if (null != this.dataSource) {
            // A null source or null list leaves any adapter attached earlier in place.
            if (null != this.dataSource.facebookUserListViewDataSource()) {

                mAdapter = new UserListAdapter(this.dataSource.facebookUserListViewDataSource());
                facebookUserList.setAdapter(mAdapter);
            }
        }
    }

    private void setupRecyclerView() {
        lm = new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // This lays out one extra screen height of rows beyond the visible area, so rows
                // are ready before they scroll into view.
                return AppController.getInstance().getScreenHeight();
            }
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        facebookUserList.setLayoutManager(lm);
    }
}
