/*
 * Opens search as a signed-in user by walking through Init, MainActivity and its search menu item,
 * then finds the people and beat fragments among SearchActivity's fragments before each test.
 * Queries are set in the search bar and submitted with the search editor action. Results are
 * checked on both tabs' lists after polling with StandIn.waitFor, covering following from a result
 * row, tapping a topic, and the messages shown when nothing matches.
 */
package com.zennero.Zennero.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.search.views.FollowButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, from the program's start (Init → the main screen, signed in → its search
 * button): people, beats, topics and no match, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity search;
    private SearchPeopleFragment people;
    private SearchBeatFragment beats;

    @Before
    public void openSearch() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Fragments are matched by type, so their order in the fragment manager does not matter.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchPeopleFragment) people = (SearchPeopleFragment) f;
            if (f instanceof SearchBeatFragment) beats = (SearchBeatFragment) f;
        }
        // The topics pane must be visible before any query is made.
        assertEquals(View.VISIBLE, search.topicsPaneFrame.getVisibility());
    }

    private void type(String query) {
        search.searchBar.setText(query);
        // The query is submitted through onEditorAction with IME_ACTION_SEARCH, as the keyboard's
        // search key would do once the text is set.
        search.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView peopleList() {
        return people.userList.getRecyclerView();
    }

    private RecyclerView beatList() {
        // The beat list lives inside the fragment's beatListView and is looked up by id there.
        return ((SuperRecyclerView) beats.beatListView.findViewById(R.id.beatList)).getRecyclerView();
    }

    private static int count(RecyclerView list) {
        // Treats a list with no adapter yet as empty, so polling can begin before any results
        // arrive.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void peopleByNameListMatchesThatOpenTheProfileAndFollow() throws Exception {
        type("Dann");
        // Both the count and a laid-out first row are awaited because the row is read straight
        // afterwards.
        StandIn.waitFor(() -> count(peopleList()) == 1 && peopleList().findViewHolderForAdapterPosition(0) != null);
        View row = peopleList().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("danny.dj", ((TextView) row.findViewById(R.id.username)).getText().toString());

        assertTrue(row.performClick());
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(AuthProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The sample data gives the matched user the id 4, which the row passes on as the userId
        // extra.
        assertEquals(4, profile.getIntExtra("userId", -1));

        final FollowButton follow = (FollowButton) row.findViewById(R.id.rectFollow);
        // A user who is not yet followed starts in STYLE_FOLLOW, and the style is expected to
        // switch to STYLE_FOLLOWING once the follow completes.
        assertEquals(FollowButton.STYLE_FOLLOW, follow.getStyle());
        follow.performClick();
        StandIn.waitFor(() -> follow.getStyle() == FollowButton.STYLE_FOLLOWING);
    }

    @Test
    public void beatsByTagListMatchesThatOpenTheirDetail() throws Exception {
        type("#chill");
        StandIn.waitFor(() -> count(beatList()) == 1 && beatList().findViewHolderForAdapterPosition(0) != null);
        // The message argument prints every visible text if the beat's text is missing.
        assertTrue(StandIn.texts(search).toString(), StandIn.texts(search).contains("Tea and waves #chill"));
        beatList().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BeatDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aTopicSearchesItsMoodOnTheBeatsTab() throws Exception {
        // The topic rows are the children of the pane's first child's first child; the one that
        // reads calm is kept, and calm stays null if none does.
        ViewGroup rows = (ViewGroup) ((ViewGroup) search.topicsPaneFrame.getChildAt(0)).getChildAt(0);
        View calm = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("calm".equals(((TextView) rows.getChildAt(i)).getText().toString())) calm = rows.getChildAt(i);
        }
        calm.performClick();
        // Picking a topic switches the pager to index 1, the beats tab, and fills the bar with the
        // mood name.
        assertEquals(1, search.pager.getCurrentItem());
        assertEquals("calm", search.searchBar.getText().toString());
        // calm itself and relaxed, a calm mood.
        StandIn.waitFor(() -> count(beatList()) == 2);
        // The topics pane is expected to be hidden once results are shown.
        StandIn.waitFor(() -> search.topicsPaneFrame.getVisibility() == View.GONE);
    }

    @Test
    public void noMatchShowsTheMessagesOnBothTabs() throws Exception {
        type("nothing like this");
        StandIn.waitFor(() -> people.singleMessageButtonView.getVisibility() == View.VISIBLE
                && beats.singleMessageButtonView.getVisibility() == View.VISIBLE);
        // With no match, both lists are gone and only the message views remain visible.
        assertEquals(View.GONE, people.userList.getVisibility());
        assertEquals(View.GONE, beats.beatListView.getVisibility());
        assertEquals("No users found.", people.singleMessageButtonView.getTextView().getText().toString());
    }

    @Test
    public void aQueryWithASpaceFindsTheBeat() throws Exception {
        type("Rainy night");
        // A query with a space must match one beat by its message while no user matches.
        StandIn.waitFor(() -> count(beatList()) == 1);
        StandIn.waitFor(() -> people.singleMessageButtonView.getVisibility() == View.VISIBLE);
    }
}
