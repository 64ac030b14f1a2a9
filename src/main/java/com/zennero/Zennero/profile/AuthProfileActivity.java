/*
 * Shows a profile as a header user above a paged list of that user's shared beats, kept in one
 * list shared with AuthProfileAdapter. Intent extras decide whose profile it is: a user id, a
 * username, or else the signed-in user. loadData starts the user and first-page requests, and the
 * delegates below fill the header, list and placeholder as the answers arrive in either order.
 * Swipe-to-refresh reruns loadData, and reaching the end calls loadMore with the list size as the
 * offset. Event bus subscriptions, held from onCreate to onDestroy, remove deleted beats and
 * update the header and the activity-tab dot.
 */
package com.zennero.Zennero.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.events.DeleteBeatEvent;
import com.zennero.Zennero.events.ProfileDataUpdatedEvent;
import com.zennero.Zennero.events.UnreadActivityNumberChangedEvent;
import com.zennero.Zennero.friends.AuthFindInviteFriendsActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class AuthProfileActivity extends BaseActivity implements ApiServiceDelegate<User> {

    /**
     * The user id extra has no constant; its literal key "userId" is used in startMeWithUserId,
     * loadData and loadMore and must stay the same in all three.
     */
    private static final String kUsername = "username";
    private static final String kStartTab = "tab";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.listView)
    SuperRecyclerView listView;

    @InjectView(R.id.placeholderLayout)
    LinearLayout placeholderLayout;

    @InjectView(R.id.placeholderTextView)
    TextView placeholderTextView;

    /**
     * Set by loadData and true only on the signed-in user's own profile; it gates the red dot, the
     * header refresh and which id loadMore uses.
     */
    boolean isCurrentUserProfile;
    private LinearLayoutManager layoutManager;
    /**
     * This same list object is handed to the adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Beat> beats = new ArrayList<>();

    /**
     * Set when a first page is requested, so the next successful page replaces the list instead of
     * being appended.
     */
    private boolean refreshingBeats = false;
    private boolean refreshingActivity = false;

    private AuthProfileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the views exist. Until loadData runs, isCurrentUserProfile is false
        // and beats is empty, so early events change nothing.
        AppController.getInstance().getEventBus().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authed_profile);

        ButterKnife.inject(this);
        setupToolbar();
        // Must run before loadData, because the response handlers use mAdapter and listView.
        setupRecyclerView();

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().getEventBus().unregister(this);
    }

    public static void startMeWithUserId(Context ctx, int userId) {
        Intent intent = new Intent(ctx, AuthProfileActivity.class);
        intent.putExtra("userId", userId);
        ctx.startActivity(intent);
    }

    public static void startMeWithUsername(Context ctx, String username) {
        Intent intent = new Intent(ctx, AuthProfileActivity.class);
        intent.putExtra(kUsername, username);
        ctx.startActivity(intent);
    }

    /**
     * Only the tab key is set, so loadData falls back to the signed-in user and setupRecyclerView
     * opens the activity tab.
     */
    public static void startMeWithActivity(Context ctx) {
        Intent intent = new Intent(ctx, AuthProfileActivity.class);
        intent.putExtra(kStartTab, 1);
        ctx.startActivity(intent);
    }

    private void loadData() {
        // Precedence is userId, then username, then the signed-in user. With none of these,
        // nothing is requested. Each load starts again from the first page, which replaces the list.
        refreshingBeats = true;
        // The id path asks for the user and the first page of beats at the same time, so either
        // answer can come back first.
        if (options() != null && options().containsKey("userId")) {
            UserService.with().getUserById(options().getInt("userId"), this);
            UserService.with().sharedBeats(options().getInt("userId"), 0, sharedBeatHandler);
            isCurrentUserProfile = false;
        } else if (options() != null && options().containsKey(kUsername)) {
            // This path has no id yet, so it cannot ask for beats; getUserByUsernameHandler
            // requests them once the user arrives.
            UserService.with().getUserByUsername(options().getString(kUsername), getUserByUsernameHandler);
            isCurrentUserProfile = false;
        } else if (SBUser.currentUser() != null) {
            UserService.with().getUserById(SBUser.currentUser().getUserId(), this);
            isCurrentUserProfile = true;
            // Fills the header at once from the stored signed-in user, before the server's answer
            // replaces it.
            if (mAdapter != null) {
                User user = SBUser.currentUser().toUser();
                mAdapter.setProfileHeaderUser(user);
                mAdapter.notifyDataSetChanged();
            }
            UserService.with().sharedBeats(SBUser.currentUser().getUserId(), 0, sharedBeatHandler);
            refreshingActivity = true;
        }
    }

    private void loadMore() {
        // The first page is still on its way; asking now would load it twice.
        if (beats.size() == 0) return;
        // The offset is the number of beats already held: with 20 loaded, the next request starts
        // at 20.
        if (isCurrentUserProfile) {
            UserService.with().sharedBeats(SBUser.currentUser().getUserId(), beats.size(), sharedBeatHandler);
        } else if (options() != null && options().containsKey("userId")) {
            UserService.with().sharedBeats(options().getInt("userId"), beats.size(), sharedBeatHandler);
        } else {
            // Username profiles take the id from the header user that getUserByUsernameHandler
            // set.
            UserService.with().sharedBeats(mAdapter.user.getUserId(), beats.size(), sharedBeatHandler);
        }
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return AppController.getInstance().getScreenHeight();
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The value of the tab extra is never read; its presence together with a signed-in user
        // selects the activity tab.
        if (getIntent() != null && getIntent().hasExtra(kStartTab) && SBUser.currentUser() != null) {
            mAdapter = new AuthProfileAdapter(beats, this);
            mAdapter.didSelectActivityTab();

        } else {
            mAdapter = new AuthProfileAdapter(beats, this);
        }
        listView.setAdapter(mAdapter);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadData();
            }
        });

        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                loadMore();
            }
        }, 1);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_authed_profile, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_invite_friends) {
            GoogleAnalyzer.createEvent("Auth Profile", "Press Find Friends Button");
            loadFindInviteFriends();
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadFindInviteFriends() {
        Intent intent = new Intent(this, AuthFindInviteFriendsActivity.class);
        startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "Auth Profile";
    }

    /**
     * Handles the username lookup. A visible profile gets its first page of beats requested; a
     * hidden one gets the private-account placeholder and no beats request.
     */
    ApiServiceDelegate<User> getUserByUsernameHandler = new ApiServiceDelegate<User>() {
        @Override
        public void success(User user) {
            if (shouldDisplayBeat(user)) {
                if (mAdapter != null) {
                    mAdapter.setProfileHeaderUser(user);

                    UserService.with().sharedBeats(user.getUserId(), 0, sharedBeatHandler);
                }

                placeholderLayout.setVisibility(View.GONE);
            } else {
                mAdapter.setProfileHeaderUser(user);
                placeholderLayout.setVisibility(View.VISIBLE);
                placeholderTextView.setText(R.string.profile_placeholder_private_account_text);
            }
        }

        // Errors are ignored here, so a failed lookup leaves the list and placeholder as they
        // were.
        @Override public void error(ZenneroError errorMessage) {

        }
    };

    /**
     * Receives every page of beats, whether loadData or loadMore asked for it.
     */
    ApiServiceDelegate<BeatArrayEndPoint> sharedBeatHandler = new ApiServiceDelegate<BeatArrayEndPoint>() {
        @Override public void success(BeatArrayEndPoint object) {
            // Stops the load-more spinner whichever request this page answers.
            listView.hideMoreProgress();

            // A first page replaces the list: after a refresh with 30 beats held and 20 returned,
            // 20 remain.
            if (refreshingBeats) {
                beats.clear();
                refreshingBeats = false;
            }

            beats.addAll(object.beat);

            // The placeholder shows only when nothing is loaded; the adapter is notified either way.
            if (beats.size() == 0 && object.beat.size() == 0) {
                placeholderLayout.setVisibility(View.VISIBLE);
                placeholderTextView.setText(R.string.no_available_beat);
            } else {
                placeholderLayout.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();

        }

        // On failure the held beats are kept, and the refresh flag is cleared so a later load-more
        // page is appended.
        @Override public void error(ZenneroError errorMessage) {
            listView.hideMoreProgress();
            listView.getSwipeToRefresh().setRefreshing(false);
            refreshingBeats = false;
        }
    };

    /**
     * Answers getUserById for the id and signed-in paths.
     */
    @Override
    public void success(User user) {
        if (shouldDisplayBeat(user)) {
            if (mAdapter != null) {

                // The beats request runs alongside this one, so the placeholder follows whatever
                // beats have arrived so far; sharedBeatHandler sets it again when its page comes.
                if (beats.size() > 0) {
                    placeholderLayout.setVisibility(View.GONE);
                } else {
                    placeholderLayout.setVisibility(View.VISIBLE);
                    placeholderTextView.setText(R.string.no_available_beat);
                }

                mAdapter.setProfileHeaderUser(user);
            }
        } else {
            // A hidden profile keeps its header but shows the private-account placeholder text.
            mAdapter.setProfileHeaderUser(user);
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderTextView.setText(R.string.profile_placeholder_private_account_text);
        }
    }

    @Override
    public void error(ZenneroError errorMessage) {
        AppController.getInstance().handleError(errorMessage);
    }

    /**
     * Returns false when the user is missing. A user's own profile is always shown. Another
     * user's beats are hidden only when private mode is on and the following status is "none" or
     * "requested"; a signed-out viewer sees only public accounts.
     */
    private boolean shouldDisplayBeat(User user) {
        if (user == null) return false;

        if (SBUser.currentUser() == null) return !user.isPrivateMode();
        // Private accounts hide their beats from users who are not accepted followers
        if (!user.getUsername().equals(SBUser.currentUser().getUsername())
                && !user.getFollowingStatus().equals("accepted")
                && (user.getFollowingStatus().equals("none") || user.getFollowingStatus().equals("requested"))
                && user.isPrivateMode()) {
            return false;
        }
        return true;
    }

    /**
     * The dot belongs to the activity tab, which only the signed-in user's own profile uses.
     */
    private void showRedDot() {
        if (this.isCurrentUserProfile) {
            mAdapter.showRedDotNextToActivityTab();
        }
    }

    private void hideRedDot() {
        if (this.isCurrentUserProfile) {
            mAdapter.hideRedDotNextToActivityTab();
        }
    }

    /**
     * Called through the event bus registered in onCreate; it removes the first beat whose id
     * matches.
     */
    public void onEvent(DeleteBeatEvent event) {
        int deletedBeatId = event.beatId;
        for (Beat beat : beats) {
            if (deletedBeatId == beat.getBeatId()) {
                beats.remove(beat);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Leaving the for-each right after remove is required, or the next iteration step
                // would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Shows the dot while the signed-in user has new activity and hides it otherwise; other users'
     * profiles are left untouched.
     */
    public void onEvent(UnreadActivityNumberChangedEvent event) {
        if (SBUser.currentUser() != null && SBUser.currentUser().containsNewActivity() && isCurrentUserProfile) {
            showRedDot();
        } else if (isCurrentUserProfile) {
            hideRedDot();
        }
    }

    /**
     * After the signed-in user's data changes, rebuilds the header from the stored user, but only
     * on that user's own profile.
     */
    public void onEvent(ProfileDataUpdatedEvent event) {
        if (isCurrentUserProfile && mAdapter != null && SBUser.currentUser() != null && SBUser.currentUser().toUser() != null) {
            User user = SBUser.currentUser().toUser();
            mAdapter.setProfileHeaderUser(user);
            mAdapter.notifyDataSetChanged();
        }
    }
}
