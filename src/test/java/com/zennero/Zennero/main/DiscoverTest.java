/*
 * Drives the discover tab under Robolectric. Each test seeds a backend from a data file and saves
 * a signed-in user, then starts Init and builds MainActivity from Init's next started intent. It
 * then switches the pager to the second tab and finds the DiscoverFragment. Private fields of that
 * fragment are read by reflection to check the people pager and the no-user message. Child
 * ExplorePeopleFragment cards are matched by the text of their username view. A click on a mood
 * tile only records an intent, so each test checks that intent and builds ExploreBeatActivity from
 * it by hand.
 */
package com.zennero.Zennero.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.unit.Beat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab of the main screen, reached from the program's start (Init → the
 * main screen, signed in → its second tab): suggested people and opening their profiles, and
 * beats by mood, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private MainActivity main;
    private DiscoverFragment discover;
    /**
     * Kept so the After method can stop it; it stays null when a test fails before start assigns
     * it.
     */
    private com.zennero.backend.StandInBackend backend;

    /** Stops the requests and this test's backend: see BeatDetailTest.stopMusicAndBackend. */
    @org.junit.After
    public void stopBackend() {
        // Requests are stopped first, whatever the test did; the null check covers tests that
        // never reached start.
        BeatDetailTest.stopRequests();
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Order matters: the backend and the saved user must exist before Init runs, so that Init's
     * next started intent opens MainActivity signed in. The pager must have exactly two pages with
     * the second titled Discover, or index 1 below would pick the wrong page.
     */
    private void start(String data, String email, String password) throws Exception {
        backend = StandIn.fresh(data);
        StandIn.saveSignedInUser(email, password);
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Discover", tabs.getAdapter().getPageTitle(1).toString());
        tabs.setCurrentItem(1);
        // The condition is true from the start, so this call never waits on any state of the tab.
        StandIn.waitFor(() -> true);
        // If several DiscoverFragments exist, the last one found wins; the assert below fails the
        // test if switching tabs created none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) discover = (DiscoverFragment) f;
        }
        assertTrue(discover != null);
    }

    /**
     * The field is always looked up on DiscoverFragment, whatever the target, so this helper
     * serves only the discover fragment. Any reflection failure becomes an AssertionError, so the
     * test fails without a throws clause.
     */
    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = DiscoverFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ViewPager peoplePager() {
        return (ViewPager) field(discover, "viewPager");
    }

    private SingleMessageButtonView noUserMessage() {
        return (SingleMessageButtonView) field(discover, "singleMessageButtonView");
    }

    /** The suggested users' cards, in pager order. */
    private List<ExplorePeopleFragment> cards() {
        List<ExplorePeopleFragment> cards = new ArrayList<>();
        List<Fragment> children = discover.getChildFragmentManager().getFragments();
        // The child list can be null before any child is added; an empty result keeps the polling
        // conditions false instead of throwing.
        if (children == null) return cards;
        for (Fragment f : children) {
            // Cards without a view are skipped because callers read their username view straight
            // away.
            if (f instanceof ExplorePeopleFragment && f.getView() != null) cards.add((ExplorePeopleFragment) f);
        }
        return cards;
    }

    /**
     * A set, so order and repeats are ignored; two cards with the same name count once.
     */
    private Set<String> cardUsernames() {
        Set<String> names = new HashSet<>();
        for (ExplorePeopleFragment card : cards()) {
            names.add(((TextView) card.getView().findViewById(R.id.username)).getText().toString());
        }
        return names;
    }

    private ExplorePeopleFragment card(String username) {
        for (ExplorePeopleFragment card : cards()) {
            if (username.equals(((TextView) card.getView().findViewById(R.id.username)).getText().toString())) return card;
        }
        // The failure lists the names that are shown, so a missing card is easy to diagnose.
        throw new AssertionError("no card for " + username + " in " + cardUsernames());
    }

    /**
     * The follow request goes straight to the backend as the current user, not through the UI, so
     * only a later reload of the tab can reflect it.
     */
    private static void follow(int userId) throws Exception {
        StandIn.http("POST", "/follow/sendRequest", SBUser.currentUser().getSession_token(), SBUser.currentUser().getUsername(), "user_id=" + userId);
    }

    /** The mood tiles, in grid order: happy, anxious, romantic, calm, angry, sad. */
    private View moodTile(int index) {
        // Takes the first GridLayout inside the scroll view's first child and returns the tile at
        // the index; with the order above, 3 is calm and 5 is sad.
        ViewGroup content = (ViewGroup) discover.scrollView.getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GridLayout) return ((GridLayout) content.getChildAt(i)).getChildAt(index);
        }
        throw new AssertionError("no mood grid");
    }

    private ExploreBeatListFragment openMood(int tile, String mood) {
        assertTrue(moodTile(tile).performClick());
        // The click must start ExploreBeatActivity with a mood extra matching the tile; that
        // intent is then used to build the activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExploreBeatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mood, intent.getStringExtra("mood"));
        ExploreBeatActivity activity = Robolectric.buildActivity(ExploreBeatActivity.class, intent).setup().get();
        assertTrue(StandIn.texts(activity).toString(), StandIn.texts(activity).contains("Explore " + mood));
        // The beat list is the fragment held in the activity's R.id.content container.
        return (ExploreBeatListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Writes a data file with two users and count beats of one mood, all owned by the first user;
     * beat i gets id i and an age of i minutes, so for count 3 the ids and ages are 1, 2, 3.
     * Returns the path for StandIn.fresh.
     */
    private static String beatsOfMood(String mood, int count) throws Exception {
        StringBuilder beats = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            beats.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner\":\"ann\",\"mood_name\":\"").append(mood)
                    .append("\",\"message\":\"beat ").append(i).append("\",\"age_minutes\":").append(i).append("}");
        }
        // createTempFile gives a new name on each call, so tests never share a data file.
        File data = File.createTempFile("moods", ".json");
        Files.write(data.toPath(), ("{\"users\":[{\"id\":1,\"username\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"annpass1\"},"
                + "{\"id\":2,\"username\":\"bob\",\"email\":\"bob@example.com\",\"password\":\"bobpass12\"}],"
                + "\"beats\":[" + beats + "]}").getBytes("UTF-8"));
        return data.getPath();
    }

    @Test
    public void suggestedPeopleShowWithTheirReasonAndOpenTheirProfile() throws Exception {
        // Signed in, the suggestions are the two users not yet followed. The first card shows who
        // links the signed-in user to it and no badge. Clicking the card starts the profile
        // activity for that user.
        start(StandIn.SAMPLE_DATA, "alice@example.com", "alicepass1");
        StandIn.waitFor(() -> cardUsernames().size() == 2);
        assertEquals(new HashSet<>(java.util.Arrays.asList("danny.dj", "eve_echo")), cardUsernames());
        ExplorePeopleFragment danny = card("danny.dj");
        assertEquals("Followed by bobbeats", ((TextView) danny.getView().findViewById(R.id.reason)).getText().toString());
        assertEquals(View.GONE, danny.getView().findViewById(R.id.badge).getVisibility());
        assertEquals(View.VISIBLE, peoplePager().getVisibility());
        assertEquals(View.GONE, noUserMessage().getVisibility());
        List<String> shown = StandIn.texts(main);
        assertTrue(shown.toString(), shown.contains("danny.dj") && shown.contains("Followed by bobbeats"));

        assertTrue(danny.getView().performClick());
        Intent intent = shadowOf(danny.getActivity()).getNextStartedActivity();
        assertEquals(AuthProfileActivity.class.getName(), intent.getComponent().getClassName());
        // 4 is this suggested user's id in the sample data, the same id that follow(4) uses below.
        assertEquals(4, intent.getIntExtra("userId", -1));
    }

    @Test
    public void aVerifiedSuggestionShowsTheBadge() throws Exception {
        // danny follows none of alice (verified), bob and eve.
        start(StandIn.SAMPLE_DATA, "danny@example.com", "dannypass1");
        StandIn.waitFor(() -> cardUsernames().contains("alicemoon") && cardUsernames().contains("bobbeats"));
        android.widget.ImageView badge = (android.widget.ImageView) card("alicemoon").getView().findViewById(R.id.badge);
        // Only the verified user's card shows the badge, and the badge must have an image set.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getDrawable() != null);
        assertEquals(View.GONE, card("bobbeats").getView().findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void refreshingShowsSuggestionsAgainAndStops() throws Exception {
        start(StandIn.SAMPLE_DATA, "alice@example.com", "alicepass1");
        StandIn.waitFor(() -> cardUsernames().size() == 2);
        // The spinner is turned on by hand before loadData, so the next wait checks that loading
        // turns it off again.
        discover.swipeRefreshLayout.setRefreshing(true);
        discover.loadData();
        StandIn.waitFor(() -> !discover.swipeRefreshLayout.isRefreshing());
        StandIn.waitFor(() -> cardUsernames().size() == 2);
        assertEquals(View.GONE, noUserMessage().getVisibility());
    }

    @Test
    public void refreshingAfterFollowingEveryoneSuggestedSaysNoUsersAndStops() throws Exception {
        start(StandIn.SAMPLE_DATA, "alice@example.com", "alicepass1");
        StandIn.waitFor(() -> cardUsernames().size() == 2);
        // Following both suggested users, ids 4 and 5, leaves nothing to suggest on the next load.
        follow(4);
        follow(5);
        discover.swipeRefreshLayout.setRefreshing(true);
        discover.loadData();
        StandIn.waitFor(() -> noUserMessage().getVisibility() == View.VISIBLE && !discover.swipeRefreshLayout.isRefreshing());
        // Once the message appears, the test waits another half second and checks again, so a late
        // reply that hid the message would fail it.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, noUserMessage().getVisibility());
        assertTrue(StandIn.texts(main).toString(), StandIn.texts(main).contains("No users found."));
    }

    @Test
    public void aFailedLoadSaysNoUsersAndStopsTheSpinner() throws Exception {
        start(StandIn.SAMPLE_DATA, "alice@example.com", "alicepass1");
        StandIn.waitFor(() -> cardUsernames().size() == 2);
        // The backend goes away: a refresh fails.
        StandIn.fresh(StandIn.SAMPLE_DATA).stop();
        discover.swipeRefreshLayout.setRefreshing(true);
        discover.loadData();
        // The message and the spinner are waited on separately, so the two may change in either
        // order.
        StandIn.waitFor(() -> noUserMessage().getVisibility() == View.VISIBLE);
        StandIn.waitFor(() -> !discover.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aMoodTileListsThatMoodsBeatsWhichOpen() throws Exception {
        start(StandIn.SAMPLE_DATA, "alice@example.com", "alicepass1");
        final ExploreBeatListFragment calm = openMood(3, "calm");
        // Two beats in the sample data count as calm.
        StandIn.waitFor(() -> calm.items.size() == 2);
        Set<Integer> ids = new HashSet<>();
        for (Beat beat : calm.items) ids.add(beat.getBeatId());
        // calm itself and relaxed, a calm mood.
        assertEquals(new HashSet<>(java.util.Arrays.asList(4, 6)), ids);
        assertEquals(View.GONE, calm.singleMessageButtonView.getVisibility());

        final RecyclerView list = ((SuperRecyclerView) calm.beatListView.findViewById(R.id.beatList)).getRecyclerView();
        // A view holder exists only after the list is laid out, so it is waited for before the
        // click.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(calm.getActivity()).getNextStartedActivity();
        assertEquals(BeatDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void moodBeatsPageWithoutRepeats() throws Exception {
        // 25 beats of one mood, loaded ten at a time: 10 items, then 20, then 25 after the second
        // load-more.
        start(beatsOfMood("calm", 25), "bob@example.com", "bobpass12");
        final ExploreBeatListFragment calm = openMood(3, "calm");
        StandIn.waitFor(() -> calm.items.size() == 10);
        calm.listViewOnLoadMore();
        StandIn.waitFor(() -> calm.items.size() == 20);
        calm.listViewOnLoadMore();
        StandIn.waitFor(() -> calm.items.size() == 25);
        Set<Integer> ids = new HashSet<>();
        for (Beat beat : calm.items) ids.add(beat.getBeatId());
        // 25 distinct ids among 25 items means no beat was loaded twice across the pages.
        assertEquals(25, ids.size());

        // A refresh starts again from the first page, and paging goes on from there.
        calm.listViewOnRefresh();
        // A refresh replaces the list with the first 10 items instead of adding them to the 25.
        StandIn.waitFor(() -> calm.items.size() == 10);
        calm.listViewOnLoadMore();
        StandIn.waitFor(() -> calm.items.size() == 20);
        ids.clear();
        for (Beat beat : calm.items) ids.add(beat.getBeatId());
        assertEquals(20, ids.size());
    }

    @Test
    public void aMoodWithoutBeatsSaysSo() throws Exception {
        // The data holds only calm beats, so the sad tile, index 5, must list nothing.
        start(beatsOfMood("calm", 3), "bob@example.com", "bobpass12");
        final ExploreBeatListFragment sad = openMood(5, "sad");
        StandIn.waitFor(() -> sad.singleMessageButtonView.getVisibility() == View.VISIBLE);
        assertEquals("No beats yet.", sad.singleMessageButtonView.getTextView().getText().toString());
        assertEquals(0, sad.items.size());
    }
}
