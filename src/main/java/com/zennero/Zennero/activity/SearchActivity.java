/*
 * Search screen made of a search view, a tab bar and a two-page pager: page 0 lists users and page
 * 1 lists beats. A query comes from the Enter key or from the last path segment of the launching
 * intent's URI, and SearchModel runs a general search. The model's listener inserts the returned
 * beats and users, then pushes the model's lists into both fragments. Swiping from page 0 to page
 * 1 slides the search view, tabs and pager up by the search view's bottom edge, so the header
 * leaves the screen on the result page. The tab bar and pager keep each other's selection in sync.
 */
package com.zennero.Zennero.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.fragment.SearchBeatFragment;
import com.zennero.Zennero.fragment.SearchUserFragment;
import com.zennero.Zennero.model.SearchModel;
import com.zennero.Zennero.ui.SearchCategoryTabLayout;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.SearchResult;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.android.uikit.app.input.UISearchView;

import java.util.List;

public class SearchActivity extends StackActivity implements UISearchView.OnActionListener {

    private SearchCategoryTabLayout tabBar;
    private ViewPager pager;

    private UISearchView searchView;
    private SearchPagerAdapter searchPagerAdapter;

    private SearchModel searchModel;

    /**
     * Search to cancel when a new query is entered; cleared when a callback for that same request
     * arrives.
     */
    private ServerRequestManager.ServerRequest currentSearchRequest;

    private String initQuery = null;

    // animation offset
    private float searchPageYAnimationOffset = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // getSupportActionBar() can return null, so any failure to hide it is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Throwable e) {
        }

        // The listener field is initialised at its declaration, which runs before onCreate, so it
        // is already set here.
        searchModel = new SearchModel(searchModelDataChangeListener);

        searchView = (UISearchView) findViewById(R.id.searchView);
        searchView.setActive(true);
        searchView.setHint(getString(R.string.explore_search_hint));

        tabBar = (SearchCategoryTabLayout) findViewById(R.id.tabBar);
        tabBar.setListener(new SearchCategoryTabLayout.OnTabChangeListener() {
            @Override
            public void onTabChange(int toTabPosition) {
                pager.setCurrentItem(toTabPosition);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabBar.setCurrentItem(position);

                // On selecting the result page the full offset is applied at once; e.g. a search
                // view at top 20 px and 100 px high moves the header and pager up 120 px.
                if (position == SearchPagerAdapter.RESULT_PAGE) {
                    float value = getSearchPageYAnimationOffset();
                    searchView.setTranslationY(-value);
                    tabBar.setTranslationY(-value);
                    pager.setTranslationY(-value);
                    Slog.i(getClass(), value);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // While swiping away from page 0, positionOffset runs from 0 to 1, so with a 120
                // px offset halfway through the views sit 60 px up; once on page 1, position is 1
                // and the offset set in onPageSelected stays.
                if (position == SearchPagerAdapter.PRESEARCH_PAGE) {
                    float value = getSearchPageYAnimationOffset();
                    searchView.setTranslationY(-(value * positionOffset));
                    tabBar.setTranslationY(-(value * positionOffset));
                    pager.setTranslationY(-(value * positionOffset));
                }
            }
        });

        searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(searchPagerAdapter);

        searchView.setOnActionListener(this);

        handleIntent();
    }

    private float getSearchPageYAnimationOffset() {
        // Measured lazily because height and top are 0 before layout; a 0 result is measured again
        // on the next call.
        if (searchPageYAnimationOffset == 0) {
            searchPageYAnimationOffset = searchView.getHeight() + searchView.getTop();
        }
        return searchPageYAnimationOffset;
    }

    /**
     * Reads a search query from the intent's URI and switches to the result page
     */
    private void handleIntent() {
        if (getIntent().getData() != null) {
            // Only the last "/" segment is used, e.g. ".../search/cats" gives "cats"; the URI
            // string is not decoded, so percent escapes stay in the query.
            String queryText = getQueryText(getIntent().getData());
            if (queryText != null) {
                pager.setCurrentItem(SearchPagerAdapter.RESULT_PAGE);
                initQuery = queryText;
                searchModel.generalSearch(queryText.trim());
            }
        }
    }

    private String getQueryText(Uri uri) {
        String query = null;

        String uriQuery = uri.toString();
        Slog.i(getClass(), "Uri", uriQuery);

        try {
            String[] params = uriQuery.split("/");
            query = params[params.length - 1];
        } catch (Exception e) {
            Slog.exception(e);
        }
        return query;
    }

    @Override
    public void onInActiveClick() {

    }

    @Override
    public void onEnterPressed(String text) {
        // The previous search is cancelled first, so only one general search is tracked at a time.
        if (currentSearchRequest != null) {
            searchModel.cancelRequest(currentSearchRequest);
            currentSearchRequest = null;
        }
        searchModel.generalSearch(text.trim());

        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        boolean handle = false;

        // On the result page the beat fragment gets the back press first and returns true if it
        // used it; otherwise the activity handles back as usual.
        if (pager.getCurrentItem() == SearchPagerAdapter.RESULT_PAGE) {
            handle = searchPagerAdapter.getBeatFragment().onBackPressed();
        }
        if (!handle) {
            super.onBackPressed();
        }
    }

    private void notifyDataSetChanged() {
        notifyUserDataSetChanged();
        notifyBeatDataSetChanged();
    }

    private void notifyUserDataSetChanged() {
        // The model is created before the adapter in onCreate, so a callback may arrive while the
        // adapter is still null.
        if (searchPagerAdapter != null && searchPagerAdapter.userFragment != null) {
            searchPagerAdapter.userFragment.updateList(searchModel.getUserReference());
        }
    }

    private void notifyBeatDataSetChanged() {
        if (searchPagerAdapter != null && searchPagerAdapter.beatFragment != null) {
            searchPagerAdapter.beatFragment.updateList(searchModel.getBeatReference());
        }
    }

    private SearchModel.SearchModelDataChangeListener searchModelDataChangeListener = new SearchModel.SearchModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, SearchResult.SearchResultType type, Object resultObject, Object... params) {
            if (request == currentSearchRequest) {
                currentSearchRequest = null;
            }

            // Only general-search results are used; beats come in resultObject and users in the
            // first extra param, each accepted only if the list is non-empty and its first element
            // has the right type.
            if (request != null && type == SearchResult.SearchResultType.SEARCH_RESULT_TYPE_GENERAL) {
                if (resultObject != null && resultObject instanceof List && ((List) resultObject).size() > 0
                        && ((List) resultObject).get(0) instanceof Beat) {

                    searchModel.insertBeats((List) resultObject, true);
                }

                if (params != null) {
                    Object obj = params[0];
                    if (obj instanceof List && ((List) obj).size() > 0 && ((List) obj).get(0) instanceof User) {
                        searchModel.insertUsers((List) obj, true);
                    }
                }
                // Runs even when both lists were empty or rejected, so the fragments are always
                // given the model's current lists.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, SearchResult.SearchResultType type, int responseCode, String errorCode, String errorMessage) {
            if (request == currentSearchRequest) {
                currentSearchRequest = null;
            }

            if (request != null && type == SearchResult.SearchResultType.SEARCH_RESULT_TYPE_GENERAL) {

            }
        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }

        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object resultObject) {

        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request, int responseCode, String errorCode, String errorMessage) {

        }
    };

    @Override
    public void onDestroy() {
        // Detaching the listener and cancelling all requests keep results from updating fragments
        // after the activity is destroyed.
        if (searchModel != null) {
            searchModel.setModelDataChangeListener(null);
            searchModel.cancelAllRequest();
        }
        currentSearchRequest = null;
        super.onDestroy();
    }

    /**
     * Two fixed pages whose fragments are created up front, so the activity can push lists to them
     * before the pager has attached them.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public static final int PRESEARCH_PAGE = 0;
        public static final int RESULT_PAGE = 1;

        public SearchUserFragment userFragment;
        public SearchBeatFragment beatFragment;

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);

            userFragment = SearchUserFragment.newInstance();
            beatFragment = SearchBeatFragment.newInstance();
            beatFragment.setEnableRefreshing(false);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;

            switch (position) {
                case PRESEARCH_PAGE: {
                    frag = userFragment;
                    break;
                }

                default: {
                    frag = beatFragment;
                    break;
                }
            }

            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation FragmentPagerAdapter returns the fragment the FragmentManager
            // restored rather than the one from getItem, so the fields are repointed at the
            // instance actually shown and refreshing is turned off again on a new beat fragment.
            Object item = super.instantiateItem(container, position);
            if (item instanceof SearchUserFragment) {
                userFragment = (SearchUserFragment) item;
            } else if (item instanceof SearchBeatFragment && item != beatFragment) {
                beatFragment = (SearchBeatFragment) item;
                beatFragment.setEnableRefreshing(false);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public SearchBeatFragment getBeatFragment() {
            return beatFragment;
        }
    }
}
