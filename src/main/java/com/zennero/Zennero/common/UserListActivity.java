/*
 * Shows a growing list of users from one of three sources: people who liked a beat, the users
 * someone follows, or someone's followers. Each static starter puts a type constant and a beat or
 * user id into the intent. onCreate reads the type from options(), wires up the toolbar, retry
 * button and list, then calls loadData. loadData asks BeatService or UserService for more users,
 * passing how many are already held, and success appends the results to users, which backs
 * UserListAdapter. Scrolling near the end calls loadData again, while errors and missing ids show
 * the message view with its retry button.
 */
package com.zennero.Zennero.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.common.adapters.UserListAdapter;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.FollowEndPoint;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

import timber.log.Timber;

public class UserListActivity extends BaseActivity implements ApiServiceDelegate {

    /**
     * These values pick both the service call and the title in loadData, and the screen name in
     * getScreenName.
     */
    public static final int TYPE_VIEW_LIKES = 1;
    public static final int TYPE_VIEW_FOLLOWINGS = 2;
    public static final int TYPE_VIEW_FOLLOWERS = 3;

    static final String kType = "type";
    static final String kUserId = "userId";
    static final String kBeatId = "beatId";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.listView)
    SuperRecyclerView listView;
    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;

    LinearLayoutManager lm;
    UserListAdapter userListAdapter;

    /**
     * A value of -1 means no type was supplied; loadData then shows the no-user view and makes no
     * request.
     */
    int type = -1;

    /**
     * Shared by the adapter and the paging logic: its size is the offset passed to each request,
     * and success only ever appends to it.
     */
    ArrayList<User> users;

    public static void startViewLikesActivity(Context context, int beatId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(kType, TYPE_VIEW_LIKES);
        intent.putExtra(kBeatId, beatId);
        context.startActivity(intent);
    }

    public static void startViewFollowingActivity(Context context, int userId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(kType, TYPE_VIEW_FOLLOWINGS);
        intent.putExtra(kUserId, userId);
        context.startActivity(intent);
    }

    public static void startViewFollowerActivity(Context context, int userId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(kType, TYPE_VIEW_FOLLOWERS);
        intent.putExtra(kUserId, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ButterKnife.inject(this);

        users = new ArrayList<>();
        // If options() is null or has no type, type stays -1.
        if (options() != null && options().containsKey(kType)) {
            type = options().getInt(kType);
        }
        setupToolBar();
        setupSingleMessageButtonView();
        setupListView();
        loadData();
    }

    /**
     * Each call passes users.size() as the offset, for example 20 after a first batch of 20 users,
     * so repeated calls from paging or retry continue past what is already shown.
     */
    private void loadData() {
        if (type != -1) {
            // The switch has no default branch, so a type other than 1, 2, 3 or -1 sends no
            // request and changes no view.
            switch (type) {
                case TYPE_VIEW_LIKES:
                    setTitle(R.string.people_who_liked);
                    // A missing id reads as -1 and shows the no-user view instead of sending a
                    // request.
                    int beatId = options().getInt(kBeatId, -1);
                    if (beatId != -1) {
                        BeatService.with().likeList(beatId, users.size(), this);
                    } else {
                        showNoUser();
                    }
                    break;
                case TYPE_VIEW_FOLLOWINGS:
                    setTitle(R.string.followings);
                    int followinguserid = options().getInt(kUserId, -1);
                    if (followinguserid != -1) {
                        UserService.with().getFollowings(followinguserid, users.size(), this);
                    } else {
                        showNoUser();
                    }
                    break;
                case TYPE_VIEW_FOLLOWERS:
                    setTitle(R.string.follower);
                    int followeruserid = options().getInt(kUserId, -1);
                    if (followeruserid != -1) {
                        UserService.with().getFollowers(followeruserid, users.size(), this);
                    } else {
                        showNoUser();
                    }
                    break;
            }
        } else {
            showNoUser();
        }
    }

    private void setupListView() {
        lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(lm);
        userListAdapter = new UserListAdapter(users);
        listView.setAdapter(userListAdapter);
        // SuperRecyclerView calls onMoreAsked when the user scrolls near the end of the list,
        // using 5 as its item threshold, and each such call loads the next batch.
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                loadData();
            }
        }, 5);
    }

    private void setupSingleMessageButtonView() {
        // Retry hides the message, shows the list again and requests from the current offset, so
        // users already loaded are kept.
        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleMessageButtonView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                loadData();
            }
        });
    }

    private void setupToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The done action is consumed and has no effect here.
        if (id == R.id.action_done) {
            return true;
        }

        // There is no return after finish, so the home item still goes on to the superclass
        // handler.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // Any type other than likes or followers, including -1, is reported as "Auth Following".
        return type == TYPE_VIEW_LIKES ? "Auth Liked Table" : type == TYPE_VIEW_FOLLOWERS ? "Auth Follower" : "Auth Following";
    }

    // rest delegate
    @Override
    public void success(Object object) {
        // Likes and follow lists arrive as different response types: UsersEndPoint carries its
        // users in user, and FollowEndPoint in follower. Any other object is ignored.
        if (object instanceof UsersEndPoint) {
            users.addAll(((UsersEndPoint)object).user);
            if (users != null) {
                // The size is zero only when nothing has been loaded at all. An empty later batch
                // on a non-empty list just refreshes the adapter and stops the loading indicator.
                if (users.size() == 0) {
                    showNoUser();
                } else {
                    userListAdapter.notifyDataSetChanged();
                    listView.hideMoreProgress();
                }
            }
        } else if (object instanceof FollowEndPoint) {
            users.addAll(((FollowEndPoint)object).follower);
            if (users != null) {
                if (users.size() == 0) {
                    showNoUser();
                } else {
                    userListAdapter.notifyDataSetChanged();
                    listView.hideMoreProgress();
                }
            }
        }
    }

    @Override
    public void error(ZenneroError error) {
        // The message view is shown first on every failure. An error without a throwable is only
        // logged at info level; any other error, including a null one, is passed to AppController.
        showNoUser();
        if (error != null && error.getThrowable() == null) {
            Timber.i(error,"In get user list activity");
        } else {
            AppController.getInstance().handleError(error);
        }
    }

    /**
     * Used both for empty results and for failures, so the same retry button covers both cases.
     */
    private void showNoUser() {
        singleMessageButtonView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
