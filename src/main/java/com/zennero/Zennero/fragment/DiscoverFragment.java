/*
 * Builds a discover screen from a ListView whose header holds a search box, a horizontally paged
 * strip of suggested people and a two-column grid of mood tiles, while the list's own adapter
 * starts empty. People are requested through UserModel with the ids seen so far. The listener
 * replaces peoples with the reply, records the new ids and refreshes the pager adapter, which
 * makes one page per person plus a narrow trailing page. Both the first header setup and
 * pull-to-refresh go through getExplorePeople, which turns the refresh spinner on, and both
 * listener callbacks turn it off again.
 */
package com.zennero.Zennero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.SearchActivity;
import com.zennero.Zennero.activity.ViewBeatsActivity;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.MoodTransformation;
import com.zennero.Zennero.ui.XSwipeRefreshLayout;
import com.zennero.Zennero.ui.adapter.DiscoverByMoodAdapter;
import com.zennero.Zennero.unit.ExploreUser;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.android.uikit.app.input.UISearchView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG = DiscoverFragment.class.getSimpleName();

    private View rootView;
    private DiscoverByMoodAdapter mAdapter;
    private ArrayList<DiscoverByMoodAdapter.Row> items = new ArrayList<DiscoverByMoodAdapter.Row>();
    private UISearchView searchView;
    private LinearLayout header;
    private ListView listView;
    private UserModel userModel;
    private XSwipeRefreshLayout mSwipeRefreshLayout;

    private ViewPager mViewPager;
    private int pixelMargin;

    private ExplorePeoplePagerAdapter peopleAdapter;
    private ArrayList<ExploreUser> peoples = new ArrayList<ExploreUser>();
    /**
     * Handles people replies; a response that is not a List counts as an empty reply. Trace: if
     * peoples held 3 users and the reply is empty, safeToClearSeenIds stays true, so the seen ids
     * are cleared and a fresh request goes out. If peoples was already empty, no retry is made, so
     * a server with nobody to suggest does not cause an endless request loop.
     */
    private ModelDataChangeListener userModelListener = new ModelDataChangeListener(){
        @Override public void onRequestReceived(ServerRequestManager.ServerRequest request, Object response) {
            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            boolean safeToClearSeenIds = true;

            if(peoples.size() == 0) safeToClearSeenIds = false;
            peoples.clear();
            if(response != null && (response instanceof List))
                peoples.addAll((List<ExploreUser>) response);

            // Ids are only appended, so each later request carries every user shown since the last
            // clear.
            if(peoples.size() > 0)
                for(ExploreUser u : peoples)
                    seenUserIds.add(u.getUser().getUserId());
            else if(safeToClearSeenIds){
                seenUserIds.clear();
                getExplorePeople();
            }

            if(peopleAdapter != null)
                peopleAdapter.notifyDataSetChanged();
        }
        @Override public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String errorName,
                                            String errorMessage) {
            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        }
        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    /**
     * Grows with each non-empty reply and is emptied only when a reply comes back empty after a
     * non-empty one.
     */
    private ArrayList<Integer> seenUserIds = new ArrayList<Integer>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Must exist before configureHeader runs, because configureHeader calls getExplorePeople,
        // which uses userModel and mSwipeRefreshLayout.
        userModel = new UserModel(userModelListener);

        mSwipeRefreshLayout = (XSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipeRefresh1,
                R.color.swipeRefresh2,
                R.color.swipeRefresh3,
                R.color.swipeRefresh4);


        // items must be filled before configureHeader, since the mood grid is built from it.
        list();
        configureHeader();
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(header);
        listView.setHeaderDividersEnabled(false);

        // An empty 50dp spacer, so the last grid row is not flush with the bottom edge.
        View footer = new View(getActivity().getApplicationContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                CommonUtils.DpToPx(getActivity().getApplicationContext(), 50)));
        listView.addFooterView(footer);

        searchView.setOnActionListener(new UISearchView.OnActionListener() {
            @Override
            public void onInActiveClick() {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }

            @Override
            public void onEnterPressed(String text) {

            }
        });


        // Gets a new empty list, not items; the mood rows appear only in the header grid.
        mAdapter = new DiscoverByMoodAdapter(getActivity().getApplicationContext(), new ArrayList<>());
        listView.setAdapter(mAdapter);

        return rootView;
    }

    private void list() {
        // Clearing first keeps a second onCreateView from doubling the mood tiles.
        items.clear();
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_happy, "happy"));
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_anxious, "anxious"));
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_romantic, "romantic"));
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_calm, "calm"));
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_angry, "angry"));
        items.add(new DiscoverByMoodAdapter.Row(R.drawable.explore_sad, "sad"));

    }

    private void configureHeader() {
        searchView = new UISearchView(getActivity().getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.DpToPx(getActivity(), 40)
        );
        // The same 8dp value is halved to 4dp for the grid margins below.
        int pixelMargin = CommonUtils.DpToPx(getActivity(), 8);
        params.setMargins(pixelMargin, pixelMargin, pixelMargin, pixelMargin);
        searchView.setLayoutParams(params);
        searchView.setHint(getString(R.string.explore_search_hint));

        header = new LinearLayout(getActivity().getApplicationContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        header.addView(searchView);

        mViewPager = new ViewPager(getActivity().getApplicationContext()){
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };
        // FragmentStatePagerAdapter places page fragments into the container by view id, and a
        // ViewPager made in code has no id until one is set.
        mViewPager.setId(R.id.people_pager);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.DpToPx(getActivity(), 120));
        mViewPager.setLayoutParams(vp);

        // The child fragment manager is used because the pages are nested inside this fragment.
        peopleAdapter = new ExplorePeoplePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(peopleAdapter);
        header.addView(mViewPager);

        header.requestLayout();

        getExplorePeople();





        GridLayout gridLayout = new GridLayout(getActivity().getApplicationContext());
        LinearLayout.LayoutParams gp_wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gp_wrap.setMargins(pixelMargin / 2, pixelMargin / 2, pixelMargin / 2, pixelMargin / 2);
        gridLayout.setLayoutParams(gp_wrap);
        gridLayout.setColumnCount(2);
        gridLayout.setUseDefaultMargins(true);

        // Each square tile takes half of the screen width minus 24dp; e.g. a 1080px screen at 3x
        // density gives (1080 - 72) / 2 = 504px.
        int width = getResources().getDisplayMetrics().widthPixels - CommonUtils.DpToPx(getActivity(), 24);
        width /= 2; //Padding & margin

        for(DiscoverByMoodAdapter.Row row : items){
            ImageView im = new ImageView(getActivity().getApplicationContext());

            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            gp.width = width;
            gp.height = width;
            im.setLayoutParams(gp);
            im.setAdjustViewBounds(true);
            gridLayout.addView(im);

            // Loads the drawable, crops it to the square tile and applies MoodTransformation for
            // this row's tt value.
            Picasso.with(getActivity().getApplicationContext())
                    .load(row.imageRes)
                    .fit()
                    .centerCrop()
                    .transform(new MoodTransformation(row.tt))
                    .into(im);


            im.setOnClickListener(new OnMoodCategoryClick(getActivity(), row));
        }

        header.addView(gridLayout);
    }

    /**
     * Opens ViewBeatsActivity with the row's tt value as the "mood" extra.
     */
    class OnMoodCategoryClick implements View.OnClickListener{
        private final Context context;
        private final DiscoverByMoodAdapter.Row row;

        public OnMoodCategoryClick(Context context, DiscoverByMoodAdapter.Row row){
            this.context = context;
            this.row = row;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ViewBeatsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mood", row.tt);
            context.startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

        getExplorePeople();
    }


    /**
     * Only valid after onCreateView has assigned mSwipeRefreshLayout and userModel, or it throws a
     * NullPointerException.
     */
    private void getExplorePeople(){
        mSwipeRefreshLayout.setRefreshing(true);
        userModel.explorePeople(seenUserIds);
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before requests are cancelled, since its callbacks touch views
        // that are being released.
        if(userModel != null){
            userModel.setModelDataChangeListener(null);
            userModel.cancelAllRequest();
        }
        super.onDestroyView();
    }

    /**
     * Pages are the people plus one blank Fragment at the end; e.g. 3 people give 4 pages, with
     * positions 0 to 2 at 0.95 width and position 3 at 0.05 width, so the last person page can
     * scroll fully into place.
     */
    private class ExplorePeoplePagerAdapter extends FragmentStatePagerAdapter {

        public ExplorePeoplePagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new Fragment();
            if(position < peoples.size())
                f = ExplorePeopleFragment.newInstance(peoples.get(position).toJson());
            return f;
        }

        @Override
        public int getCount() {
            // The extra page is counted even when peoples is empty, so the pager always holds at
            // least the blank page.
            return peoples != null ? peoples.size() + 1 : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new
            // reply replaces the old people instead of leaving stale pages.
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            float width;
            if(position < peoples.size())
                width = 0.95f;
            else
                width = 0.05f;
            return width;
        }
    }

}
