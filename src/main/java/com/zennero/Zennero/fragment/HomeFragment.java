/*
 * Shows a vertical list of beats and a full-screen pager of beat details over the same beat list,
 * loading both from a BeatModel. The model reports results through onRequestReceived and
 * onRequestFail. Whether a result is a full reload or an extra page depends on the
 * justReloadAllData flag, which onDataDidReset sets. When scrolling stops, one row becomes the
 * focused row: its shadow clears, its neighbours dim and the music player follows the focus.
 * Tapping a cover slides a placeholder copy of it to the top before the pager fades in, and
 * onBackPressed slides it back. Otto bus events for created or deleted beats reload the list or
 * remove a row.
 */
package com.zennero.Zennero.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.helper.Scrollable;
import com.zennero.Zennero.model.BeatModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.ui.BeatListView;
import com.zennero.Zennero.ui.adapter.BeatListAdapter;
import com.zennero.Zennero.ui.listener.AdapterItemOnClickListener;
import com.zennero.Zennero.ui.listener.SimpleAnimatorListener;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list, adapter, model and scroll callback interfaces so that all of them report
 * back into this one fragment instance.
 */
public class HomeFragment extends BaseFragment implements BeatListView.FirstRespondListener, ModelDataChangeListener, Scrollable, AdapterItemOnClickListener, BeatListAdapter.FocusItemMusicStatusChangeListener {

    /**
     * Static, so it outlives any single fragment; onBeatItemClick stores the tapped cover bitmap
     * under the R.id.cover_pic key, and the placeholder reads it back from there.
     */
    public static SparseArray<Bitmap> photoCache = new SparseArray<>(1);

    private BeatListView listView;
    private ImageView placeholder;
    private int offset = 0;
    private boolean isPlaceholderMeasured = false;
    /**
     * True from the moment a cover tap starts the detail animation until onBackPressed closes it;
     * while set, the refresh spinner and loading-cell progress are left alone and further taps are
     * ignored.
     */
    private boolean isShowingBeatDetail = false;

    /**
     * List adapter position (header included) of the row whose detail is open or was last paged
     * to; -1 means no detail has been opened yet.
     */
    private int mLastExternalIndex = -1;
    /**
     * Adapter position of the row that onChangeFocus last focused; handleBeatPlayingStatus
     * compares against it, and onItemMusicStatusChange updates that row's controls.
     */
    protected int lastFocusingIndex = -1;
    /**
     * Prevents a second paging request while one is in flight; onRequestReceived clears it for
     * non-reset responses, and onRequestFail always clears it.
     */
    protected boolean isLoadingMore = false;
    private BeatModel beatModel;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read only in onCreateView, so setEnableRefreshing has effect only when called before the
     * view is created.
     */
    private boolean enableRefreshing = true;
    protected ViewPager pager;
    protected LinearLayoutManager mLayoutManager;

    Picasso picasso;
    private View rootView;
    private BeatDetailPagerAdapter mPagerAdapter;

    private BeatListAdapter mAdapter;
    private View headerView;
    private int containerHeight;
    private boolean onAnimatingPlaceholder;
    /**
     * Screen height minus root view height, subtracted from on-screen y coordinates to place the
     * placeholder in the root view's coordinate space.
     */
    private int topOffset;
    /**
     * Running sum of every vertical scroll delta, giving the list's total vertical offset since
     * the view was created.
     */
    private int offsetY;
    /**
     * Static height of the tapped cover image, set in onBeatItemClick when the placeholder is
     * sized.
     */
    public static int imageHeight;

    /**
     * A pull-to-refresh gesture restarts loading from the first page through loadData.
     */
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a model supplied through setBeatModel before view creation, otherwise builds a
        // fresh one.
        beatModel = getModel();
        picasso = Picasso.with(getActivity());
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipeRefresh1, R.color.swipeRefresh2, R.color.swipeRefresh3, R.color.swipeRefresh4);
        mSwipeRefreshLayout.setEnabled(enableRefreshing);

        // Registered here and unregistered in onDestroyView, so the @Subscribe handlers run only
        // while the view exists.
        BusProvider.getInstance().register(this);

        listView = (BeatListView) rootView.findViewById(R.id.listView);
        placeholder = (ImageView) rootView.findViewById(R.id.placeholder_image);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        //Init adapter for recyclerview
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);

        mAdapter = new BeatListAdapter(getActivity(), beatModel.getList());
        mAdapter.setAdapterItemOnClickListener(this);
        mAdapter.setFocusItemMusicStatusChangeListener(this);
        // The header is only passed on if setHeaderView ran before onCreateView; with a header,
        // every adapter position is the model index plus one.
        if (headerView != null) {
            mAdapter.setHeaderView(headerView);
        }

        listView.setAdapter(mAdapter);
        listView.addOnScrollListener(onScrollListener);
        listView.setFirstRespondListener(this);

        // Both the placeholder and the pager stay hidden until a cover tap opens the detail view.
        placeholder.setVisibility(View.GONE);

        mPagerAdapter = new BeatDetailPagerAdapter(getChildFragmentManager(), beatModel.getList());

        pager.setAdapter(mPagerAdapter);
        pager.setVisibility(View.GONE);
        // Pager positions are model indices, so they are shifted by the header before scrolling
        // the list. For example, with a header, page 3 scrolls the list to position 4 and records
        // 4 as mLastExternalIndex.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int index = position;
                if (headerView != null) {
                    index += 1;
                }
                mLayoutManager.scrollToPosition(index);
                mLastExternalIndex = index;
                // Reaching the first page reloads from the start, and reaching the last page
                // requests more. For example, with 20 beats, selecting page 19 calls onLoadMore.
                if (position == 0) {
                    loadData();
                } else if (position == beatModel.numberOfItem() - 1) {
                    onLoadMore();
                }

                playSongAtBeatIndex(position, false);
            }
        });

        // Starts the first download as soon as the view exists; the result arrives later in
        // onRequestReceived.
        loadData();
        return rootView;
    }

    protected void setBeatModel(BeatModel tempBeatModel) {
        this.beatModel = tempBeatModel;
    }

    protected BeatModel getModel() {
        // Lazily creates the model, passing this fragment to its constructor.
        return beatModel == null ? new BeatModel(this) : beatModel;
    }

    private void onShowBeatDetail() {
        isShowingBeatDetail = true;
    }

    /**
     * The spinner is shown only when the list is visible, not over the detail pager. Calling
     * downloadRecentBeat without an offset fetches from the start.
     */
    protected void loadData() {
        if (!isShowingBeatDetail) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        beatModel.downloadRecentBeat();
    }

    /**
     * Shows the progress view of the row at adapter position equal to the current item count,
     * which is one past the last beat when no header is set. It then asks the model for the page
     * after the loaded items.
     */
    protected void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            final int lastItemSize = beatModel.numberOfItem();
            if (!isShowingBeatDetail) {
                View loadingCell = mLayoutManager.findViewByPosition(lastItemSize);
                if (loadingCell != null) {
                    View progressView = loadingCell.findViewById(R.id.progress);
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Uses the current count as the offset; for example, with 20 beats loaded the request
            // starts at 20.
            beatModel.downloadRecentBeat(beatModel.numberOfItem());
        }
    }

    public ArrayList<Beat> getItems() {
        return beatModel.getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until both adapters exist, so a model callback that arrives before onCreateView
     * updates no views.
     */
    protected void notifyDataSetChanged() {
        if (mAdapter != null && mPagerAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Focus is recomputed only once scrolling stops. If the last visible position is at or
            // beyond the item count, the trailing row is on screen and another page is requested;
            // for example, with 10 beats and no header, last visible 10 triggers onLoadMore.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onChangeFocus();

                if (mLayoutManager.findLastVisibleItemPosition() >= beatModel.numberOfItem()) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (recyclerView instanceof BeatListView) {
                // Only scrolls of a BeatListView are counted; the accumulated offset, not the
                // single delta, goes to the hook.
                offsetY += dy;
                HomeFragment.this.onScrolled(0, offsetY);
            }
        }
    };

    /**
     * Hook for subclasses; dx is always 0 and dy carries the total offset accumulated in offsetY.
     */
    protected void onScrolled(int dx, int dy) {
    }

    /**
     * Chooses one focused row among the visible ones: its shadow fades to 0 and it becomes the
     * playing candidate, while the rows next to it are dimmed to 0.7 and have their play buttons
     * cleared.
     */
    private void onChangeFocus() {
        // gets between 2 and 3 items
        int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
        int lastIndex = mLayoutManager.findLastVisibleItemPosition();

        // Three or more rows visible: the middle one wins, using integer division. For example,
        // first 4 and last 7 give index 5 with neighbours 4 and 6, and row 7 is left as it was.
        if (lastIndex - firstIndex > 1) {
            int index = (firstIndex + lastIndex) / 2;
            int prevIndex = index - 1;
            int nextIndex = index + 1;

            View prevView = mLayoutManager.findViewByPosition(prevIndex);
            View nextView = mLayoutManager.findViewByPosition(nextIndex);

            if (prevView != null) {
                animateTransparencyForView(prevView.findViewById(R.id.shadow), 0.7f);
                handleBeatPlayingStatus(mLayoutManager.findViewByPosition(prevIndex).findViewById(R.id.playButton), prevIndex, false);
            }

            if (nextView != null) {
                animateTransparencyForView(nextView.findViewById(R.id.shadow), 0.7f);
                handleBeatPlayingStatus(mLayoutManager.findViewByPosition(nextIndex).findViewById(R.id.playButton), nextIndex, false);
            }

            if (mLayoutManager.findViewByPosition(index) != null) {
                animateTransparencyForView(mLayoutManager.findViewByPosition(index).findViewById(R.id.shadow), 0.0f);
                handleBeatPlayingStatus(mLayoutManager.findViewByPosition(index).findViewById(R.id.playButton), index, true);

                lastFocusingIndex = index;
            }
        } else if (lastIndex - firstIndex == 1) {

            // Exactly two rows visible: each row's centre is compared with the centre of the root
            // view on screen to decide which row is closer.
            int[] rootViewLocation = new int[2];
            rootView.getLocationOnScreen(rootViewLocation);
            int rootView_centerY = rootViewLocation[1] + rootView.getHeight() / 2;

            int[] topViewlocation = new int[2];
            int[] bottomViewlocation = new int[2];
            View topView = mLayoutManager.findViewByPosition(firstIndex);
            View bottomView = mLayoutManager.findViewByPosition(lastIndex);
            if (topView != null) {
                topView.getLocationOnScreen(topViewlocation);
            }
            if (bottomView != null) {
                bottomView.getLocationOnScreen(bottomViewlocation);
            }
            if (topView != null && bottomView != null) {
                int topView_centerY = topViewlocation[1] + topView.getHeight() / 2;
                int bottomView_centerY = bottomViewlocation[1] + bottomView.getHeight() / 2;

                int distanceFromTopViewCenterToCenter = rootView_centerY - topView_centerY;
                int distanceFromBottomViewCenterToCenter = bottomView_centerY - rootView_centerY;

                // A tie goes to the top row. For example, with the root centre at 800, the top
                // centre at 500 and the bottom centre at 1200, the distances are 300 and 400, so
                // the top row is focused.
                if (distanceFromTopViewCenterToCenter <= distanceFromBottomViewCenterToCenter) {
                    //User's focus at top
                    animateTransparencyForView(topView.findViewById(R.id.shadow), 0.0f);
                    animateTransparencyForView(bottomView.findViewById(R.id.shadow), 0.7f);
                    handleBeatPlayingStatus(topView.findViewById(R.id.playButton), firstIndex, true);
                    handleBeatPlayingStatus(bottomView.findViewById(R.id.playButton), lastIndex, false);
                    lastFocusingIndex = firstIndex;
                } else {
                    //User's focus at bottom
                    animateTransparencyForView(topView.findViewById(R.id.shadow), 0.7f);
                    animateTransparencyForView(bottomView.findViewById(R.id.shadow), 0.0f);
                    handleBeatPlayingStatus(topView.findViewById(R.id.playButton), firstIndex, false);
                    handleBeatPlayingStatus(bottomView.findViewById(R.id.playButton), lastIndex, true);
                    lastFocusingIndex = lastIndex;
                }
            }
        } else {
            // Only one row is visible, so first and last are equal and that row is focused.
            int index = (firstIndex + lastIndex) / 2;

            if (mLayoutManager.findViewByPosition(index) != null) {
                animateTransparencyForView(mLayoutManager.findViewByPosition(index).findViewById(R.id.shadow), 0.0f);
                handleBeatPlayingStatus(mLayoutManager.findViewByPosition(index).findViewById(R.id.playButton), index, true);
                lastFocusingIndex = index;

            }
        }
    }

    /**
     * Accepts null because a row may lack a shadow view; the animation uses ViewPropertyAnimator's
     * default duration.
     */
    private void animateTransparencyForView(final View view, float value) {
        if (view != null)
            view.animate().alpha(value);
    }

    /**
     * Called before onChangeFocus updates lastFocusingIndex, so the comparison is against the
     * previous focus. A newly focused row gets a play button tinted with its mood colour and the
     * current song is paused, while re-focusing the same row keeps its playing icons. An unfocused
     * row loses its button and progress view. idx is checked against the model size and used both
     * as a list position and a model index.
     */
    protected void handleBeatPlayingStatus(View view, int idx, boolean display) {
        if (view != null && idx >= 0 && idx < beatModel.numberOfItem()) {
            if (display) {
                Beat beat = beatModel.getList().get(idx);
                if (idx != lastFocusingIndex) {
                    ((ImageView) view).setImageResource(R.drawable.play_button);
                    ((ImageView) view).setColorFilter(Color.parseColor("#" + beat.getMoodColor()));
                    pauseSong();
                }
            } else {
                ((ImageView) view).setImageResource(android.R.color.transparent);

                View focusingItem = mLayoutManager.findViewByPosition(idx);
                if (focusingItem != null) {
                    ProgressBar progressView = ((ProgressBar) focusingItem.findViewById(R.id.progress));

                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Starts playback only when nothing is loaded, when a different song is loaded, or when the
     * same song is neither preparing nor playing. This keeps paging back to the same beat from
     * restarting it.
     */
    private void playSongAtBeatIndex(int idx, boolean shouldmMute) {
        Slog.i(getClass(), "playSongAtBeatIndex idx=" + idx);
        if (idx >= 0 && idx < beatModel.numberOfItem()) {
            Beat beat = beatModel.getList().get(idx);
            if (beat != null && ((BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong() == null) ||
                    (BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong().getSongId() != beat.getBeatMusic().getSongId()) ||
                    ((BaseApplication.getInstance().getMusicPlayer().getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PREPARING)
                            && (BaseApplication.getInstance().getMusicPlayer().getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING)))) {
                BaseApplication.getInstance().getMusicPlayer().play(BaseApplication.getInstance(),
                        beat.getBeatMusic(),
                        beat.isScNeed());
            }
        }
    }

    /**
     * Pauses only when the player has a song loaded.
     */
    protected void pauseSong() {
        if (BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong() != null) {
            BaseApplication.getInstance().getMusicPlayer().pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (beatModel != null) {
            beatModel.setModelDataChangeListener(null);
            beatModel.cancelAllRequest();
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        placeholder.setVisibility(View.GONE);

        if (isShowingBeatDetail && mLastExternalIndex != -1) {

            ImageView im;

            if (mLayoutManager.findViewByPosition(mLastExternalIndex) == null) {
                im = (ImageView) mLayoutManager.findViewByPosition((mLayoutManager.findLastVisibleItemPosition())).findViewById(R.id.cover_pic);
            } else {
                im = (ImageView) mLayoutManager.findViewByPosition((mLastExternalIndex)).findViewById(R.id.cover_pic);
            }

            im.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when a detail view was open and has been closed, so the caller can fall
     * back to default back handling otherwise.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        if (isShowingBeatDetail) {

            BaseApplication.getInstance().getMusicPlayer().pause();

            pager.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Cancels a still-running open animation; clearing the listener first keeps its
            // onAnimationStart, onAnimationEnd and onAnimationCancel callbacks from running.
            if (onAnimatingPlaceholder) {
                placeholder.animate().setListener(null).cancel();
                onAnimatingPlaceholder = false;
            }

            pauseSong();
            isShowingBeatDetail = false;

            if (mLastExternalIndex != -1) {

                ImageView im;
                View control;

                // If the originating row has been recycled, the first completely visible row is
                // used instead, or the last visible row when none is completely visible.
                if (mLayoutManager.findViewByPosition(mLastExternalIndex) == null) {

                    int findFirstCompletelyVisibleItemPosition;
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                        findFirstCompletelyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    } else {
                        findFirstCompletelyVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    }

                    im = (ImageView) mLayoutManager.findViewByPosition(findFirstCompletelyVisibleItemPosition).findViewById(R.id.cover_pic);
                    control = mLayoutManager.findViewByPosition(findFirstCompletelyVisibleItemPosition).findViewById(R.id.beat_control);
                } else {
                    im = (ImageView) mLayoutManager.findViewByPosition(mLastExternalIndex).findViewById(R.id.cover_pic);
                    control = mLayoutManager.findViewByPosition(mLastExternalIndex).findViewById(R.id.beat_control);
                }

                // The cover's bitmap is copied into the placeholder only when one is present; the
                // cast assumes the cover holds a BitmapDrawable.
                if (im.getDrawable() != null && ((BitmapDrawable) im.getDrawable()).getBitmap() != null) {
                    placeholder.setImageBitmap(((BitmapDrawable) im.getDrawable()).getBitmap());
                }

                int[] locations = new int[2];
                im.getLocationOnScreen(locations);

                final ImageView coverView = im;
                final View controlView = control;

                // Slides the placeholder from the top-left, where the open animation left it, back
                // to the cover's position in root coordinates. At the end it hides the
                // placeholder, reveals the cover and controls, and fades the controls in.
                placeholder.animate().x(0).y(locations[1] - topOffset).setDuration(250)
                        .setListener(new SimpleAnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                onAnimatingPlaceholder = true;
                                listView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                onAnimatingPlaceholder = false;
                                placeholder.setVisibility(View.GONE);
                                coverView.setVisibility(View.VISIBLE);
                                controlView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                ObjectAnimator.ofFloat(controlView, "alpha", 0.0F, 1.0F).start();
                            }
                        })
                        .setInterpolator(new DecelerateInterpolator());

            }

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showActionControl();
            }

            // Hook that tells subclasses the detail view has closed.
            beatDetailDidShow(false);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response) {

        if (!justReloadAllData) {
            isLoadingMore = false;
            if (!isShowingBeatDetail) {
                View loadingCell = mLayoutManager.findViewByPosition(beatModel.numberOfItem());
                if (loadingCell != null) {
                    View progressView = loadingCell.findViewById(R.id.progress);
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            if (!isShowingBeatDetail && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        justReloadAllData = false;
        // A non-list or empty response adds nothing, but both adapters are still notified.
        if (response instanceof List && ((List) response).size() > 0) {
            List<Beat> addingReference = ((List<Beat>) response);
            beatModel.insertObjects(addingReference, true);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String errorName, String errorMessage) {
        justReloadAllData = false;
        isLoadingMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Set by onDataDidReset and consumed by the next onRequestReceived or onRequestFail.
     */
    private boolean justReloadAllData = false;

    @Override
    public void onDataWillReset() {
    }

    @Override
    public void onDataDidReset() {
        justReloadAllData = true;
    }

    @Override
    public void scrollDown() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onScrollDown();
        }
    }

    @Override
    public void scrollUp() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onScrollUp();
        }
    }

    @Override
    public void shouldScrollToTop() {
        getListView().scrollToPosition(0);
    }

    /**
     * Builds one BeatFragment per beat in the list it was given; its page count is the list size.
     */
    static class BeatDetailPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Beat> items;

        public BeatDetailPagerAdapter(FragmentManager fm, ArrayList<Beat> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh fragment built from the beat's JSON form.
            Fragment f = BeatFragment.newInstance(items.get(position).toJson());
            return f;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
            // so inserts and deletions never leave stale pages.
            return POSITION_NONE;
        }
    }

    @Override
    public void onItemMusicStatusChange(MusicPlayer.PlayingStatus newPlayingStatus) {
        Slog.i(getClass(), "home newPlayingStatus: ", newPlayingStatus);
        View focusingItem = mLayoutManager.findViewByPosition(lastFocusingIndex);
        ImageView playButton;
        ProgressBar progressView;

        if (focusingItem != null) {
            playButton = ((ImageView) focusingItem.findViewById(R.id.playButton));
            progressView = ((ProgressBar) focusingItem.findViewById(R.id.progress));
            if (playButton != null && progressView != null) {
                switch (newPlayingStatus) {
                    case PLAYING_STATUS_IDLE:
                        playButton.setImageResource(R.drawable.play_button);
                        progressView.setVisibility(View.INVISIBLE);
                        break;
                    case PLAYING_STATUS_PREPARING:
                        playButton.setImageResource(android.R.color.transparent);
                        progressView.setVisibility(View.VISIBLE);
                        break;
                    case PLAYING_STATUS_PLAYING:
                        playButton.setImageResource(R.drawable.pause_button);
                        progressView.setVisibility(View.INVISIBLE);
                        break;
                    case PLAYING_STATUS_PAUSED:
                        playButton.setImageResource(R.drawable.play_button);
                        progressView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Must be called before onCreateView for the list adapter to receive the header.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
    }

    /**
     * Hook for subclasses; true when the detail opens, false when it closes.
     */
    protected void beatDetailDidShow(boolean b) {

    }

    @Override
    public void onClick(View v, int position) {
        switch (v.getId()) {
            case -1:    // item click
                onBeatItemClick(v, position);
                break;
            case R.id.moodlabel:
                AlertDialogUtils.show(v.getContext(), "intercepted");
                break;
        }
    }

    /**
     * Ignored while the list is dragging or settling, while the placeholder is animating, or while
     * a detail view is already open.
     */
    private void onBeatItemClick(final View view, final int position) {

        if (listView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING ||
                listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return;
        }

        if (onAnimatingPlaceholder) {
            return;
        }

        if (isShowingBeatDetail) {
            return;
        }

        // Converts the adapter position to a model index; for example, position 3 with a header
        // opens page 2.
        final int index = headerView != null ? position - 1 : position;
        final ImageView im = (ImageView) view.findViewById(R.id.cover_pic);
        final View control = view.findViewById(R.id.beat_control);
        // Without a cover drawable there is nothing to animate, so the tap does nothing.
        if (im == null || im.getDrawable() == null) {
            return;
        }

        // The cast assumes the cover holds a BitmapDrawable.
        photoCache.put(R.id.cover_pic, ((BitmapDrawable) im.getDrawable()).getBitmap());
        containerHeight = rootView.getHeight();

        // Sizes the placeholder to match the cover and computes topOffset. For example, a
        // 1920-pixel-high display with a 1700-pixel root view gives a topOffset of 220.
        if (!isPlaceholderMeasured) {
            imageHeight = im.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(im.getWidth(), im.getHeight());
            placeholder.setLayoutParams(params);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            topOffset = dm.heightPixels - rootView.getMeasuredHeight();
        }

        int[] locations = new int[2];
        Point offset = new Point();

        im.getGlobalVisibleRect(new Rect(), offset);
        im.getLocationOnScreen(locations);

        onShowBeatDetail();

        placeholder.setX(locations[0]);
        // Places the placeholder exactly over the cover in root coordinates before it starts
        // moving.
        placeholder.setY(locations[1] - topOffset);
        placeholder.setImageBitmap(photoCache.get(R.id.cover_pic));
        placeholder.setVisibility(View.VISIBLE);

        // At the start, the placeholder animation hides the cover and controls and jumps the pager
        // to the page without smooth scrolling. At the end it shows the pager, starts the song and
        // fades the pager in, and only then restores the cover and hides the list.
        placeholder.animate().x(0).y(0).setDuration(250)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAnimatingPlaceholder = true;
                        im.setVisibility(View.INVISIBLE);
                        control.setVisibility(View.INVISIBLE);
                        pager.setCurrentItem(index, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onAnimatingPlaceholder = false;
                        pager.setVisibility(View.VISIBLE);
                        playSongAtBeatIndex(index, false);

                        pager.setAlpha(0);
                        pager.animate().alpha(1).setDuration(250)
                                .setListener(new SimpleAnimatorListener() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        im.setVisibility(View.VISIBLE);
                                        control.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                })
                                .start();
                    }

                    // If the animation is cancelled, the list is made visible again.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        listView.setVisibility(View.VISIBLE);
                    }
                })
                .setInterpolator(new DecelerateInterpolator())
                .withLayer()
                .start();

        // Stores the adapter position, header included, matching what onPageSelected records.
        mLastExternalIndex = position;

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideActionControl();
        }

        beatDetailDidShow(true);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public LinearLayoutManager getmLayoutManager() {
        return mLayoutManager;
    }

    public BeatListView getListView() {
        return listView;
    }

    /**
     * Takes effect only before onCreateView, where the flag is applied to the refresh layout.
     */
    public void setEnableRefreshing(boolean enable) {
        this.enableRefreshing = enable;
    }

    @Subscribe
    public void userSharedBeat(BusProvider.onCreateBeatEvent event) {
        loadData();
    }

    @Subscribe
    public void userDeletedBeat(BusProvider.OnDeleteBeatEvent event) {
        int foundBeatIdx = -1;
        for (int i=0; i<beatModel.getList().size(); i++) {
            Beat beat = beatModel.getList().get(i);
            if (beat != null && beat.getBeatId() == event.beatId) {
                foundBeatIdx = i;
                break;
            }
        }

        if (foundBeatIdx > -1) {
            beatModel.getList().remove(foundBeatIdx);
            mAdapter.notifyItemRemoved(headerView != null ? foundBeatIdx + 1 : foundBeatIdx);
            mPagerAdapter.notifyDataSetChanged();
            onBackPressed();
        }
    }

}
