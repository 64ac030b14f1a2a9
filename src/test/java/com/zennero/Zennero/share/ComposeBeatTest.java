/*
 * Exercises the compose screen reached through camera, photo and filter: picking a song by
 * suggestion or search and playing its preview, picking or refusing a mood, picking a nearby
 * place, mentioning a user, and posting, alone or shared to Instagram or Facebook. Every test
 * starts with ComposeFlow.openCompose or the same steps, which reset the backend data and walk
 * from Init to ComposeBeatActivity. Screens opened for a result are built by hand from the started
 * intent, and their result is fed back with receiveResult. The helpers tap the compose rows and
 * keep idling the main looper, because the lists fill asynchronously.
 */
package com.zennero.Zennero.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.share.old_compose_beat.ComposeBeatActivity;
import com.zennero.Zennero.share.old_compose_beat.LocationActivity;
import com.zennero.Zennero.share.old_compose_beat.MentionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swaps in ComposeFlow's camera and Play services shadows. com.google.android.gms.common is
 * instrumented so the shadow on one of its classes can take effect, and native graphics make
 * bitmaps really encode and decode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ComposeFlow.CameraWithPicture.class, ComposeFlow.PlayServicesPresent.class}, instrumentedPackages = "com.google.android.gms.common")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeBeatTest {

    // The SuperRecyclerView wraps a RecyclerView; its child count is the number of rows laid out,
    // which is what the waits below count.
    private static RecyclerView rows(Activity activity) {
        return ((SuperRecyclerView) activity.findViewById(R.id.listView)).getRecyclerView();
    }

    private static void pickSong(final ComposeBeatActivity compose, int row) {
        compose.findViewById(R.id.pickSongRow).performClick();
        // Each check first idles the looper 300 ms so the list can load and lay out, then needs
        // more than row children; for example, row 1 needs at least two.
        StandIn.waitFor(() -> {
            ComposeFlow.idle(300);
            return rows(compose).getChildCount() > row;
        });
        rows(compose).getChildAt(row).performClick();
        // Idles 600 ms so the picker closes and the compose screen shows the chosen song.
        ComposeFlow.idle(600);
    }

    private static void pickMood(ComposeBeatActivity compose, String mood) {
        compose.findViewById(R.id.pickMoodRow).performClick();
        ComposeFlow.idle(600);
        ListView moods = (ListView) compose.findViewById(R.id.gridView);
        for (int i = 0; i < moods.getAdapter().getCount(); i++) {
            // Each adapter item is a Pair whose first is the mood name. Every case-insensitive
            // match is clicked, and a mood not in the list clicks nothing, failing only at a later
            // check.
            if (((String) ((android.util.Pair) moods.getAdapter().getItem(i)).first).equalsIgnoreCase(mood)) {
                moods.performItemClick(null, i, i);
            }
        }
        ComposeFlow.idle(600);
    }

    private static LocationActivity openPlaces(ComposeBeatActivity compose, Location here) {
        // here may be null, which is how a device without a location is played. It is set before
        // the row is tapped so the places screen finds it when it starts.
        LocationServices.setLastLocation(here);
        compose.findViewById(R.id.pickLocationRow).performClick();
        // The places screen is opened for a result, so callers must hand its result back to
        // compose with receiveResult.
        return Robolectric.buildActivity(LocationActivity.class, shadowOf(compose).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void post(ComposeBeatActivity compose) {
        ((Toolbar) compose.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    @Test
    public void pickSongFromSuggestionsOrSearch() throws Exception {
        final ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        compose.findViewById(R.id.pickSongRow).performClick();
        StandIn.waitFor(() -> StandIn.texts(compose).contains("Static Fire"));

        EditText search = (EditText) compose.findViewById(R.id.search_bar);
        // Enter on the search field runs the search. The wait is for the suggestion to disappear,
        // which marks the results replacing the suggestions.
        search.setText("harbor");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        StandIn.waitFor(() -> !StandIn.texts(compose).contains("Static Fire"));
        // The search yields two songs; the second is picked and becomes the compose screen's third
        // text.
        assertEquals(2, rows(compose).getAdapter().getItemCount());

        rows(compose).getChildAt(1).performClick();
        ComposeFlow.idle(600);
        assertEquals("Grey Window", StandIn.texts(compose).get(2));
    }

    @Test
    public void thePlayButtonOfASongRowPlaysItsPreview() throws Exception {
        final ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        compose.findViewById(R.id.pickSongRow).performClick();
        StandIn.waitFor(() -> rows(compose).getChildCount() > 0);
        View row = rows(compose).getChildAt(0);
        row.findViewById(R.id.search_btn_play).performClick();
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        // The player is shared through AppController. The test waits until it reports playing,
        // then checks that it plays the same track as the tapped row.
        StandIn.waitFor(() -> player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING);
        assertEquals(((TextView) row.findViewById(R.id.track_name)).getText(), player.getNowPlayingSong().getTrackName());
    }

    @Test
    public void pickMoodAndRefuseAMoodThatIsNoWord() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        compose.findViewById(R.id.pickMoodRow).performClick();
        ComposeFlow.idle(600);
        ((SearchView) compose.findViewById(R.id.searchView)).setQuery("so so!", false);
        ((ListView) compose.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The query holds a space and punctuation when the first item is clicked, and the screen
        // must refuse it with this dialog instead of taking it as a mood.
        assertEquals("That mood is not allowed.", ComposeFlow.lastDialogMessage());

        ((SearchView) compose.findViewById(R.id.searchView)).setQuery("", false);
        // Clearing the query and going back closes the picker, so pickMood starts again from the
        // compose screen.
        compose.onBackPressed();
        ComposeFlow.idle(600);
        pickMood(compose, "Calm");
        assertTrue(StandIn.texts(compose).contains("calm"));
    }

    @Test
    public void theMoodRowStillPicksAMoodAfterTheScreenIsRecreated() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        // A second compose screen is built from the first one's intent and recreated. again.get()
        // returns the rebuilt instance, so the mood row is tested after a rebuild.
        ActivityController<ComposeBeatActivity> again = Robolectric.buildActivity(ComposeBeatActivity.class, compose.getIntent()).setup();
        again.recreate();
        pickMood(again.get(), "Calm");
        assertTrue(StandIn.texts(again.get()).contains("calm"));
    }

    @Test
    public void placesNearTheDeviceComeNearestFirst() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        Location here = new Location("gps");
        here.setLatitude(13.731);
        here.setLongitude(100.541);
        final LocationActivity places = openPlaces(compose, here);
        // Each of the four rows adds a name and an address to the texts, so the list holds eight
        // strings, nearest place first.
        StandIn.waitFor(() -> rows(places).getChildCount() == 4);
        assertEquals(Arrays.asList("Blue Note Cafe", "22 Melody Lane", "Central Station", "10 Rail Square", "Riverside Park",
                "1 River Road", "City Library", "5 Book Street"), StandIn.texts(places));

        rows(places).getChildAt(0).performClick();
        // Robolectric matches a result to its request with filterEquals, which ignores extras, so
        // a fresh intent for LocationActivity stands for the one compose sent.
        shadowOf(compose).receiveResult(new Intent(compose, LocationActivity.class), shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertTrue(StandIn.texts(compose).contains("Blue Note Cafe"));
    }

    @Test
    public void withoutALocationThePlacesScreenSaysSo() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        final LocationActivity places = openPlaces(compose, null);
        // With no last location, the places screen shows this message instead of rows.
        StandIn.waitFor(() -> StandIn.texts(places).contains("No location available."));
    }

    @Test
    public void mentionAUserFromTheSearch() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        ((Toolbar) compose.findViewById(R.id.editTextToolbar)).getMenu().performIdentifierAction(R.id.action_at_sign, 0);
        // The at-sign action on the text toolbar started the mention screen for a result; its
        // request is kept for feeding the result back.
        ShadowActivity.IntentForResult toMention = shadowOf(compose).getNextStartedActivityForResult();
        MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, toMention.intent).setup().get();
        ((SearchView) mention.findViewById(R.id.searchView)).setQuery("Bob", true);
        final ListView users = (ListView) mention.findViewById(R.id.listView);
        // Submitting the query starts the user search, and the wait is for exactly one match.
        StandIn.waitFor(() -> users.getAdapter().getCount() == 1);

        users.performItemClick(null, 0, 0);
        shadowOf(compose).receiveResult(toMention.intent, shadowOf(mention).getResultCode(), shadowOf(mention).getResultIntent());
        // The chosen username is inserted with one space on each side.
        assertEquals(" @bobbeats ", ((EditText) compose.findViewById(R.id.message_edit_text)).getText().toString());
    }

    @Test
    public void mentionSearchWithASpaceFindsNoOne() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        ((Toolbar) compose.findViewById(R.id.editTextToolbar)).getMenu().performIdentifierAction(R.id.action_at_sign, 0);
        final MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, shadowOf(compose).getNextStartedActivity()).setup().get();
        ((SearchView) mention.findViewById(R.id.searchView)).setQuery("bob beats", true);
        // A query with a space matches no one, and the screen shows its no-result view instead of
        // the list.
        StandIn.waitFor(() -> mention.findViewById(R.id.singleMessageButtonView).getVisibility() == android.view.View.VISIBLE);

        // A later search that finds someone shows the list again.
        ((SearchView) mention.findViewById(R.id.searchView)).setQuery("bob", true);
        final ListView users = (ListView) mention.findViewById(R.id.listView);
        StandIn.waitFor(() -> users.getAdapter().getCount() == 1);
        // The list must be visible again, not just filled.
        assertEquals(android.view.View.VISIBLE, users.getVisibility());
    }

    @Test
    public void postedBeatTopsTheFeedAndTheMentionedUserIsTold() throws Exception {
        final ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        // Song row 1, the Calm mood and the first place are among the parts the stored beat is
        // checked for below.
        pickSong(compose, 1);
        pickMood(compose, "Calm");
        LocationActivity places = openPlaces(compose, new Location("gps"));
        StandIn.waitFor(() -> rows(places).getChildCount() > 0);
        rows(places).getChildAt(0).performClick();
        // The result code is given as RESULT_OK directly rather than read from the places screen.
        shadowOf(compose).receiveResult(new Intent(compose, LocationActivity.class), Activity.RESULT_OK, shadowOf(places).getResultIntent());
        ((EditText) compose.findViewById(R.id.message_edit_text)).setText("Morning run with @bobbeats #sunrise");

        post(compose);
        // Posting ends by finishing compose with RESULT_OK, after which the main screen's feed
        // shows the new beat.
        StandIn.waitFor(() -> compose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        StandIn.waitFor(() -> StandIn.texts(ComposeFlow.main).contains("Morning run with @bobbeats #sunrise"));
        // Reads the stored beat back from the backend as the poster; each listed fragment must
        // appear in its JSON.
        String beat = ComposeFlow.get("/user/1/sharedBeats/1/0");
        for (String part : new String[] {"Slow Tide", "\"calm\"", "8BAEFF", "Riverside Park", "sunrise", "bobbeats"})
            assertTrue(part, beat.contains(part));
        // After a post, BeatCreator holds no image, so no photo carries over to the next compose.
        assertNull(BeatCreator.getSingleton().getImageUri());

        // Switching the signed-in user to the mentioned one lets /me/activity be read as them. It
        // must hold an entry with a beat_id and the poster's username.
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        String activity = ComposeFlow.get("/me/activity");
        assertTrue(activity, activity.contains("\"beat_id\"") && activity.contains("alicemoon"));
    }

    @Test
    public void postWithoutASongIsRefused() throws Exception {
        ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        post(compose);
        // Posting without a song only shows this dialog, and compose stays open.
        assertEquals("Pick a song first.", ComposeFlow.lastDialogMessage());
        assertFalse(compose.isFinishing());
    }

    @Test
    public void shareToInstagramComposesAVideoOfThePhotoAndSong() throws Exception {
        final ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the Instagram package is what lets the share go ahead; the next test leaves
        // it out.
        shadowOf(compose.getPackageManager()).installPackage(instagram);
        pickSong(compose, 0);
        pickMood(compose, "Happy");
        ((SwitchCompat) compose.findViewById(R.id.shareToInstagramSwitchCompat)).setChecked(true);

        post(compose);
        StandIn.waitFor(() -> compose.isFinishing());
        // The share goes through a chooser whose EXTRA_INTENT targets Instagram, with a stream URI
        // pointing to a video file. A non-empty file shows the video was written.
        Intent chooser = shadowOf(compose).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        File video = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(video.length() > 0);
    }

    @Test
    public void withoutInstagramTheProgramSaysSo() throws Exception {
        final ComposeBeatActivity compose = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        pickSong(compose, 0);
        pickMood(compose, "Happy");
        ((SwitchCompat) compose.findViewById(R.id.shareToInstagramSwitchCompat)).setChecked(true);

        post(compose);
        // The dialog appears asynchronously after posting, so the test waits for its message.
        StandIn.waitFor(() -> "Instagram is not installed.".equals(ComposeFlow.lastDialogMessage()));
    }

    // Signs in by email, then again through the backend's Facebook login with a fixed token. It
    // then sets SimpleFacebook's account to accountToken and posts with Facebook sharing on. The
    // two tests below differ only in whether the two tokens match.
    private static ComposeBeatActivity composeAsFacebookUserWithAccount(String accountToken) throws Exception {
        com.zennero.Zennero.main.MainActivity main = ComposeFlow.signedInMain("alice@example.com", "alicepass1");
        ComposeFlow.signInWithFacebook("fb-token-alice");
        com.sromku.simple.fb.SimpleFacebook.setAccount(accountToken, null, null, null, null);
        // The main screen is built before the Facebook sign-in, while the camera, photo and filter
        // steps run after it; filter position 1 matches openCompose.
        ComposeBeatActivity compose = ComposeFlow.chooseFilter(ComposeFlow.takePhoto(ComposeFlow.openCamera(main)), 1);
        pickSong(compose, 0);
        pickMood(compose, "Happy");
        ((SwitchCompat) compose.findViewById(R.id.shareToFacebookSwitchCompat)).setChecked(true);
        post(compose);
        return compose;
    }

    @Test
    public void postToFacebookSendsTheUsersToken() throws Exception {
        final ComposeBeatActivity compose = composeAsFacebookUserWithAccount("fb-token-alice");
        // With matching tokens, the post goes through and compose finishes with RESULT_OK.
        StandIn.waitFor(() -> compose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
    }

    @Test
    public void postToFacebookWithSomeoneElsesAccountIsRefused() throws Exception {
        final ComposeBeatActivity compose = composeAsFacebookUserWithAccount("fb-token-danny");
        // With a different account token, the post is refused: the dialog starts with this text
        // and compose stays open.
        StandIn.waitFor(() -> ComposeFlow.lastDialogMessage().startsWith("Fail to post facebook_token"));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void coachMarkShowsOnTheFirstComposeOnly() throws Exception {
        ComposeBeatActivity first = ComposeFlow.openCompose("alice@example.com", "alicepass1");
        ComposeFlow.idle(600);
        // The coach mark shows a Done text on the first compose screen.
        assertTrue(StandIn.texts(first).contains("Done"));

        // A second compose screen in the same test, built without an intent, must not show it
        // again, so the first showing is remembered.
        ComposeBeatActivity next = Robolectric.buildActivity(ComposeBeatActivity.class).setup().get();
        ComposeFlow.idle(600);
        assertFalse(StandIn.texts(next).contains("Done"));
    }
}
