/*
 * Builds the discover screen inside a pull-to-refresh ScrollView. At the top is a horizontal pager
 * of suggested-user cards, below it a two-column grid of six mood tiles, and a message with a
 * retry button takes the pager's place when no users come back. loadData asks ExploreService for
 * users, leaving out the ids in seenUserIds, and on each reply refills peoples and the pager
 * adapter. Pull-to-refresh, the retry button and the empty-reply reset all call loadData again.
 * Tapping a mood tile opens ExploreBeatActivity for that mood.
 */
package com.zennero.Zennero.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.main.views.MoodTransformation;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.ExploreService;
import com.zennero.Zennero.network.endpoint.ExplorePeopleEndPoint;
import com.zennero.Zennero.unit.ExploreUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

public class DiscoverFragment extends Fragment {
    /**
     * Users currently shown; the pager adapter reads this list directly, so it must change only
     * together with notifyDataSetChanged.
     */
    private ArrayList<ExploreUser> peoples = new ArrayList<>();
    /**
     * Ids of every user returned since the last reset, passed to explorePeople on each request and
     * cleared when a reply comes back empty.
     */
    private ArrayList<Integer> seenUserIds = new ArrayList<>();
    /**
     * Mood tiles; loadMoods must fill this before configureScrollView builds the grid from it.
     */
    private ArrayList<MoodRow> items = new ArrayList<>();
    private RelativeLayout relativeLayout;
    private ViewPager viewPager;
    private ExplorePeoplePagerAdapter peopleAdapter;
    private SingleMessageButtonView singleMessageButtonView;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.scrollView)
    ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.inject(this, rootView);

        // The order matters: prepareSwipeRefresh needs the injected swipeRefreshLayout, the grid
        // in configureScrollView is built from loadMoods' rows, and loadData touches the pager and
        // message view that configureScrollView creates.
        prepareSwipeRefresh();
        loadMoods();
        configureScrollView();
        loadData();
        return rootView;
    }

    private void prepareSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadMoods() {
        items.clear();
        items.add(new MoodRow(R.drawable.explore_happy, "happy"));
        items.add(new MoodRow(R.drawable.explore_anxious, "anxious"));
        items.add(new MoodRow(R.drawable.explore_romantic, "romantic"));
        items.add(new MoodRow(R.drawable.explore_calm, "calm"));
        items.add(new MoodRow(R.drawable.explore_angry, "angry"));
        items.add(new MoodRow(R.drawable.explore_sad, "sad"));
    }

    /**
     * Puts everything in one RelativeLayout inside the ScrollView: the pager and the message view
     * at the top, each 120 dp high, then the mood grid placed below the pager.
     */
    protected void configureScrollView() {
        relativeLayout = new RelativeLayout(getActivity());
        android.view.ViewGroup.LayoutParams relLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relLayoutParam);
        scrollView.addView(relativeLayout);

        // Reports that it can scroll vertically in either direction, so any parent that asks
        // whether this child can scroll is told yes.
        viewPager = new ViewPager(getActivity()) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };
        // The grid's BELOW rule refers to this id; without it the grid would not be placed under
        // the pager.
        viewPager.setId(R.id.people_pager);

        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.DpToPx(getActivity(), 120));
        viewPager.setLayoutParams(vp);

        peopleAdapter = new ExplorePeoplePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(peopleAdapter);

        relativeLayout.addView(viewPager);
        relativeLayout.requestLayout();

        // Has no placement rule, so it sits at the top over the pager's slot; it starts GONE and
        // showNoUser swaps it in.
        singleMessageButtonView = new SingleMessageButtonView(getActivity());
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.DpToPx(getActivity(), 120));
        singleMessageButtonView.setLayoutParams(sp);
        singleMessageButtonView.getTextView().setText(getResources().getString(R.string.no_available_user));
        singleMessageButtonView.getTextView().setTextColor(getResources().getColor(R.color.zennero_black));
        singleMessageButtonView.getButton().setText(getResources().getString(R.string.retry));
        singleMessageButtonView.getButton().setBackgroundColor(getResources().getColor(R.color.zennero_light_grey));
        singleMessageButtonView.setVisibility(View.GONE);
        relativeLayout.addView(singleMessageButtonView);

        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        GridLayout gridLayout = new GridLayout(getActivity());
        RelativeLayout.LayoutParams gp_wrap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pixelMargin = CommonUtils.DpToPx(getActivity(), 8);
        // Half of the 8 dp goes on each side; integer division drops an odd pixel, e.g. 9 gives 4.
        gp_wrap.setMargins(pixelMargin / 2, pixelMargin / 2, pixelMargin / 2, pixelMargin / 2);
        gp_wrap.addRule(RelativeLayout.BELOW, viewPager.getId());
        gridLayout.setLayoutParams(gp_wrap);
        gridLayout.setColumnCount(2);
        gridLayout.setUseDefaultMargins(true);

        // Tile side is the screen width less 24 dp, split over two columns. If DpToPx turns 24
        // into 72 on a 1080-pixel screen, each tile is (1080 - 72) / 2 = 504 pixels square.
        int width = getResources().getDisplayMetrics().widthPixels - CommonUtils.DpToPx(getActivity(), 24);
        width /= 2;

        for (MoodRow row : items) {
            ImageView im = new ImageView(getActivity());
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            gp.width = width;
            gp.height = width;
            im.setLayoutParams(gp);
            im.setAdjustViewBounds(true);
            gridLayout.addView(im);

            // Picasso fits and crops the drawable to the tile, then applies MoodTransformation
            // with the row's mood text.
            Picasso.with(getActivity())
                    .load(row.imageRes)
                    .fit().centerCrop()
                    .transform(new MoodTransformation(row.moodText))
                    .into(im);

            // Each tile gets its own listener holding its row, so a tap knows which mood it was.
            im.setOnClickListener(new OnMoodCategoryClick(getActivity(), row));
        }

        relativeLayout.addView(gridLayout);
    }

    /**
     * Hides the no-user message and shows the pager before each request; showNoUser reverses this
     * on an empty or failed reply.
     */
    protected void loadData() {
        singleMessageButtonView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        ExploreService.with().explorePeople(seenUserIds, new ApiServiceDelegate<ExplorePeopleEndPoint>() {
            @Override
            public void success(ExplorePeopleEndPoint object) {
                // ButterKnife.reset in onDestroyView nulls this field, so a reply arriving after
                // the view is gone is dropped here.
                if (swipeRefreshLayout == null) {
                    return;
                }
                // An empty reply to a request that left out users already shown means every
                // suggestion has been seen, so the history is cleared and the request repeats
                // once without it. An empty reply to that one means there is no one to suggest:
                // the message replaces the cards (also those shown before, e.g. of users followed
                // since).
                if (object.user.size() == 0) {
                    if (!seenUserIds.isEmpty()) {
                        seenUserIds.clear();
                        loadData();
                    } else {
                        peoples.clear();
                        peopleAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        showNoUser();
                    }
                } else {
                    // The new set of users replaces the old one; because getItemPosition returns
                    // POSITION_NONE, notifyDataSetChanged rebuilds every card.
                    peoples.clear();
                    peoples.addAll(object.user);
                    peopleAdapter.notifyDataSetChanged();

                    // Ids are appended, not replaced, so each later request leaves out everyone
                    // shown since the last reset: after replies with ids 1,2 and then 3, the next
                    // request sends [1,2,3].
                    for (ExploreUser user : object.user) {
                        seenUserIds.add(user.getUser().getUserId());
                    }

                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void error(ZenneroError error) {
                if (swipeRefreshLayout == null) {
                    return;
                }
                // Clears the spinner and swaps the cards for the message, leaving peoples as it
                // was.
                swipeRefreshLayout.setRefreshing(false);
                showNoUser();

                // Only errors with no throwable stay local, logged at info level; the rest, null
                // included, go to AppController.
                if (error == null || error.getThrowable() != null) {
                    AppController.getInstance().handleError(error);
                } else {
                    Timber.i(error, "Error in loading discover people");
                }
            }
        });
    }

    private void showNoUser() {
        singleMessageButtonView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pager's 120-dp slot, so the grid below it does not
        // move up under the message.
        viewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views, which is the signal the network callbacks check for.
        ButterKnife.reset(this);
    }

    /**
     * One mood tile: the drawable shown and the mood text, which is passed to MoodTransformation
     * and sent as the mood extra.
     */
    private static class MoodRow {
        public int imageRes;
        public String moodText;

        public MoodRow(int imageRes, String moodText) {
            this.imageRes = imageRes;
            this.moodText = moodText;
        }
    }

    /**
     * Logs an analytics event and opens ExploreBeatActivity with the row's mood text under the
     * extra key "mood".
     */
    private class OnMoodCategoryClick implements View.OnClickListener {

        private final Context context;
        private final MoodRow row;

        public OnMoodCategoryClick(Context context, MoodRow row) {
            this.context = context;
            this.row = row;
        }

        @Override
        public void onClick(View view) {
            GoogleAnalyzer.createEvent("Auth Explore", "Press Explore Mood");
            Intent intent = new Intent(context, ExploreBeatActivity.class);
            intent.putExtra("mood", row.moodText);
            context.startActivity(intent);
        }
    }

    /**
     * Pages one card per entry of peoples, plus a narrow blank page at the end.
     */
    private class ExplorePeoplePagerAdapter extends FragmentStatePagerAdapter {

        public ExplorePeoplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the last user, i.e. the trailing page, get an empty Fragment.
            Fragment f = new Fragment();
            if (position < peoples.size())
                f = ExplorePeopleFragment.newInstance(peoples.get(position).toJson());
            return f;
        }

        @Override
        public int getCount() {
            // One more than the number of users: 3 users give 4 pages, and with none there is
            // still the one blank page.
            return peoples != null ? peoples.size() + 1 : 0;
        }

        @Override
        public float getPageWidth(int position) {
            // User cards take 95% of the pager width so part of the next page shows; the trailing
            // blank page takes 5%. With 3 users, positions 0 to 2 get 0.95 and position 3 gets
            // 0.05.
            return (float) (position < peoples.size() ? 0.95f : 0.05);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so a refresh never leaves old users' cards in place.
            return POSITION_NONE;
        }
    }
}
