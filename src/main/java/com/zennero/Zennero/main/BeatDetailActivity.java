/*
 * Shows one beat with its echoes. The beat handed over through the static caches becomes the first
 * list row, echoes are fetched from EchoService in pages of LIMIT, and the like, echo, like-count
 * and more buttons act on that beat. onCreate must read the cached beat before setupRecyclerView
 * and loadData, because the adapter and the first request both take it. The paging state in
 * offset, loadingEchoes and allEchoesLoaded is shared by loadData, loadMoreEchoes, the success and
 * error callbacks and onEvent. The activity is on the app event bus from onCreate to onDestroy,
 * and onStop stops the music that loadData started.
 */
package com.zennero.Zennero.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.UserListActivity;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.echo.EchoActivity;
import com.zennero.Zennero.events.DeleteBeatEvent;
import com.zennero.Zennero.events.EchoBeatEvent;
import com.zennero.Zennero.helper.Utils;
import com.zennero.Zennero.login.LoginActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.EchoService;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.endpoint.NewEchoDetailEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.openmxplayer.ZenneroOpenMxPlayer;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.Echo;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Beat Detail Activity
 */
public class BeatDetailActivity extends BaseActivity implements ApiServiceDelegate<NewEchoDetailEndPoint> {

    /**
     * Page size of each echo request; a page with fewer items than this marks the end of the
     * echoes.
     */
    private static final int LIMIT = 20;
    /**
     * Keys of the single entry each static cache holds; startMeWithoutAnimation overwrites that
     * entry on every call, so only the most recent beat and bitmap are kept.
     */
    public final static int kPlaceHolder = 10;
    public final static int kBeatCache = 11;
    /**
     * Static handoff of objects that reach the next BeatDetailActivity without passing through the
     * Intent; they outlive any one activity, and onCreate reads beatCache but does not clear it.
     */
    public static SparseArray<Bitmap> placeholderCache = new SparseArray<>();
    public static SparseArray<Beat> beatCache = new SparseArray<>();
    @InjectView(R.id.root) RelativeLayout root;
    @InjectView(R.id.cover) ImageView placeholderView;
    @InjectView(R.id.coverFrame) RelativeLayout coverFrame;
    @InjectView(R.id.echosContentFrame) FrameLayout echosContentFrame;
    @InjectView(R.id.metrics) View bar;
    @InjectView(R.id.listView) SuperRecyclerView listView;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.likeCount) TextView likeCount;
    @InjectView(R.id.echoCount) TextView echoCount;
    @InjectView(R.id.likeButton) ImageButton likeButton;
    @InjectView(R.id.echoButton) ImageButton echoButton;
    @InjectView(R.id.detailButton) ImageButton detailButton;
    /**
     * Button images for the liked or echoed state and for the not-yet state; setImageResource
     * switches between them.
     */
    int like_filled = R.drawable.beat_card_like_filled;
    int echo_filled = R.drawable.beat_card_echo_filled;
    int like_hollow = R.drawable.beat_card_like_hollow;
    int echo_hollow = R.drawable.beat_card_echo_hollow;
    /**
     * Number of echoes received so far, sent as the backend offset for the next page; success adds
     * the page size and onEvent adds one for each new echo.
     */
    int offset;
    /**
     * True while an echo request is in flight, so loadMoreEchoes does not send a second one for
     * the same offset; success and error clear it.
     */
    private boolean loadingEchoes;
    /**
     * Set once a page comes back shorter than LIMIT, and it stays set for the life of the
     * activity.
     */
    private boolean allEchoesLoaded;
    Point placeholderInitialPosition;
    AnimatorSet animatorSet;
    /**
     * Shared with onListScroll, which asks it for the row at position 1.
     */
    private LinearLayoutManager lm;
    private boolean isAuthMode; //which mode this activity runs in, fixed when the activity is created
    private boolean didExitAnimationStart = false;
    private BeatDetailAdapter mAdapter;
    /**
     * The list the adapter was built on: rows are appended here and the adapter told through
     * notifyDataSetChanged, so this list must not be replaced.
     */
    private ArrayList<Echo> items = new ArrayList<>();
    /**
     * Drives the collapsing header: on every scroll it slides coverFrame and sets the toolbar
     * background alpha from how far the first row after the beat's own row has moved.
     */
    private RecyclerView.OnScrollListener onListScroll = new RecyclerView.OnScrollListener() {

        //header height
        int space = AppController.getInstance().getScreenWidth();

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Position 1 is the first row after the beat's own row, and while it is laid out its
            // top shows how far the header has scrolled. For example, with space 1080 and that
            // row's top at 540, offset is (1080-540)/1080 = 0.5, the toolbar alpha becomes 127 and
            // the cover frame's top becomes -540.
            if (lm.findViewByPosition(1) != null) {
                View v = lm.findViewByPosition(1);
                float offset = (float) (space - v.getTop()) / space;
                offset = Math.min(1, offset);
                // A row top below space gives a negative fraction, e.g. a top of 1200 gives about
                // -0.11, so it is clamped to 0 and the toolbar stays transparent.
                if (offset < 0) {
                    offset = 0;
                }

                int offsetPixel = (v.getTop() - space);
                int actionbarSize = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

                // Moves the cover up by the same amount the row has moved, so the cover scrolls
                // away with the header.
                coverFrame.setTop(offsetPixel);

                int offset255 = (int) (offset * 255);
                toolbar.getBackground().setAlpha(offset255);

            } else {
                // With no row laid out at position 1, the cover is put a full header height up and
                // the toolbar is made opaque.
                coverFrame.setTop(-space);
                toolbar.getBackground().setAlpha(255);
            }
        }
    };
    /**
     * Handles a pick in the list built by detailButtonClick, where i is the index of the picked
     * item. In the owner's list, index 0 deletes after a yes/no confirmation and index 1 reports.
     * In anyone else's list, index 0 reports. A null owner or a signed-out user makes the id
     * lookup throw, and the catch below only logs that.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                // if this is user's beat
                if (beat.getOwner().getUserId() == SBUser.currentUser().getUserId()) {
                    // Delete beat
                    switch (i) {
                        case 0:
                            new AlertDialog.Builder(BeatDetailActivity.this)
                                    .setMessage(getString(R.string.delete_beat_confirm_message))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue with delete
                                            deleteBeat();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                            break;
                        // Report Beat
                        case 1:
                            reportBeat();
                            break;
                    }
                }
                // if this beat belongs to other people
                else {
                    // Report beat
                    switch (i) {
                        case 0:
                            reportBeat();
                            break;
                    }
                    dialogInterface.dismiss();
                }


            } catch (Exception e) {
                Timber.e("e:", e);
            }

        }
    };
    private Beat beat;
    private int beatPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().getEventBus().register(this);
        setContentView(R.layout.activity_beat_detail);
        ButterKnife.inject(this);

        //whether logged in or not
        isAuthMode = SBUser.currentUser() == null ? false : true;

        // When options() returns null, beat stays null, so setupStatusbar and loadData do nothing
        // and the list stays empty.
        if (options() != null) {
            // The beat comes from the static cache, not from the extras; only the list position
            // and the placeholder point travel in the Intent.
            beat = beatCache.get(kBeatCache);
            beatPosition = options().getInt("initialPosition");
            placeholderInitialPosition = options().getParcelable("placeholderPosition");

        } else {
            Timber.e("serializedBeats cannot be null");
        }

        // The order matters: the adapter takes beat, loadData adds the first row through mAdapter,
        // and setupStatusbar writes into the injected views.
        setupRecyclerView();
        setupToolbar();
        setupStatusbar();
        loadData();
    }

    /**
     * setting up the toolbar
     */
    private void setupToolbar() {
        // getSupportActionBar only returns this toolbar's bar after setSupportActionBar, so these
        // two lines keep their order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar starts fully transparent over the cover; onListScroll raises its alpha as
        // the header scrolls away. The background is made this toolbar's own first: the colour
        // drawable shares its state with every other toolbar of the same colour, which would
        // turn see-through too.
        toolbar.getBackground().mutate().setAlpha(0);
    }

    /**
     * setting up the stats bar
     */
    private void setupStatusbar() {
        // A count of 0 shows an empty label rather than 0; for example, 3 likes shows 3 and no
        // likes shows nothing.
        if (beat != null) {
            if (beat.getNumberOfLike() > 0) {
                likeCount.setText(beat.getNumberOfLike() + "");
            } else
                likeCount.setText("");

            if (beat.getNumberOfEchoed() > 0) {
                echoCount.setText(beat.getNumberOfEchoed() + "");
            } else
                echoCount.setText("");

        }
    }

    /**
     * 1. initializing beat detail header with beat data (already be preloaded in beat list view)
     * 2. load sub comment (echos)
     */
    private void loadData() {
        if (beat != null) {
            // The beat's own text is turned into an Echo and added first, so the list opens with
            // it and the echoes from the backend follow. loadData runs once from onCreate, so this
            // row lands at index 0.
            Echo firstEcho = new Echo();
            firstEcho.setMessage(beat.getMessage());
            firstEcho.setUser(beat.getOwner());
            firstEcho.setMoodName(beat.getMood());
            firstEcho.setMoodColor(beat.getMoodColor());
            items.add(firstEcho);
            mAdapter.notifyDataSetChanged();

            offset = 0;   //reset the backend offset
            // Marked as loading before the request goes out, so the more listener cannot send a
            // second request for offset 0.
            loadingEchoes = true;
            EchoService.with().getNewEchoDetailByBeatId(beat.getBeatId(), LIMIT, offset, this);

            // The buttons keep the image the layout gives them and switch to filled only for a
            // beat already liked or echoed.
            if (beat.isLiked()) {
                likeButton.setImageResource(like_filled);
            }

            if (beat.isEchoed()) {
                echoButton.setImageResource(echo_filled);
            }

            // Playback starts here only for beats with a song; onStop stops it when the screen is
            // left.
            if (beat.getBeatMusic() != null) {
                ZenneroOpenMxPlayer.occupied = true;
                AppController.getInstance().getMusicPlayer().play(this, beat.getBeatMusic(), false);
            }
        }
    }

    /**
     * setting up the recycler view layout
     */
    private void setupRecyclerView() {
        lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(lm);
        // The adapter keeps a reference to items, which loadData, success and onEvent append to.
        mAdapter = new BeatDetailAdapter(items, beat);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(onListScroll);
        // The next page of echoes is asked for when the list nears its end.
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Routed through loadMoreEchoes so that its guards decide whether a request is
                // sent.
                loadMoreEchoes();
            }
        }, 5);
    }

    /**
     * The page after the echoes loaded so far; none once a page came back short.
     */
    private void loadMoreEchoes() {
        // This return still hides the progress row the list shows while asking for more, or that
        // row would stay on screen.
        if (beat == null || allEchoesLoaded || loadingEchoes) {
            listView.hideMoreProgress();
            return;
        }
        loadingEchoes = true;
        // Sent with the current offset; success moves the offset on by the size of the page.
        EchoService.with().getNewEchoDetailByBeatId(beat.getBeatId(), LIMIT, offset, this);
    }

    /**
     * start beat detail activity
     *
     * @param act
     * @param initialPosition
     * @param item
     * @param bitmapFromImageView
     * @param placeholderPosition
     */
    public static void startMeWithoutAnimation(Activity act, int initialPosition, Beat item, Bitmap bitmapFromImageView, Point placeholderPosition) {
        // The bitmap and the Beat go into the static caches under fixed keys instead of into the
        // Intent; onCreate reads the beat back with beatCache.get(kBeatCache).
        placeholderCache.put(kPlaceHolder, bitmapFromImageView);
        beatCache.put(kBeatCache, item);

        Intent intent = new Intent(act, BeatDetailActivity.class);
        intent.putExtra("initialPosition", initialPosition);
        intent.putExtra("placeholderPosition", placeholderPosition);
        act.startActivity(intent);
    }

    @Override
    public void success(NewEchoDetailEndPoint object) {
        // Cleared first so that a later scroll can ask for the next page.
        loadingEchoes = false;
        listView.hideMoreProgress();
        // count is the beat's number of echoes, not the size of this page: the next page starts
        // after the echoes received, e.g. offset 0 plus a page of 20 gives 20.
        int received = object.getEcho() == null ? 0 : object.getEcho().size();
        if (received > 0) {
            items.addAll(object.getEcho());
            mAdapter.notifyDataSetChanged();
            offset += received;
        }
        // For example, pages of 20 and then 7 echoes: the second call sets offset to 27, and since
        // 7 < 20 no further request is sent.
        if (received < LIMIT) {
            allEchoesLoaded = true;
        }
    }

    @Override
    public void error(ZenneroError errorMessage) {
        // Clearing the flag lets the next near-end scroll retry, and since offset did not move,
        // the retry asks for the same page.
        loadingEchoes = false;
        listView.hideMoreProgress();
        handleError(errorMessage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * starting entering animation
     */
    private void startEnterTransition() {

        Bitmap placeholderBitmap = placeholderCache.get(kPlaceHolder);

        if (placeholderBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppController.getInstance().getScreenWidth());
            placeholderView.setLayoutParams(params);
            placeholderView.setImageBitmap(placeholderBitmap);

            final int offsetTop = AppController.getInstance().getStatusBarHeight();

            coverFrame.setX(placeholderInitialPosition.x);
            coverFrame.setY(placeholderInitialPosition.y - offsetTop);

            echosContentFrame.setTranslationY(-Utils.dp(AppController.getInstance().getScreenHeight()));
            bar.setTranslationY(-Utils.dp(AppController.getInstance().getScreenHeight()));

            ObjectAnimator placeholderAnimator = ObjectAnimator.ofFloat(coverFrame, "translationY", 0);
            placeholderAnimator.setDuration(500);
            placeholderAnimator.setInterpolator(new OvershootInterpolator());

            ObjectAnimator echosContentFrameAnimator = ObjectAnimator.ofFloat(echosContentFrame, "translationY", 0);
            echosContentFrameAnimator.setInterpolator(new DecelerateInterpolator());
            echosContentFrameAnimator.setDuration(500);
            echosContentFrameAnimator.setStartDelay(170);

            ObjectAnimator metricsAnimator = ObjectAnimator.ofFloat(bar, "translationY", 0);
            metricsAnimator.setInterpolator(new DecelerateInterpolator());
            metricsAnimator.setDuration(500);
            metricsAnimator.setStartDelay(170);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(placeholderAnimator, echosContentFrameAnimator, metricsAnimator);
            animatorSet.start();
        }

    }

    /**
     * starting exiting animation, exit activity when the cover animation ends
     */
    private void startExitAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        final int offsetTop = AppController.getInstance().getStatusBarHeight();
        coverFrame.animate()
                .y(placeholderInitialPosition.y - offsetTop)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        didExitAnimationStart = true;
                        super.onAnimationStart(animation);
                        echosContentFrame.animate().alpha(0).setDuration(300).start();
                        bar.animate().alpha(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BeatDetailActivity.super.onBackPressed();
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }

    @OnClick(R.id.likeButton)
    public void likeButtonClick(View v) {
        // The button and count change at once, before the server answers, and the BeatService
        // calls get no callback here. For example, liking a beat with 3 likes shows 4, and
        // unliking at 0 stays at 0 through Math.max.
        if (beat != null) {
            // The analytics label records which mode the press came from; a signed-out press goes
            // to login without changing the beat.
            if (isAuthMode) {
                GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Like Button");
            } else {
                GoogleAnalyzer.createEvent("Unauth Beat Detail", "Press Like Button");
            }
            // open log in activity to 'like' a beat
            if (!isAuthMode) {
                startLoginActivity();
            } else {
                //confirmed that user is logged in
                if (!beat.isLiked()) {
                    //modify beat status
                    BeatService.with().like(beat.getBeatId());
                    likeButton.setImageResource(like_filled);
                    int numLikes = beat.getNumberOfLike() + 1;
                    beat.setNumberOfLike(numLikes);
                    likeCount.setText(numLikes + "");
                    beat.setLiked(true);
                }
                // if user is already liked
                else {
                    BeatService.with().unlike(beat.getBeatId());
                    likeButton.setImageResource(like_hollow);
                    int numLikes = Math.max((beat.getNumberOfLike() - 1), 0);
                    beat.setNumberOfLike(numLikes);
                    likeCount.setText(numLikes + "");
                    beat.setLiked(false);
                }
            }
        }

    }

    @OnClick(R.id.echoButton)
    public void echoButtonClick(View v) {
        // Chooses the image EchoActivity gets as Intent data. A non-empty user-generated photo URL
        // comes first, with hasPhoto set to true. Otherwise the song's getArtworkUrl600 URL is
        // used, and with neither there is no data. beatId is put in every case.
        if (isAuthMode) {
            GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Echo Button");
            if (beat == null) {
                return;
            }
            Intent intent = new Intent(this, EchoActivity.class);
            if (beat.getUserGeneratedPhotoUrl() != null && !beat.getUserGeneratedPhotoUrl().equals("")) {
                intent.setData(Uri.parse(beat.getUserGeneratedPhotoUrl()));
                intent.putExtra("hasPhoto", true);
                intent.putExtra("user_generated_photo_url", beat.getUserGeneratedPhotoUrl());
            } else if (beat.getBeatMusic() != null) {
                intent.setData(Uri.parse(beat.getBeatMusic().getArtworkUrl600()));
                intent.putExtra("hasPhoto", false);
            } else {
                intent.putExtra("hasPhoto", false);
            }
            intent.putExtra("beatId", beat.getBeatId());
            startActivity(intent);
        } else {
            GoogleAnalyzer.createEvent("Unauth Beat Detail", "Press Echo Button");
            startLoginActivity();
        }

    }

    @OnClick(R.id.likeCount)
    public void likeCountClick(View v) {
        // When signed out, the press goes to login instead of UserListActivity, as with the other
        // buttons.
        if (isAuthMode) {
            GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Like Number");
            UserListActivity.startViewLikesActivity(this, beat.getBeatId());
        } else {
            GoogleAnalyzer.createEvent("Unauth Beat Detail", "Press Like Number");
            startLoginActivity();
        }
    }

    @OnClick(R.id.detailButton)
    public void detailButtonClick(View v) {
        if (isAuthMode) {
            GoogleAnalyzer.createEvent("Auth Beat Detail", "Press More Button");
            // Make sure log in user cannot report its own beat
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The item list depends on ownership, and mDialogListener compares the same ids again
            // so it reads the picked index against the list that was shown.
            if (SBUser.currentUser() != null && SBUser.currentUser().getUserId() == beat.getOwner().getUserId())
                builder.setItems(R.array.overflow_beat_self, mDialogListener);
            else
                builder.setItems(R.array.overflow_beat_other, mDialogListener);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            GoogleAnalyzer.createEvent("Unauth Beat Detail", "Press More Button");
            startLoginActivity();
        }
    }

    private void reportBeat() {
        if (isAuthMode) {
            GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Report Button");
            // Success is only logged, and nothing changes on screen.
            BeatService.with().reportBeat(beat.getBeatId(), new ApiServiceDelegate<StandardEndPoint>() {

                @Override
                public void success(StandardEndPoint object) {
                    Timber.d("report success");
                }

                @Override
                public void error(ZenneroError error) {
                    Timber.d("report error");
                    // An error without a throwable is dropped; only a null error or one carrying a
                    // throwable goes to the app-wide handler.
                    if (error == null || error.getThrowable() != null) {
                        AppController.getInstance().handleError(error);
                        return;
                    }
                }
            });
        }

    }

    private void deleteBeat() {
        if (isAuthMode) {
            GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Delete Button");
            BeatService.with().deleteBeat(beat.getBeatId(), new ApiServiceDelegate<StandardEndPoint>() {

                @Override
                public void success(StandardEndPoint object) {
                    // The event carries the deleted beat's id to bus subscribers, and after that
                    // this screen closes.
                    AppController.getInstance().getEventBus().post(new DeleteBeatEvent(beat.getBeatId()));
                    BeatDetailActivity.this.finish();
                }

                @Override
                public void error(ZenneroError error) {
                    if (error == null || error.getThrowable() != null) {
                        AppController.getInstance().handleError(error);
                        return;
                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_beat_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow and the done item both leave the screen through the same path.
            onBackPressed();
        } else if (id == R.id.action_done) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    //bus event
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering EchoBeatEvent to this
        // activity once it is destroyed.
        AppController.getInstance().getEventBus().unregister(this);

    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void onEvent(EchoBeatEvent event) {
        int beatId = event.beatId;
        // Events for other beats are ignored. A matching event raises the echo count, refreshes
        // the labels through setupStatusbar and appends the echo at the end of the list.
        if (beat != null && beatId == beat.getBeatId()) {
            Echo theEcho = event.echo;
            // The backend lists the newest echo first, so this one moves the echoes not loaded
            // yet one place on.
            offset++;
            beat.setNumberOfEchoed(beat.getNumberOfEchoed() + 1);
            setupStatusbar();
            items.add(theEcho);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getScreenName() {
        // Read from SBUser each time it is called, unlike isAuthMode, so a sign-in after creation
        // changes the screen name but not the button behaviour.
        return (SBUser.currentUser() == null) ? "Unauth Detail Beat" : "Auth Detail Beat";
    }

    @Override
    protected void onStop() {
        super.onStop();

        //music
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        // Playback stops when the screen is no longer visible: while playing or preparing, or
        // whenever this beat's song is the one set. The status alone can be stale: the player
        // of the song heard before reports its end late, after this song has started.
        boolean ownSong = beat != null && beat.getBeatMusic() != null && player.getNowPlayingSong() == beat.getBeatMusic();
        if (ownSong || player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING || player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PREPARING) {
            player.cleanup();
        }

    }
}
