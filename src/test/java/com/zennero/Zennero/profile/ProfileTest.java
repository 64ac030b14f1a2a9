/*
 * Covers profiles, following, follower paging and the activity feed by driving the real screens
 * from Init, and supplies static navigation helpers that EditProfileTest reuses. Each test seeds
 * data with StandIn.fresh, using either the sample data or a JSON file built by annWith, then
 * signs in with saveSignedInUser. It walks between screens with next, which builds each activity
 * from the intent the previous one started. Background loads are awaited with StandIn.waitFor, and
 * results are read from visible texts, adapters and started intents.
 */
package com.zennero.Zennero.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.common.UserListActivity;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.main.BeatListFragment;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles, follows, follower lists and the activity feed, reached from Init as a person
 * reaches them, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A null link launches Init as a plain start; a non-null one arrives as the data of a VIEW
     * intent, as a browser link would. Either way Init must hand off to MainActivity.
     */
    static MainActivity startMain(Uri link) {
        Intent launch = new Intent(Intent.ACTION_VIEW, link);
        Init init = Robolectric.buildActivity(Init.class, launch).setup().get();
        return next(init, MainActivity.class);
    }

    /**
     * Fails the test if the last started activity is of another class, then builds and sets up the
     * expected class from that intent so its extras reach it.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Init → main screen → the toolbar's profile button → one's own profile. */
    static AuthProfileActivity openOwnProfile() {
        // Every AuthProfileToolbarButton among the toolbar's children is clicked; if none is
        // found, next fails because nothing was started.
        MainActivity main = startMain(null);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof AuthProfileToolbarButton) toolbar.getChildAt(i).performClick();
        }
        AuthProfileActivity profile = next(main, AuthProfileActivity.class);
        // A present edit button marks that the own-profile layout has loaded.
        StandIn.waitFor(() -> profile.findViewById(R.id.editProfileButton) != null);
        return profile;
    }

    /** Init with an invitation link → main screen → that user's profile. */
    static AuthProfileActivity openByInvitation(String username) {
        MainActivity main = startMain(Uri.parse("https://www.invite.example/invitation/" + username));
        AuthProfileActivity profile = next(main, AuthProfileActivity.class);
        // A visible follow button marks another user's profile that has loaded far enough to be
        // acted on.
        StandIn.waitFor(() -> profile.findViewById(R.id.followButton) != null
                && profile.findViewById(R.id.followButton).getVisibility() == View.VISIBLE);
        return profile;
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // on a view that does not react.
        assertTrue(view.performClick());
        StandIn.waitFor(() -> true);
    }

    static void scrollToEnd(SuperRecyclerView list) {
        RecyclerView rv = list.getRecyclerView();
        // Scrolling to the last adapter position is what the load-more checks below rely on; an
        // empty adapter gives position -1.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        StandIn.waitFor(() -> true);
    }

    /**
     * Counts unique beat ids, so a page loaded twice shows up as fewer distinct ids than list
     * entries.
     */
    static int distinctIds(java.util.List<Beat> beats) {
        Set<Integer> ids = new HashSet<>();
        for (Beat beat : beats) ids.add(beat.getBeatId());
        return ids.size();
    }

    /** "ann" with that many beats and followers (each follow a new-follower activity). */
    static String annWith(int beats, int followers) throws Exception {
        // Ann is always id 1 and the fans take ids 2 through followers + 1; for example,
        // annWith(25, 2) adds fan2 and fan3, each of whom follows ann.
        StringBuilder users = new StringBuilder("{\"id\":1,\"username\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"annpass12\"}");
        StringBuilder follows = new StringBuilder();
        for (int i = 2; i < followers + 2; i++) {
            users.append(",{\"id\":").append(i).append(",\"username\":\"fan").append(i).append("\",\"email\":\"fan").append(i).append("@example.com\",\"password\":\"fanpass12\"}");
            // A comma is written only before follows after the first, when i > 2, so the array has
            // no leading comma; with zero followers it stays empty.
            follows.append(i > 2 ? "," : "").append("{\"from\":\"fan").append(i).append("\",\"to\":\"ann\"}");
        }
        StringBuilder beatList = new StringBuilder();
        // Beat i is i minutes old with the message "beat i", so beat 1 is the newest.
        for (int i = 1; i <= beats; i++) {
            beatList.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner\":\"ann\",\"mood_name\":\"calm\",\"message\":\"beat ")
                    .append(i).append("\",\"age_minutes\":").append(i).append("}");
        }
        // The JSON is written to a temporary file, and its path is what StandIn.fresh receives.
        File data = File.createTempFile("ann", ".json");
        Files.write(data.toPath(), ("{\"users\":[" + users + "],\"follows\":[" + follows + "],\"beats\":[" + beatList + "]}").getBytes("UTF-8"));
        return data.getPath();
    }

    @Test
    public void ownProfileShowsTheHeaderLoadsMoreBeatsAndABeatOpensItsDetail() throws Exception {
        StandIn.fresh(annWith(25, 0));
        StandIn.saveSignedInUser("ann@example.com", "annpass12");
        AuthProfileActivity profile = openOwnProfile();
        java.util.List<Beat> beats = ((AuthProfileAdapter) profile.listView.getAdapter()).beats;
        // The first page holds 20 beats, and the header shows the username, 25 beats and 0
        // followers.
        StandIn.waitFor(() -> beats.size() == 20 && StandIn.texts(profile).containsAll(java.util.Arrays.asList("ann", "25", "0", "beat 1")));
        scrollToEnd(profile.listView);
        StandIn.waitFor(() -> beats.size() >= 25);
        // Both counts must be 25: the distinct ids rule out a repeated page, and the size rules
        // out extra rows.
        assertEquals(25, distinctIds(beats));
        assertEquals(25, beats.size());

        RecyclerView rv = profile.listView.getRecyclerView();
        rv.scrollToPosition(1);
        // The view holder at position 1 may not exist until layout after the scroll, hence the
        // wait before the click.
        StandIn.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(BeatDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void anInvitationLinkOpensAnotherUsersProfileWithTheFollowButtonAndMoreBeats() throws Exception {
        StandIn.fresh(annWith(25, 1));
        // fan2 is the single follower that annWith(25, 1) creates, so ann's profile is expected to
        // read Following.
        StandIn.saveSignedInUser("fan2@example.com", "fanpass12");
        AuthProfileActivity profile = openByInvitation("ann");
        java.util.List<Beat> beats = ((AuthProfileAdapter) profile.listView.getAdapter()).beats;
        StandIn.waitFor(() -> beats.size() == 20 && StandIn.texts(profile).containsAll(java.util.Arrays.asList("ann", "Following", "beat 1")));
        // Another user's profile must not offer the edit control.
        assertFalse(StandIn.texts(profile).contains("Edit profile"));
        scrollToEnd(profile.listView);
        StandIn.waitFor(() -> beats.size() >= 25);
        assertEquals(25, distinctIds(beats));
        assertEquals(25, beats.size());
    }

    @Test
    public void followingAPublicAccountAndUnfollowingIt() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        AuthProfileActivity profile = openByInvitation("eve_echo");
        View button = profile.findViewById(R.id.followButton);
        // Checked right away because openByInvitation has already waited for the follow button.
        assertTrue(StandIn.texts(profile).contains("Follow"));
        click(button);
        StandIn.waitFor(() -> StandIn.texts(profile).contains("Following"));
        click(button);
        StandIn.waitFor(() -> StandIn.texts(profile).contains("Follow"));
        // Reopening builds a new screen from server data, confirming that the unfollow persisted.
        AuthProfileActivity again = openByInvitation("eve_echo");
        assertTrue(StandIn.texts(again).contains("Follow"));
    }

    @Test
    public void aPrivateAccountHidesItsBeatsAndAFollowBecomesARequestThatCanBeCancelled() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        AuthProfileActivity profile = openByInvitation("carol_sings");
        StandIn.waitFor(() -> StandIn.texts(profile).contains("This account is private."));
        // A beat of the private account must not be listed while it is not followed.
        assertFalse(StandIn.texts(profile).contains("For you #love"));
        click(profile.findViewById(R.id.followButton));
        StandIn.waitFor(() -> StandIn.texts(profile).contains("Requested"));
        AuthProfileActivity again = openByInvitation("carol_sings");
        assertTrue(StandIn.texts(again).contains("Requested"));
        // Clicking while the button reads Requested cancels the request; a third opening confirms
        // Follow from the server.
        click(again.findViewById(R.id.followButton));
        StandIn.waitFor(() -> StandIn.texts(again).contains("Follow"));
        assertTrue(StandIn.texts(openByInvitation("carol_sings")).contains("Follow"));
    }

    @Test
    public void followersArePagedAndARowOpensThatProfile() throws Exception {
        // annWith(0, 55) gives 55 followers with ids 2 to 56; the list first fills to 50 and the
        // scroll loads the remaining 5.
        StandIn.fresh(annWith(0, 55));
        StandIn.saveSignedInUser("ann@example.com", "annpass12");
        AuthProfileActivity profile = openOwnProfile();
        StandIn.waitFor(() -> StandIn.texts(profile).contains("55"));
        click(profile.findViewById(R.id.followerCountContainer));
        UserListActivity list = next(profile, UserListActivity.class);
        SuperRecyclerView rows = (SuperRecyclerView) list.findViewById(R.id.listView);
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 50);
        scrollToEnd(rows);
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 55);
        // Scrolls again so that row 54, the last, has a view holder before it is clicked.
        scrollToEnd(rows);
        rows.getRecyclerView().findViewHolderForAdapterPosition(54).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Every follower id is 2 or more, so the extra must point at a follower rather than at ann
        // or the -1 default.
        assertTrue(intent.getIntExtra("userId", -1) >= 2);
    }

    @Test
    public void theActivityFeedLoadsMoreAndReadingItClearsTheRedDot() throws Exception {
        StandIn.fresh(annWith(0, 30));
        StandIn.saveSignedInUser("ann@example.com", "annpass12");
        // Marks the activity as unread before the profile opens so that the red dot starts
        // visible.
        Pref.setActivityUnread(true);
        AuthProfileActivity profile = openOwnProfile();
        View redDot = profile.findViewById(R.id.redDot);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        click(profile.findViewById(R.id.activityTabButton));
        ZenneroActivityActivity feed = next(profile, ZenneroActivityActivity.class);
        SuperRecyclerView rows = (SuperRecyclerView) feed.findViewById(R.id.listView);
        // The adapter is checked for null first because the list may not have one yet; the 30
        // new-follower entries arrive as 20, then 10 after scrolling.
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        assertTrue(StandIn.texts(feed).contains("started following you"));
        scrollToEnd(rows);
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 30);
        // The dot is read on the profile screen still held from before, so reading the feed must
        // update it there.
        assertEquals(View.INVISIBLE, redDot.getVisibility());
    }

    @Test
    public void acceptingAFollowRequestFromTheActivityFeed() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        // In the sample data this account has a pending follow request, which shows in its
        // activity feed with Accept and Decline.
        StandIn.saveSignedInUser("carol@example.com", "carolpass1");
        AuthProfileActivity profile = openOwnProfile();
        click(profile.findViewById(R.id.activityTabButton));
        ZenneroActivityActivity feed = next(profile, ZenneroActivityActivity.class);
        StandIn.waitFor(() -> StandIn.texts(feed).contains("Accept"));
        click(feed.findViewById(R.id.accept));
        StandIn.waitFor(() -> !StandIn.texts(feed).contains("Accept"));
        // Signing in as the requester and reopening the profile must now show the account's beat
        // and the Following state.
        StandIn.saveSignedInUser("danny@example.com", "dannypass1");
        AuthProfileActivity carol = openByInvitation("carol_sings");
        StandIn.waitFor(() -> StandIn.texts(carol).containsAll(java.util.Arrays.asList("For you #love", "Following")));
    }

    @Test
    public void decliningAFollowRequestLeavesTheAccountClosed() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("carol@example.com", "carolpass1");
        AuthProfileActivity profile = openOwnProfile();
        click(profile.findViewById(R.id.activityTabButton));
        ZenneroActivityActivity feed = next(profile, ZenneroActivityActivity.class);
        StandIn.waitFor(() -> StandIn.texts(feed).contains("Decline"));
        click(feed.findViewById(R.id.decline));
        StandIn.waitFor(() -> !StandIn.texts(feed).contains("Decline"));
        // After the decline, the requester must still see the private notice and a plain Follow
        // button.
        StandIn.saveSignedInUser("danny@example.com", "dannypass1");
        AuthProfileActivity carol = openByInvitation("carol_sings");
        StandIn.waitFor(() -> StandIn.texts(carol).containsAll(java.util.Arrays.asList("This account is private.", "Follow")));
    }

    @Test
    public void aSignedOutUserOpensAProfileFromABeat() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        MainActivity main = startMain(null);
        BeatListFragment feed = (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The guest feed is read after it loads, and the position of the beat with id 1 is found
        // by scanning; if that beat is absent, at stays -1.
        java.util.List<Beat> items = feed.beatListViewDataSource();
        StandIn.waitFor(() -> items.size() > 0);
        RecyclerView list = ((SuperRecyclerView) feed.getView().findViewById(R.id.beatList)).getRecyclerView();
        int at = -1;
        for (int i = 0; i < items.size(); i++) if (items.get(i).getBeatId() == 1) at = i;
        list.scrollToPosition(at);
        // Copied into a final local because at is reassigned in the loop and cannot be used in the
        // lambda.
        final int position = at;
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        BeatDetailActivity detail = next(main, BeatDetailActivity.class);
        RecyclerView rows = ((SuperRecyclerView) detail.findViewById(R.id.listView)).getRecyclerView();
        // The detail list is expected to reach 3 rows, and the row at position 2 is the one that
        // opens the author's profile.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        rows.scrollToPosition(2);
        StandIn.waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AuthProfileActivity profile = next(detail, AuthProfileActivity.class);
        // The beats and the header's user arrive in two answers, in either order.
        StandIn.waitFor(() -> StandIn.texts(profile).containsAll(java.util.Arrays.asList("New drum kit! #music", "Bob Beats", "Follow")));
    }
}
