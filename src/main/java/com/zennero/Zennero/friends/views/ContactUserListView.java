/*
 * Hosts a vertical list of app users and phone contacts inside a frame. Every constructor inflates
 * the layout, binds contactUserList and installs the layout manager, so the list exists before any
 * data arrives. setDataSource then builds a ContactUserAdapter from the two lists the DataSource
 * returns. notifyDataSetChanged refreshes the adapters after those lists change.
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
import com.zennero.Zennero.friends.ContactUserAdapter;
import com.zennero.Zennero.unit.ContactUser;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class ContactUserListView extends FrameLayout {

    private LinearLayoutManager   lm;
    ContactUserAdapter mAdapter;
    UserListAdapter mServerAdapter;

    @InjectView(R.id.contactUserList) SuperRecyclerView contactUserList;

    private DataSource dataSource;

    /**
     * Supplies the contact list and the matched server-user list. Both are read only when
     * setDataSource runs.
     */
    public interface DataSource {
        ArrayList<ContactUser> contactUserListViewDataSource();

        ArrayList<User> contactServerUserListViewDataSource();
    }

    public ContactUserListView(Context context) {
        super(context);
        init();
    }

    public ContactUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_user_list, this, true);
        ButterKnife.inject(this, root);
        setupRecyclerView();
    }

    /**
     * Each adapter that has not been created yet is skipped, so calling this before a usable data
     * source is set does nothing.
     */
    public void notifyDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }

        if (null != mServerAdapter) {
            mServerAdapter.notifyDataSetChanged();
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        if (null != this.dataSource) {
            // A null source or null contact list creates no adapter and leaves any adapter
            // attached earlier in place.
            if (null != this.dataSource.contactUserListViewDataSource()) {

                // The contact getter is called a second time here, so the adapter holds whatever
                // list that call returns.
                mAdapter = new ContactUserAdapter(this.dataSource.contactUserListViewDataSource(), this.dataSource.contactServerUserListViewDataSource());
                contactUserList.setAdapter(mAdapter);
            }
        }
    }

    private void setupRecyclerView() {
        lm = new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Requesting one extra screen height of layout space makes the manager lay out
                // rows beyond the visible area before they scroll in.
                return AppController.getInstance().getScreenHeight();
            }
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        contactUserList.setLayoutManager(lm);
    }
}
