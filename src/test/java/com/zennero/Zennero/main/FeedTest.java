/*
 * Checks the first tab's beat list, taken as fragment 0 of MainActivity after following Init's
 * next started intent. Each test first starts a backend from a generated file, the sample data or
 * null, and may save a signed-in user. startFeed must come after that step because the tests never
 * start a load themselves: the first load comes from setting up the activity. The tests then poll
 * the fragment's items and message view, and drive paging, refresh and the retry button directly.
 */
package com.zennero.Zennero.main;

import android.content.Intent;
import android.view.View;

import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.unit.Beat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private BeatListFragment startFeed() {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Fragment 0 is taken to be the feed; if another fragment comes first, the cast fails.
        return (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * One user and count calm beats with ids 1 to count, in the same shape as the discover tests'
     * data.
     */
    private static String manyBeats(int count) throws Exception {
        StringBuilder beats = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            beats.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner\":\"ann\",\"mood_name\":\"calm\",\"message\":\"beat ")
                    .append(i).append("\",\"age_minutes\":").append(i).append("}");
        }
        File data = File.createTempFile("beats", ".json");
        Files.write(data.toPath(), ("{\"users\":[{\"id\":1,\"username\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"annpass1\"}],"
                + "\"beats\":[" + beats + "]}").getBytes("UTF-8"));
        return data.getPath();
    }

    @Test
    public void guestFeedLoadsMorePagesWithoutRepeats() throws Exception {
        // No user is saved, so the guest feed loads: the first page holds 20 beats and load-more
        // brings the last 5.
        StandIn.fresh(manyBeats(25));
        final BeatListFragment feed = startFeed();
        StandIn.waitFor(() -> feed.items.size() == 20);
        feed.listViewOnLoadMore();
        // The >= lets the wait end even if too many items arrive; the two asserts below then catch
        // repeats by requiring 25 distinct ids and 25 items.
        StandIn.waitFor(() -> feed.items.size() >= 25);
        Set<Integer> ids = new HashSet<>();
        for (Beat beat : feed.items) ids.add(beat.getBeatId());
        assertEquals(25, ids.size());
        assertEquals(25, feed.items.size());
    }

    @Test
    public void signedInFeedShowsTheBeatsOfFollowedUsersAndRefreshes() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        final BeatListFragment feed = startFeed();
        StandIn.waitFor(() -> feed.items.size() > 0);
        // A refresh must end with the same count, not the first page added again on top.
        int shown = feed.items.size();
        feed.listViewOnRefresh();
        StandIn.waitFor(() -> feed.items.size() == shown);
        assertEquals(View.GONE, feed.singleMessageButtonView.getVisibility());
    }

    @Test
    public void emptyFeedShowsTheMessage() throws Exception {
        // With null data the feed loads nothing, so the message shows and the list stays hidden.
        StandIn.fresh(null);
        final BeatListFragment feed = startFeed();
        StandIn.waitFor(() -> feed.singleMessageButtonView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.beatListView.getVisibility());
    }

    @Test
    public void failedFeedShowsTheMessageAndRetryLoadsAgain() throws Exception {
        // The backend is stopped at once, so the first load fails and shows the same text as an
        // empty feed.
        StandIn.fresh(null).stop();
        final BeatListFragment feed = startFeed();
        StandIn.waitFor(() -> feed.singleMessageButtonView.getVisibility() == View.VISIBLE);
        assertEquals("No beats yet.", feed.singleMessageButtonView.getTextView().getText().toString());

        // A working backend is started before the retry click, so the load the button starts finds
        // beats.
        StandIn.fresh(StandIn.SAMPLE_DATA);
        feed.singleMessageButtonView.getButton().performClick();
        StandIn.waitFor(() -> feed.items.size() > 0 && feed.beatListView.getVisibility() == View.VISIBLE);
    }
}
