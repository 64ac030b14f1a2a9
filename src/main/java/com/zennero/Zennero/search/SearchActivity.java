/*
 * Hosts the search screen: a search bar, a two-tab pager of people and beat results, and a frame
 * on top showing suggested topics. onCreate must inflate the layout and inject views before
 * anything touches the bound fields. Submitting from the keyboard or picking a topic row hides the
 * topics frame and posts one SearchUserEvent and one SearchBeatEvent on the app event bus. The two
 * pager fragments listen for those events and run their own queries. Clearing the search bar fades
 * the topics frame back in.
 */
package com.zennero.Zennero.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.events.SearchBeatEvent;
import com.zennero.Zennero.events.SearchUserEvent;
import com.zennero.Zennero.helper.Utils;
import com.zennero.Zennero.search.views.TopicsPane;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher, TopicsPane.TopicsPaneDelegate {

    @InjectView(R.id.tabs) PagerSlidingTabStrip tabs;
    @InjectView(R.id.searchPager) ViewPager pager;
    @InjectView(R.id.toolbar) Toolbar toolbar;

    @InjectView(R.id.topicsPaneFrame) FrameLayout topicsPaneFrame;
    @InjectView(R.id.search_bar) EditText searchBar;

    private TabsAdapter mAdapter;

    /**
     * Supplies the pager's pages. Titles come from two string resources, so getCount is always 2.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
            this.tabs = new String[]{getString(R.string.explore_search_pager_user).toUpperCase(), getString(R.string.explore_search_pager_beat).toUpperCase()};
        }

        String[] tabs;


        @Override
        public Fragment getItem(int position) {
            // Position 0 yields the people fragment, and every other position, including 1, falls
            // through to the beat fragment. FragmentPagerAdapter only calls this when it has no
            // fragment cached for that position.
            switch (position) {
                case 0:
                    return SearchPeopleFragment.newInstance();
                case 1:
                    break;
            }

            return SearchBeatFragment.newInstance();
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles were already upper-cased in the constructor, so this second call returns
            // the same text.
            return tabs[position].toUpperCase();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must run after setContentView so the ids resolve, and before the setup calls that
        // dereference toolbar, pager, tabs and topicsPaneFrame.
        ButterKnife.inject(this);

        setupToolbar();

        setupViewPager();

        showSuggestedTopicsView();

        searchBar.setOnEditorActionListener(this);
        searchBar.addTextChangedListener(this);
    }

    private void setupViewPager() {
        mAdapter = new TabsAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // The strip reads its pages from the pager's adapter, so setAdapter has to come first.
        tabs.setViewPager(pager);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
    }


    /**
     * Adds one TopicsPane that fills the frame. The activity becomes its delegate, so row taps
     * arrive in didRowSelect.
     */
    private void showSuggestedTopicsView() {
        TopicsPane pane = new TopicsPane(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pane.setLayoutParams(params);
        pane.setDelegate(this);
        topicsPaneFrame.addView(pane);
    }

    /**
     * Both events carry the same keyword. Each fragment only receives its own event type while its
     * view exists and it is registered on the bus.
     */
    private void performSearch(String keyword) {
        dismissTopicsPane();
        AppController.getInstance().getEventBus().post(new SearchUserEvent(keyword));
        AppController.getInstance().getEventBus().post(new SearchBeatEvent(keyword));
    }

    private void dismissTopicsPane() {
        // Slides the frame down by 30dp while fading it to transparent. It is set GONE only when
        // the animation ends, so until then it still counts as VISIBLE, which getScreenName reads.
        ViewPropertyAnimator.animate(topicsPaneFrame).translationY(Utils.dp(30)).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                topicsPaneFrame.setVisibility(View.GONE);
            }
        });
    }

    private void showTopicsPane() {
        topicsPaneFrame.setVisibility(View.VISIBLE);
        // Visibility is restored first so the fade-in can be seen. Clearing the listener detaches
        // the dismiss listener that would set the frame GONE at the end of this animation.
        ViewPropertyAnimator.animate(topicsPaneFrame).translationY(Utils.dp(0)).alpha(1).setListener(null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyword is lower-cased before searching. An IME search action consumes the event by
        // returning true. A hardware Enter key also searches but returns false, leaving the key
        // event to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            GoogleAnalyzer.createEvent("Auth Search", "Custom Search");
            performSearch(v.getText().toString().toLowerCase());
            return true;
        } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            GoogleAnalyzer.createEvent("Auth Search", "Custom Search");
            performSearch(v.getText().toString().toLowerCase());
            return false;
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Settings does nothing but still reports the item as consumed, and Done behaves like
            // Back.
            case R.id.action_settings:
                break;
            case R.id.action_done:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an emptied bar brings the topics frame back. Typing alone never hides it; that
        // happens when a search runs.
        if (s == null || s.toString().equals("")) {
            showTopicsPane();
        }
    }

    /**
     * Switches to the beat tab at index 1, then replaces the bar text with the topic. setText("")
     * fires afterTextChanged, which shows the frame, and performSearch then dismisses it again.
     * append leaves the cursor after the text. Unlike typed searches, the topic text is not
     * lower-cased.
     */
    @Override
    public void didRowSelect(String text) {
        GoogleAnalyzer.createEvent("Auth Search", "Press Predefine Tag", text);
        pager.setCurrentItem(1);
        searchBar.setText("");
        searchBar.append(text);
        performSearch(text);

    }

    @Override
    protected String getScreenName() {
        // While the topics frame is VISIBLE, including during its fade-out, the base name is
        // returned. Otherwise the name follows the current tab: 0 means people and any other index
        // means beat.
        return topicsPaneFrame.getVisibility() == View.VISIBLE ? "Auth Search Base" : pager.getCurrentItem() == 0 ? "Auth Search People" : "Auth Search Beat";
    }
}
