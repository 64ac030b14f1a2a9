/*
 * Shows a user's profile: a collapsing header with the user's details above a child HomeFragment
 * that lists the user's beats. The arguments pick whom to show: the current user, a user id, or a
 * username from outside. onViewCreated builds the header and footer, then either uses the current
 * user directly or fetches the user through the user model. Once a user arrives, downloadBeat
 * decides whether the beats may be fetched into the beat model, and that model's listener updates
 * the list and the footer. Scrolling the child list drives the toolbar alpha and the header
 * offset, and Otto events keep the profile in step with profile updates and with beats being
 * shared or deleted.
 */
package com.zennero.Zennero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.setting.SettingActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.helper.Scrollable;
import com.zennero.Zennero.model.BeatModel;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.CollapsingTitleLayout;
import com.zennero.Zennero.ui.ProfileFooter;
import com.zennero.Zennero.ui.ProfileHeader;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.FollowStatus;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProfileFragment extends BaseFragment implements Scrollable {
    /**
     * Argument keys read in onViewCreated. When several are present, the current-user flag wins,
     * then the user id, then the outside username.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_FROM_OUTSIDE = "outside";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CURRENT_USER = "self";

    private UserModel userModel;
    private BeatModel beatModel;
    /**
     * Id of the shown user. It is filled from the current user, the arguments or a downloaded
     * user, and it is passed to beat downloads.
     */
    private int user_id;
    private ProfileHeader header;
    private ProfileFooter footer;

    private ImageView setting;
    private ImageView refreshButton;
    private ProgressBar refreshingView;

    private Toolbar toolbar;

    /**
     * Child list of the user's beats, subclassed in place so that its loading, paging and scroll
     * callbacks read this fragment's shown user, beat model and toolbar. The initializer block
     * turns its pull-to-refresh off.
     */
    private HomeFragment homeFragment = new HomeFragment() {
        {
            setEnableRefreshing(false);
        }

        @Override
        protected void loadData() {
            // Nothing is requested until a user is known, so a call made before the user download
            // finishes does nothing.
            if (ProfileFragment.this.displayUser != null) {
                getModel().downloadUserBeats(ProfileFragment.this.displayUser.getUserId());
            }
        }

        @Override
        protected void onLoadMore() {
            if (ProfileFragment.this.displayUser == null || isLoadingMore) {
                return;
            }
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            // Paging starts once the last visible position reaches the load-more row at
            // numberOfItem() + 1. With 20 beats, reaching position 21 requests more with offset
            // 20. isLoadingMore stays true until the beat listener clears it on success or
            // failure, which blocks duplicate requests.
            if ((lastVisibleItem >= ProfileFragment.this.beatModel.numberOfItem() + 1)) {
                isLoadingMore = true;

                int lastItemSize = ProfileFragment.this.beatModel.numberOfItem() + 1;
                // The load-more spinner is shown only while the list is visible rather than a beat
                // detail. While a detail is showing, the beat listener shows a toast instead.
                if (!ProfileFragment.this.isProfileShowingBeatDetail) {
                    View loadMoreView = mLayoutManager.findViewByPosition(lastItemSize);
                    if (loadMoreView != null) {
                        View progress = loadMoreView.findViewById(R.id.progress);
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                }
                getModel().downloadUserBeats(ProfileFragment.this.displayUser.getUserId(),
                        ProfileFragment.this.beatModel.numberOfItem());
            }
        }

        @Override
        protected void onScrolled(int dx, int dy) {
            super.onScrolled(dx, dy);
            // Derives a collapse fraction from how far the row at position 1 has moved above the
            // 240 dp header height. With space at 480 px and the row's top at 240 px, offset is
            // (480 - 240) / 480 = 0.5, giving toolbar alpha 127. A top below 480 px clamps to 0,
            // and a negative top clamps to 1.
            if (ProfileFragment.this.homeFragment.getmLayoutManager().findViewByPosition(1) != null) {
                View v = ProfileFragment.this.homeFragment.getmLayoutManager().findViewByPosition(1);
                int space = CommonUtils.DpToPx(240);
                float offset = (float) (space - v.getTop()) / space;
                offset = Math.min(1, offset);
                if (offset < 0) {
                    offset = 0;
                }

                ProfileFragment.this.toolbar.getBackground().setAlpha((int) (255 * offset));
                ProfileFragment.this.collapsingTitleLayout.setScrollOffset(offset);

                // The header shift is the gap between the toolbar height and the header height,
                // scaled by offset. A 112 px toolbar with space 480 at offset 0.5 moves the header
                // by (112 - 480) × 0.5 = -184 px.
                int headerOffset = (int) ((ProfileFragment.this.toolbar.getHeight() - space) * offset);
                ProfileFragment.this.header.setScrollOffset(headerOffset);
                ProfileFragment.this.toolbarUserName.setAlpha(offset);
            }
        }

        @Override
        protected void handleBeatPlayingStatus(View view, int idx, boolean display) {
            // Passes idx minus one to the base implementation, so the base works with an index one
            // lower than the row position given here.
            super.handleBeatPlayingStatus(view, idx - 1, display);
        }

        @Override
        protected void beatDetailDidShow(boolean didShow) {
            // Records the detail state for the load-more paths. It fades the collapsing title out
            // over 200 ms while a detail is shown and back in when the detail closes.
            super.beatDetailDidShow(didShow);
            ProfileFragment.this.isProfileShowingBeatDetail = didShow;
            if (ProfileFragment.this.collapsingTitleLayout != null) {
                ProfileFragment.this.collapsingTitleLayout.animate().alpha(didShow ? 0 : 1).setDuration(200).setListener(null).start();
            }
        }
    };

    private TextView toolbarUserName;
    private CollapsingTitleLayout collapsingTitleLayout;
    private FrameLayout frame;

    private User displayUser;

    private boolean isProfileShowingBeatDetail;

    public static ProfileFragment newInstance(String username, boolean fromOutSide) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USERNAME, username);
        bundle.putBoolean(KEY_FROM_OUTSIDE, true);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds a profile for a user id; onViewCreated fetches that user with the user model.
     */
    public static ProfileFragment newInstance(int user_id) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_USER_ID, user_id);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Builds a profile for the current user when currentUser is true. That user is read from the
     * user manager without a download.
     */
    public static ProfileFragment newInstance(boolean currentUser) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CURRENT_USER, currentUser);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        userModel = new UserModel(userModelDataChangeListener);
        beatModel = new BeatModel(beatModelDataChangeListener);

        // The profile is built only on a first creation that has arguments. After a state restore,
        // or with no arguments, the view stays unfilled and only an error is logged.
        if (getArguments() != null && savedInstanceState == null) {
            header = new ProfileHeader(getActivity(), getChildFragmentManager());
            footer = new ProfileFooter(getActivity());

            frame = (FrameLayout) rootView.findViewById(R.id.frame);

            collapsingTitleLayout = (CollapsingTitleLayout) rootView.findViewById(R.id.collapsingTitleLayout);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbarUserName = (TextView) rootView.findViewById(R.id.toolbarUserName);
            refreshingView = (ProgressBar) rootView.findViewById(R.id.refreshingView);
            refreshButton = (ImageView) rootView.findViewById(R.id.refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user is refreshed through the user manager and any other user
                    // through the user model. Either way the refresh button is swapped for the
                    // spinner until hideProfileRefreshing runs.
                    if (getArguments().getBoolean(KEY_CURRENT_USER)) {
                        BaseApplication.getInstance().getUserManager().updateCurrentUserProfile();
                    }
                    else {
                        loadDataWithUserId();
                    }
                    showProfileRefreshing();
                }
            });

            setting = (ImageView) rootView.findViewById(R.id.setting);
            toolbarUserName.setAlpha(0);

            // An empty 240 dp view becomes the child list's header, reserving room at the top of
            // the list to match the 240 dp header placed in the collapsing layout.
            final View dummyView = new View(getActivity());
            dummyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.DpToPx(240)));
            homeFragment.setHeaderView(dummyView);
            homeFragment.setBeatModel(beatModel);

            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.DpToPx(240)));
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.DpToPx(200)));
            // The footer starts hidden. refreshView shows it with style 0 for a private profile
            // the viewer may not see, and the beat listener shows it with style 1 when there are
            // no beats.
            footer.setVisibility(View.GONE);

            linearLayout.addView(header);
            linearLayout.addView(footer);
            collapsingTitleLayout.addView(linearLayout, 0);
            // Toolbar background and title start transparent, matching a scroll offset of 0.
            toolbar.getBackground().setAlpha(0);

            // decide whether the current user profile is displaying?
            if (getArguments().getBoolean(KEY_CURRENT_USER)) {
                // The current user is read directly, so the header is filled without a user
                // download. Only this branch shows the settings button.
                displayUser = BaseApplication.getInstance().getUserManager().getCurrentUser();
                user_id = displayUser.getUserId();

                refreshView();

                getChildFragmentManager().beginTransaction().add(R.id.frame, homeFragment).commit();
                setting.setVisibility(View.VISIBLE);
                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        getActivity().startActivity(intent);
                    }
                });


            } else if (getArguments().getInt(KEY_USER_ID, -1) != -1) {
                // In the id and username branches, the child list is added right after the user
                // request starts. Its loadData does nothing until the user listener sets
                // displayUser.
                user_id = getArguments().getInt(KEY_USER_ID);
                if (savedInstanceState == null) {
                    loadDataWithUserId();
                    getChildFragmentManager().beginTransaction().add(R.id.frame, homeFragment).commit();
                }
            } else if (getArguments().getBoolean(KEY_FROM_OUTSIDE)) {
                String username = getArguments().getString(KEY_USERNAME);
                if (username != null) {
                    loadDataWithUsername(getArguments().getString(KEY_USERNAME));
                    getChildFragmentManager().beginTransaction().add(R.id.frame, homeFragment).commit();
                }
            }

            // Registered only when the profile was built; onDestroyView unregisters it.
            BusProvider.getInstance().register(this);
        } else {
            Slog.e(this.getClass(), "User Id cannot be null in ProfileFragment");
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener and cancelling requests keeps a late user response from updating
        // views that are being destroyed.
        if (userModel != null) {
            userModel.setModelDataChangeListener(null);
            userModel.cancelAllRequest();
        }
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    private void loadDataWithUserId() {
        // -1 marks no id. The result arrives in userModelDataChangeListener.
        if (user_id != -1) {
            userModel.downloadUserWithId(user_id);
        }
    }

    /**
     * Support outside request
     */
    private void loadDataWithUsername(String username) {
        Slog.i(getClass(), "handle outside request : " + username);
        if (username != null && userModel != null) {
            userModel.downloadUserWithUsername(username);
        }
    }

    private void showProfileRefreshing() {
        refreshButton.setVisibility(View.INVISIBLE);
        refreshingView.setVisibility(View.VISIBLE);
    }

    private void hideProfileRefreshing() {
        refreshButton.setVisibility(View.VISIBLE);
        refreshingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the spinner of the load-more row at n+1, if that row is on screen.
     */
    private void hideLoadMoreProgress() {
        View loadMoreView = homeFragment.mLayoutManager.findViewByPosition(beatModel.numberOfItem() + 1);
        if (loadMoreView != null) {
            View progress = loadMoreView.findViewById(R.id.progress);
            if (progress != null) {
                progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void downloadBeat() {
        if (displayUser != null) {
            // Beats are fetched when the follow status is accepted or self, when the profile is
            // not private, or when the shown user is the current user. Otherwise nothing is
            // requested, and refreshView shows the private footer.
            if (FollowStatus.FOLLOW_STATUS_ACCEPTED_KEY.equalsIgnoreCase(displayUser.getFollowingStatus()) || !displayUser.isPrivateMode()
                    || FollowStatus.FOLLOW_STATUS_SELF_KEY.equalsIgnoreCase(displayUser.getFollowingStatus())) {
                beatModel.downloadUserBeats(user_id);
            }
            else if (displayUser.getUserId() == BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId()) {
                beatModel.downloadUserBeats(user_id);
            }
        }
    }

    private void refreshView() {
        if (displayUser != null) {
            header.setUser(displayUser);
            if (toolbarUserName != null) {
                toolbarUserName.setText(displayUser.getUsername());
                toolbarUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shouldScrollToTop();
                    }
                });
            }
            // This is the downloadBeat rule negated, so the style 0 footer appears exactly when
            // beats are not downloaded. For example, it shows for a private user whose follow
            // status is neither accepted nor self.
            if (!(FollowStatus.FOLLOW_STATUS_ACCEPTED_KEY.equalsIgnoreCase(displayUser.getFollowingStatus()) || FollowStatus.FOLLOW_STATUS_SELF_KEY.equalsIgnoreCase(displayUser.getFollowingStatus())) && displayUser.isPrivateMode()
                    && displayUser.getUserId() != BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId()) {
                footer.setStyle(0);
                footer.setVisibility(View.VISIBLE);
            }
            else {
                footer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean onBackPressed() {
        // Returns whether the child list consumed the back press; false when there is no child.
        return homeFragment != null ? homeFragment.onBackPressed() : false;
    }

    @Override
    public void shouldScrollToTop() {
        homeFragment.shouldScrollToTop();

        // clear all local states
        header.setScrollOffset(0);
        // Header, title and toolbar return to their offset-0 state, matching the list scrolled
        // back to the top.
        collapsingTitleLayout.setScrollOffset(0);
        toolbar.getBackground().setAlpha(0);
        toolbarUserName.setAlpha(0);
    }

    /*
     *  listeners region
     */

    protected ModelDataChangeListener userModelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object object) {
            // Takes the first user of a list result. An empty list keeps the previously shown
            // user, which is then refreshed again. downloadBeat and hiding the spinner run even
            // when the result is not a list.
            if (object != null && object instanceof List) {
                List<User> ref = (List<User>) object;
                if (ref.size() > 0) {
                    displayUser = ref.get(0);
                }
                if (displayUser != null) {
                    user_id = displayUser.getUserId();
                    refreshView();
                }
            }
            downloadBeat();
            hideProfileRefreshing();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int errorCode, String errorName, String errorMessage) {
            // Only the spinner is reset; the shown user and beats stay as they were.
            hideProfileRefreshing();
        }

        @Override
        public void onDataWillReset() {
        }

        @Override
        public void onDataDidReset() {
        }
    };
    protected ModelDataChangeListener beatModelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object object) {
            // A response during paging clears the flag set in onLoadMore. It then hides the
            // load-more spinner, or shows a toast when a beat detail covers the list.
            if (homeFragment.isLoadingMore) {
                homeFragment.isLoadingMore = false;

                if (!isProfileShowingBeatDetail) {
                    hideLoadMoreProgress();

                }
                else {
                    Toast.makeText(getActivity(), "more beats are ready", Toast.LENGTH_LONG).show();
                }
            }

            if (object != null && object instanceof List) {
                List<Beat> beats = (List<Beat>) object;
                beatModel.insertObjects(beats, true);
            }
            refreshView();
            // The empty-beats footer (style 1) is shown only when the footer is hidden. This keeps
            // it from replacing the private-profile footer that refreshView may have just shown.
            if (beatModel.numberOfItem() == 0 && footer.getVisibility() == View.GONE) {
                footer.setStyle(1);
                footer.setVisibility(View.VISIBLE);
            }
            homeFragment.notifyDataSetChanged();

        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int errorCode, String errorName, String errorMessage) {
            // A failed page request still clears isLoadingMore, so further scrolling can trigger
            // another attempt.
            if (homeFragment.isLoadingMore) {
                homeFragment.isLoadingMore = false;
                if (!isProfileShowingBeatDetail) {
                    hideLoadMoreProgress();
                }
            }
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
            loadDataWithUserId();
        }
    };

    /*
     *  Otto subscribes
     */

    @Subscribe
    public void OnUpdateProfile(BusProvider.OnUpdateProfileEvent updateUser) {
        // Acts only when the shown user equals the current user, so other people's profiles ignore
        // the event. The fresh current-user object replaces the shown one before the view is
        // redrawn and beats are fetched again.
        User user = BaseApplication.getInstance().getUserManager().getCurrentUser();
        if (displayUser != null && displayUser.equals(user)) {
            displayUser = user;
            refreshView();
            downloadBeat();
            hideProfileRefreshing();
        }
    }

    @Subscribe
    public void userSharedBeat(BusProvider.onCreateBeatEvent createBeatEvent) {
        // After a beat is shared, only the current user's own profile requests a profile update
        // and shows the refreshing spinner.
        User user = BaseApplication.getInstance().getUserManager().getCurrentUser();
        if (displayUser != null && displayUser.equals(user)) {
            BaseApplication.getInstance().getUserManager().updateCurrentUserProfile();
            showProfileRefreshing();
        }
    }

    @Subscribe
    public void userDeletedBeat(BusProvider.OnDeleteBeatEvent event) {
        // Finds the first beat with the deleted id. For example, a match at index 3 decrements the
        // beat count, removes entry 3, redraws and then forwards a back press to the child list. A
        // beat that is not in this list leaves everything unchanged.
        int foundBeatIdx = -1;
        for (int i = 0; i < beatModel.getList().size(); i++) {
            Beat beat = (Beat) beatModel.getList().get(i);
            if (beat != null && beat.getBeatId() == event.beatId) {
                foundBeatIdx = i;
                break;
            }
        }

        if (foundBeatIdx > -1) {
            displayUser.setNumberOfBeat(displayUser.getNumberOfBeat() - 1);
            refreshView();
            beatModel.getList().remove(foundBeatIdx);
            homeFragment.notifyDataSetChanged();
            onBackPressed();
        }
    }
}
