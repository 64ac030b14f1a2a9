/*
 * Each test builds a backend (through start, openPromotedBeat or on its own), walks the app from
 * Init to the screen under test, and checks both the views and the backend's JSON, read over
 * StandIn.http. The fields main, feed and backend are set by start and read by openFromFeed, so
 * start, or an equivalent series of steps, must run first. The @After hook stops the shared music
 * player, cancels Volley requests and stops the backend, because activities from one test outlive
 * it. Asynchronous results are awaited with StandIn.waitFor; click and textsToTheEnd pass a
 * condition that is already true only so that posted work can run.
 */
package com.zennero.Zennero.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.activity.SelectMoodActivity;
import com.zennero.Zennero.common.UserListActivity;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.echo.EchoActivity;
import com.zennero.Zennero.login.LoginActivity;
import com.zennero.Zennero.openmxplayer.MusicPlayer;
import com.zennero.Zennero.profile.AuthProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A beat's detail, reached as a person reaches it from the program's start (Init → the
 * main screen → the feed → a tap on the beat): its texts and echoes, its song playing and stopping,
 * like / unlike, who liked it, echoing it, reporting it and deleting one's own, all against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BeatDetailTest {

    /**
     * Set by start, or directly by the tests that bypass it; openFromFeed reads the started detail
     * intent from it.
     */
    private MainActivity main;
    /**
     * The main screen's feed, whose items and recycler view openFromFeed uses to find and tap a
     * beat's row.
     */
    private BeatListFragment feed;
    private com.zennero.backend.StandInBackend backend;

    /**
     * Stops the song, the requests and this test's backend, so that a request still on its way
     * after the test (the screens of a test stay alive) finds no server rather than the next
     * test's backend, which would not know its session.
     */
    @After
    public void stopMusicAndBackend() {
        // The player belongs to AppController, which outlives the test, so a song still playing
        // would carry over into the next test.
        AppController.getInstance().getMusicPlayer().cleanup();
        stopRequests();
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Cancels the requests still queued or on their way, so that no answer of this test is
     * delivered in the next one, and ends the queue's threads.
     */
    static void stopRequests() {
        // Static and package-visible so that other tests can call it too.
        com.android.volley.RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                // Every request matches, so nothing queued or in flight survives.
                return true;
            }
        });
        queue.stop();
    }

    /** Init → main screen → feed, signed in as that user (or a guest for null). */
    private void start(String email, String password) throws Exception {
        // A fresh backend on every call. The sign-in is saved before Init, so Init opens the
        // signed-in main screen, while a null email leaves a guest.
        backend = StandIn.fresh(StandIn.SAMPLE_DATA);
        if (email != null) {
            StandIn.saveSignedInUser(email, password);
        }
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        // Init does not show the feed itself; it starts MainActivity, whose intent carries the
        // preview flag that Init chose.
        Intent next = shadowOf(init).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The feed is taken as the main screen's first support fragment.
        feed = (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The feed loads from the backend asynchronously, so rows are searched only once at least
        // one has arrived.
        StandIn.waitFor(() -> feed.items.size() > 0);
    }

    /** Taps the feed's row of that beat and opens the detail screen that the tap starts. */
    private ActivityController<BeatDetailActivity> openFromFeed(int beatId) {
        int position = -1;
        for (int i = 0; i < feed.items.size(); i++) {
            // The scan does not stop at a match, so the last row with that id is tapped; -1
            // remains when the beat is absent, and the assertion below reports that.
            if (feed.items.get(i).getBeatId() == beatId) position = i;
        }
        assertTrue("beat " + beatId + " is in the feed", position >= 0);
        final RecyclerView list = ((SuperRecyclerView) feed.beatListView.findViewById(R.id.beatList)).getRecyclerView();
        // A RecyclerView binds only the rows in view, so the row is scrolled in and its view
        // holder awaited before the tap.
        list.scrollToPosition(position);
        final int at = position;
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        // Read at once, so the row's click must start the detail during performClick.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BeatDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume; the controller is returned so that tests can
        // pause, stop and destroy the screen themselves.
        return Robolectric.buildActivity(BeatDetailActivity.class, intent).setup();
    }

    /**
     * Taps a view and lets the main looper run, as between two taps of a person: ButterKnife's
     * click listeners ignore taps until a posted runnable re-enables them.
     */
    private static void click(android.view.View view) {
        // performClick answers false when no listener took the tap, so a view without a click
        // listener fails here.
        assertTrue(view.performClick());
        StandIn.waitFor(() -> true);
    }

    /** Scrolls the detail's list to its end and returns the shown texts. */
    private static List<String> textsToTheEnd(BeatDetailActivity detail) {
        RecyclerView list = detail.listView.getRecyclerView();
        // Scrolling to the last item binds the rows beyond the first screen so that their texts
        // are collected; with an empty adapter the position would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StandIn.waitFor(() -> true);
        return StandIn.texts(detail);
    }

    private static String http(String method, String path, String token, String username, String body) throws Exception {
        return StandIn.http(method, path, token, username, body);
    }

    private static JsonObject json(String text) {
        // Gson's getAsJsonObject throws IllegalStateException when the answer is not a JSON
        // object.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static JsonObject beatOnServer(int id) throws Exception {
        // Read without a session token or username.
        return json(http("GET", "/beat/" + id, null, null, null));
    }

    /** Reports the beat as another user and answers the backend's report count. */
    private static int reportCountAfterReportBy(String email, String password, int beatId) throws Exception {
        // Signs in as another user over HTTP to get the session token and username that the report
        // request needs; the values are URL-encoded because the body is form-encoded.
        JsonObject login = json(http("POST", "/login", null, null,
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
        String token = login.get("session_token").getAsString();
        String username = login.get("username").getAsString();
        // The answer's report_count includes the report just made.
        return json(http("POST", "/beat/report", token, username, "beat_id=" + beatId)).get("report_count").getAsInt();
    }

    @Test
    public void openedFromTheFeedItShowsTheBeatItsEchoesAndPlaysItsSong() throws Exception {
        start("alice@example.com", "alicepass1");
        final BeatDetailActivity detail = openFromFeed(1).get();
        // Three items for beat 1: the header, the beat and its one echo, which matches the echo
        // count of 1 below.
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 3);
        List<String> texts = textsToTheEnd(detail);
        assertTrue(texts.toString(), texts.contains("Sunny Side Street"));
        assertTrue(texts.toString(), texts.contains("alicemoon at Riverside Park"));
        assertTrue(texts.toString(), texts.contains("Sunday walk #sunshine with @bobbeats"));
        assertTrue(texts.toString(), texts.contains("bobbeats"));
        assertTrue(texts.toString(), texts.contains("Great pick!"));
        assertEquals("2", detail.likeCount.getText().toString());
        assertEquals("1", detail.echoCount.getText().toString());

        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        // The song starts by itself when the detail opens; no play control is pressed.
        StandIn.waitFor(() -> player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING);
        assertEquals("Sunny Side Street", player.getNowPlayingSong().getTrackName());
        // The preview URL points at the backend's silence route.
        assertTrue(player.getNowPlayingSong().getPreviewUrl().endsWith("/placeholder/silence/30.wav"));
    }

    @Test
    public void leavingTheDetailStopsItsSong() throws Exception {
        start("alice@example.com", "alicepass1");
        ActivityController<BeatDetailActivity> detail = openFromFeed(1);
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        StandIn.waitFor(() -> player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING);
        detail.get().onBackPressed();
        // onBackPressed alone does not move the lifecycle under Robolectric, so the controller
        // takes the screen through pause, stop and destroy as the system would after back.
        detail.pause().stop().destroy();
        // Both PLAYING and PREPARING count as still playing; any other status passes.
        StandIn.waitFor(() -> player.getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING
                && player.getPlayingStatus() != MusicPlayer.PlayingStatus.PLAYING_STATUS_PREPARING);
    }

    @Test
    public void openingAnotherBeatPlaysThatBeatsSong() throws Exception {
        start("alice@example.com", "alicepass1");
        ActivityController<BeatDetailActivity> first = openFromFeed(1);
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        StandIn.waitFor(() -> player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ActivityController<BeatDetailActivity> second = openFromFeed(2);
        // The second song is awaited by name, since the status alone could still belong to the
        // first song.
        StandIn.waitFor(() -> "Static Fire".equals(player.getNowPlayingSong().getTrackName()));
        // The first song's player has ended by now; leaving the second beat stops its song too.
        long end = System.currentTimeMillis() + 800;
        // 800 ms of wall time, so that a late event from the first song's player would already
        // have arrived and replaced the song if it could.
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Static Fire", player.getNowPlayingSong().getTrackName());
        second.get().onBackPressed();
        second.pause().stop().destroy();
        // Reflection reads MusicPlayer's private field named player, which must be null once the
        // second detail is destroyed.
        java.lang.reflect.Field device = player.getClass().getDeclaredField("player");
        device.setAccessible(true);
        assertEquals(null, device.get(player));
    }

    @Test
    public void theDetailsSeeThroughToolbarLeavesOtherScreensToolbarsAsTheyAre() throws Exception {
        start("alice@example.com", "alicepass1");
        android.support.v7.widget.Toolbar mainToolbar = (android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar);
        // 255 is a fully opaque background; checking again after the detail opens shows that its
        // see-through toolbar did not change the main screen's background.
        assertEquals(255, mainToolbar.getBackground().getAlpha());
        BeatDetailActivity detail = openFromFeed(1).get();
        assertEquals(255, mainToolbar.getBackground().getAlpha());
        // A screen opened after the detail is checked as well, started with the mood extra it is
        // given here.
        Activity explore = Robolectric.buildActivity(ExploreBeatActivity.class,
                new Intent(main, ExploreBeatActivity.class).putExtra("mood", "calm")).setup().get();
        assertEquals(255, ((android.support.v7.widget.Toolbar) explore.findViewById(R.id.toolbar)).getBackground().getAlpha());
    }

    @Test
    public void likeAndUnlikeChangeTheCountHereAndOnTheBackend() throws Exception {
        start("alice@example.com", "alicepass1");
        final BeatDetailActivity detail = openFromFeed(7).get();
        // Beat 7 starts with no likes, shown as an empty text; after the unlike the text reads
        // "0", not empty.
        assertEquals("", detail.likeCount.getText().toString());
        click(detail.likeButton);
        // The local count changes at once, while the backend's count is awaited separately below.
        assertEquals("1", detail.likeCount.getText().toString());
        StandIn.waitFor(() -> {
            try {
                // Checked exceptions from the request are rethrown as AssertionError, which the
                // lambda may throw.
                return beatOnServer(7).getAsJsonObject("beat").get("like_count").getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(detail.likeButton);
        assertEquals("0", detail.likeCount.getText().toString());
        StandIn.waitFor(() -> {
            try {
                return beatOnServer(7).getAsJsonObject("beat").get("like_count").getAsInt() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theLikeCountListsWhoLikedTheBeat() throws Exception {
        start("alice@example.com", "alicepass1");
        BeatDetailActivity detail = openFromFeed(1).get();
        // Tapping the count, not the like button, opens the list of likers.
        click(detail.likeCount);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        final UserListActivity likers = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        // The names load after the list opens, so both expected likers are awaited.
        StandIn.waitFor(() -> StandIn.texts(likers).contains("eve_echo") && StandIn.texts(likers).contains("bobbeats"));
        assertTrue(StandIn.texts(likers).toString(), StandIn.texts(likers).contains("People who liked"));
    }

    @Test
    public void anEchoIsPostedAndJoinsTheDetailList() throws Exception {
        // The echo flow with the session still valid.
        echo(false);
    }

    @Test
    public void anEchoIsPostedAlsoWhenTheSessionHasExpired() throws Exception {
        // The same flow, with the backend's sessions expired just before posting; the echo must
        // still reach the backend.
        echo(true);
    }

    private void echo(boolean sessionExpired) throws Exception {
        start("alice@example.com", "alicepass1");
        final BeatDetailActivity detail = openFromFeed(2).get();
        // Beat 2 opens with the header and the beat only: two items and no echoes yet.
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 2);

        click(detail.echoButton);
        Intent echoIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(EchoActivity.class.getName(), echoIntent.getComponent().getClassName());
        EchoActivity echo = Robolectric.buildActivity(EchoActivity.class, echoIntent).setup().get();
        // The echo screen shows the signed-in user's name.
        assertTrue(StandIn.texts(echo).toString(), StandIn.texts(echo).contains("alicemoon"));

        // The echo screen asks for a mood first.
        Intent moodIntent = shadowOf(echo).getNextStartedActivity();
        assertEquals(SelectMoodActivity.class.getName(), moodIntent.getComponent().getClassName());
        SelectMoodActivity moods = Robolectric.buildActivity(SelectMoodActivity.class, moodIntent).setup().get();
        ListView list = (ListView) moods.findViewById(R.id.gridView);
        // The moods fill in asynchronously.
        StandIn.waitFor(() -> list.getChildCount() > 0);
        // Typed in lower case, the search finds the listed mood.
        ((android.support.v7.widget.SearchView) moods.findViewById(R.id.searchView)).setQuery("calm", false);
        // Exactly one mood matches the lower-case query.
        assertEquals(1, list.getAdapter().getCount());
        final android.util.Pair<?, ?> calm = (android.util.Pair<?, ?>) list.getAdapter().getItem(0);
        assertTrue(calm.first.toString(), "calm".equalsIgnoreCase(calm.first.toString()));
        // Each item is a Pair; both parts are compared ignoring case, so the stored case may
        // differ from the query.
        assertTrue(calm.second.toString(), "calm".equalsIgnoreCase(calm.second.toString()));
        // getView builds a row to pass as the clicked view; position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(moods.isFinishing());
        // Robolectric does not deliver activity results itself, so the mood screen's result is
        // handed to the echo screen here.
        shadowOf(echo).receiveResult(moodIntent, shadowOf(moods).getResultCode(), shadowOf(moods).getResultIntent());
        // The chosen mood is shown with a leading colon.
        assertTrue(StandIn.texts(echo).toString(), StandIn.texts(echo).contains(":calm"));

        ((android.widget.EditText) echo.findViewById(R.id.message_edittext)).setText("Same here");
        if (sessionExpired) {
            // Expired after the form is filled, so only the post itself meets the expired session.
            backend.expireSessions();
        }
        // A RoboMenuItem with the done id triggers posting as the toolbar's done action would.
        echo.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(echo.isFinishing());

        // The backend has the echo, and the detail list and count show it.
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 3);
        // The open detail updates without being reopened: one more list item and a count of 1.
        assertEquals("1", detail.echoCount.getText().toString());
        List<String> texts = textsToTheEnd(detail);
        assertTrue(texts.toString(), texts.contains("Same here"));
        assertTrue(texts.toString(), texts.contains(":calm"));
        // Fetched without a token; the answer's echo array must hold the single posted echo.
        JsonObject echoes = json(http("GET", "/beat/2/newEchoDetail/20/0", null, null, null));
        assertEquals(1, echoes.getAsJsonArray("echo").size());
        JsonObject posted = echoes.getAsJsonArray("echo").get(0).getAsJsonObject();
        // The backend stores the mood name in lower case.
        assertEquals("calm", posted.get("mood_name").getAsString());
        // The colour of the listed mood calm, not the one of custom moods.
        assertEquals(com.zennero.Zennero.util.MoodManager.getMoodColorStringFromMood(calm.second.toString()).replace("#", "").toUpperCase(),
                posted.get("mood_color").getAsString().replace("#", "").toUpperCase());
        // The typed message and the author's username arrive unchanged.
        assertEquals("Same here", posted.get("message").getAsString());
        assertEquals("alicemoon", posted.getAsJsonObject("user").get("username").getAsString());
    }

    /** ann's beat 1 (no song) with that many echoes by bob, "echo 1" the newest. */
    private static String beatWithEchoes(int count) throws Exception {
        StringBuilder echoes = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Builds echoes "echo 1" to "echo N", echo i being i minutes old, so "echo 1" is the
            // newest; for 25 this gives 25 entries, with a comma before every one but the first.
            echoes.append(i > 1 ? "," : "").append("{\"user\":\"bob\",\"mood_name\":\"calm\",\"message\":\"echo ")
                    .append(i).append("\",\"age_minutes\":").append(i).append("}");
        }
        // Written to a temp file whose path StandIn.fresh takes in place of SAMPLE_DATA.
        java.io.File data = java.io.File.createTempFile("echoes", ".json");
        java.nio.file.Files.write(data.toPath(), ("{\"users\":["
                + "{\"id\":1,\"username\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"annpass1\"},"
                + "{\"id\":2,\"username\":\"bob\",\"email\":\"bob@example.com\",\"password\":\"bobpass12\"}],"
                + "\"beats\":[{\"id\":1,\"owner\":\"ann\",\"mood_name\":\"calm\",\"message\":\"many echoes\",\"age_minutes\":100,"
                + "\"echoes\":[" + echoes + "]}]}").getBytes("UTF-8"));
        return data.getPath();
    }

    private static java.util.Set<String> echoMessages(BeatDetailActivity detail) {
        java.util.Set<String> messages = new java.util.HashSet<>();
        BeatDetailAdapter adapter = (BeatDetailAdapter) detail.listView.getAdapter();
        // Starts at 1, skipping the first item, which is taken to be the beat; add answering false
        // means a message was shown twice, and the test fails at once.
        for (int i = 1; i < adapter.items.size(); i++) {
            assertTrue("echo shown once: " + adapter.items.get(i).getMessage(), messages.add(adapter.items.get(i).getMessage()));
        }
        return messages;
    }

    @Test
    public void allEchoesShowPageByPageEvenAfterOwnEcho() throws Exception {
        // 25 echoes exceed the first page of 20, so a second page has to be loaded.
        backend = StandIn.fresh(beatWithEchoes(25));
        StandIn.saveSignedInUser("ann@example.com", "annpass1");
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        feed = (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
        StandIn.waitFor(() -> feed.items.size() > 0);
        final BeatDetailActivity detail = openFromFeed(1).get();
        // The header, the beat and the first page of 20 echoes.
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 22);
        // The beat's own message is among the shown texts.
        assertTrue(StandIn.texts(detail).toString(), StandIn.texts(detail).contains("many echoes"));

        // An echo of one's own comes in before the rest is loaded.
        com.zennero.Zennero.unit.Echo own = new com.zennero.Zennero.unit.Echo();
        own.setBeatId(1);
        own.setMoodName("happy");
        own.setMoodColor("F8DD5A");
        own.setMessage("mine");
        own.setUser(com.zennero.Zennero.network.SBUser.currentUser().toUser());
        // Posts the echo over HTTP with the app's own session, so the backend now holds 26 echoes,
        // and then announces it on the event bus to the open detail.
        http("POST", "/beat/1/newEcho", com.zennero.Zennero.network.SBUser.currentUser().getSession_token(), "ann",
                "mood_name=happy&mood_color=F8DD5A&message=mine");
        AppController.getInstance().getEventBus().post(new com.zennero.Zennero.events.EchoBeatEvent(1, own));
        // 22 + 1: the own echo joins the list at once, before the rest is loaded.
        assertEquals(23, detail.listView.getAdapter().getItemCount());

        RecyclerView list = detail.listView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the end loads the rest: the 5 echoes still missing make 23 + 5 = 28, the
        // header, the beat and 26 echoes; a second page that repeated an echo would be caught by
        // echoMessages.
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 28);
        java.util.Set<String> messages = echoMessages(detail);
        // 25 seeded echoes plus the own one, each shown once.
        assertEquals(26, messages.size());
        for (int i = 1; i <= 25; i++) assertTrue(messages.contains("echo " + i));
        assertTrue(messages.contains("mine"));
        assertEquals("26", detail.echoCount.getText().toString());

        // Nothing more is asked for at the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Half a second for any further page request; the counts must stay at 28 items and 26
        // echoes.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(28, detail.listView.getAdapter().getItemCount());
        assertEquals(26, echoMessages(detail).size());
    }

    /** Init launched from a push for a promoted beat → main screen → loading screen. */
    private com.zennero.Zennero.common.TempBeatLoadingActivity openPromotedBeat(String beatId) throws Exception {
        backend = StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        // The extras a tap on the promoted-beat notification carries, given straight to Init.
        Intent push = new Intent().putExtra("activity_type_id", "11").putExtra("promo_beat_id", beatId);
        Init init = Robolectric.buildActivity(Init.class, push).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // MainActivity starts the loading screen during its own setup.
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(com.zennero.Zennero.common.TempBeatLoadingActivity.class.getName(), loading.getComponent().getClassName());
        return Robolectric.buildActivity(com.zennero.Zennero.common.TempBeatLoadingActivity.class, loading).setup().get();
    }

    @Test
    public void aPushForAPromotedBeatOpensItsDetail() throws Exception {
        final com.zennero.Zennero.common.TempBeatLoadingActivity loading = openPromotedBeat("4");
        // The loading screen finishes once it has started the detail.
        StandIn.waitFor(loading::isFinishing);
        Intent intent = shadowOf(loading).getNextStartedActivity();
        assertEquals(BeatDetailActivity.class.getName(), intent.getComponent().getClassName());
        final BeatDetailActivity detail = Robolectric.buildActivity(BeatDetailActivity.class, intent).setup().get();
        assertTrue(StandIn.texts(detail).toString(), StandIn.texts(detail).contains("Late set done, winding down #dj"));
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        // The promoted beat's song plays as for a beat opened from the feed.
        StandIn.waitFor(() -> player.getNowPlayingSong() != null && "Slow Tide".equals(player.getNowPlayingSong().getTrackName()));
        // The main screen's toolbar keeps its colour.
        assertEquals(255, ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getBackground().getAlpha());
    }

    @Test
    public void aPushForABeatThatIsGoneSaysSoAndOffersRetry() throws Exception {
        // Beat 99 is not in the sample data, so loading it fails.
        final com.zennero.Zennero.common.TempBeatLoadingActivity loading = openPromotedBeat("99");
        final com.zennero.Zennero.common.views.SingleMessageButtonView message =
                (com.zennero.Zennero.common.views.SingleMessageButtonView) loading.findViewById(R.id.singleMessageButtonView);
        StandIn.waitFor(() -> message.getVisibility() == android.view.View.VISIBLE);
        // The screen stays open to offer Retry rather than finishing.
        assertFalse(loading.isFinishing());
        assertTrue(StandIn.texts(loading).toString(), StandIn.texts(loading).contains("This beat is not available."));
        assertTrue(StandIn.texts(loading).toString(), StandIn.texts(loading).contains("Retry"));
    }

    @Test
    public void aMoodOfOnesOwnIsOfferedWithTheMoodListsOfTheSettingsHost() throws Exception {
        start("alice@example.com", "alicepass1");
        // The mood lists as the settings host gives them (lower-case names).
        com.zennero.Zennero.util.MoodManager.onCreate();
        // MoodManager.onCreate fetches the mood lists; both Pref cache keys must be filled before
        // the echo screen reads them.
        StandIn.waitFor(() -> com.zennero.Zennero.util.Pref.getCache(com.zennero.Zennero.util.Pref.KEY_CACHED_MOODCOLORPAIR) != null
                && com.zennero.Zennero.util.Pref.getCache(com.zennero.Zennero.util.Pref.KEY_CACHED_MOODLIST) != null);
        BeatDetailActivity detail = openFromFeed(2).get();
        click(detail.echoButton);
        EchoActivity echo = Robolectric.buildActivity(EchoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Intent moodIntent = shadowOf(echo).getNextStartedActivity();
        SelectMoodActivity moods = Robolectric.buildActivity(SelectMoodActivity.class, moodIntent).setup().get();
        final ListView list = (ListView) moods.findViewById(R.id.gridView);
        StandIn.waitFor(() -> list.getChildCount() > 0);
        boolean relaxed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A lower-case name from the host's list must be among the offered moods.
            relaxed |= "relaxed".equals(((android.util.Pair<?, ?>) list.getAdapter().getItem(i)).first);
        }
        assertTrue(relaxed);

        ((android.support.v7.widget.SearchView) moods.findViewById(R.id.searchView)).setQuery("Sunny", false);
        StandIn.waitFor(() -> true);
        // The typed text is offered first, in the case it was typed.
        assertEquals("Sunny", ((android.util.Pair<?, ?>) list.getAdapter().getItem(0)).first);
        assertTrue(StandIn.texts(moods).toString(), StandIn.texts(moods).contains("Sunny"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(echo).receiveResult(moodIntent, shadowOf(moods).getResultCode(), shadowOf(moods).getResultIntent());
        // The echo screen shows the chosen mood lower-cased after the colon, though the query kept
        // its capital.
        assertTrue(StandIn.texts(echo).toString(), StandIn.texts(echo).contains(":sunny"));
    }

    @Test
    public void anotherUsersBeatIsReported() throws Exception {
        start("alice@example.com", "alicepass1");
        BeatDetailActivity detail = openFromFeed(2).get();
        click(detail.detailButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On another user's beat the only choice is Report.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("Report", dialog.getListView().getAdapter().getItem(0).toString());
        shadowOf(dialog).clickOnItem(0);
        // Reported once by alice: a report by eve makes two.
        StandIn.waitFor(() -> {
            try {
                // The other user's report is sent on every poll until the answer is 2, the app's
                // report plus this one.
                return reportCountAfterReportBy("eve@example.com", "evepass12", 2) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void ownBeatIsDeletedAfterConfirmingAndLeavesTheFeed() throws Exception {
        start("alice@example.com", "alicepass1");
        // Beat 6 belongs to the signed-in user, so the first choice is Delete.
        final BeatDetailActivity detail = openFromFeed(6).get();
        click(detail.detailButton);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", choices.getListView().getAdapter().getItem(0).toString());
        shadowOf(choices).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirmation comes in a second, separate dialog.
        assertTrue(confirm != choices);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(detail::isFinishing);
        // A negative status_code in the backend's answer for the beat is taken as deleted.
        assertTrue(beatOnServer(6).get("status_code").getAsInt() < 0);
        // The open feed must drop the beat as well, without the test reloading it.
        for (int i = 0; i < feed.items.size(); i++) {
            assertFalse(feed.items.get(i).getBeatId() == 6);
        }
    }

    @Test
    public void anEchoAuthorsProfileOpensFromTheirRow() throws Exception {
        start("alice@example.com", "alicepass1");
        final BeatDetailActivity detail = openFromFeed(1).get();
        StandIn.waitFor(() -> detail.listView.getAdapter().getItemCount() == 3);
        RecyclerView list = detail.listView.getRecyclerView();
        // Position 2 is the echo row after the header and the beat; its author has user id 2.
        list.scrollToPosition(2);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AuthProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("userId", -1));
    }

    @Test
    public void aGuestHearsTheSongButIsAskedToSignInToLikeEchoOrSeeLikers() throws Exception {
        // A null email saves no user, so Init opens the guest main screen.
        start(null, null);
        BeatDetailActivity detail = openFromFeed(1).get();
        MusicPlayer player = AppController.getInstance().getMusicPlayer();
        StandIn.waitFor(() -> player.getPlayingStatus() == MusicPlayer.PlayingStatus.PLAYING_STATUS_PLAYING);
        click(detail.likeButton);
        // Each guarded tap starts LoginActivity instead of acting.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail.echoButton);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail.likeCount);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The backend still counts 2 likes, so the guest's tap changed nothing.
        assertEquals(2, beatOnServer(1).getAsJsonObject("beat").get("like_count").getAsInt());
    }
}
