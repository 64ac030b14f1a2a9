/*
 * Exercises push handling end to end under Robolectric. A GCM receive broadcast goes to the app
 * context, the service it starts is run by hand to post a notification, and tapping that
 * notification is followed through Init and MainActivity to the screen the push asks for. The
 * registration tests instead set the id that GoogleCloudMessaging hands out and wait until the
 * backend lists it among the account's device tokens. setUp rebuilds the backend from SAMPLE_DATA
 * before each test, and tearDown clears the static registration id. receive must run before open,
 * since open reads the content intent of the notification that receive returns.
 */
package com.zennero.Zennero.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.common.TempBeatLoadingActivity;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.login.SignInFragment;
import com.zennero.Zennero.login.SignupSigninActivity;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.ZenneroActivityActivity;
import com.zennero.backend.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class PushTest {

    /**
     * Rebuilt before every test; the registration tests read device tokens from it to see what the
     * app sent.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.fresh(StandIn.SAMPLE_DATA);
    }

    @After
    public void tearDown() {
        // setRegistrationId is static, so an id set by one test would otherwise be handed out in
        // later tests of the same process.
        GoogleCloudMessaging.setRegistrationId(null);
    }

    /** A push as GCM delivers it: to the manifest's receiver, which starts the service. */
    private static Notification receive(String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come as key, value pairs: receive("message", "Welcome back") puts one extra under
        // message. An odd count makes extras[i + 1] run past the array and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        // An ordered broadcast, as GCM delivers it, so the manifest's receiver gets it; under
        // Robolectric the receiver runs only once the main looper is idled.
        AppController.getInstance().sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the started intent is
        // taken from the application's shadow here.
        Intent started = shadowOf(AppController.getInstance()).getNextStartedService();
        // handleIntent runs the service's work on this thread, so the notification has been posted
        // before it is read below.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null if the service posted nothing under NOTIFICATION_ID; the callers then fail on that
        // null.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /** Tapping the notification: Init, then the main screen, then the screen it opens. */
    private static Intent open(Notification notification) {
        // The saved intent is the one the notification's pending intent would send, with the
        // push's extras that Init reads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Init init = Robolectric.buildActivity(Init.class, tap).setup().get();
        // Init forwards to MainActivity rather than to the target screen; the main screen then
        // starts the screen the push leads to.
        Intent main = shadowOf(init).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        return shadowOf(mainActivity).getNextStartedActivity();
    }

    @Test
    public void atStartASignedInUserRegistersThisDevice() throws Exception {
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        GoogleCloudMessaging.setRegistrationId("device-at-start");
        // Calling onCreate again replays the program start with the saved user already in place.
        AppController.getInstance().onCreate();
        // Registration is asynchronous, hence a wait until the token shows up rather than an
        // assertion at once.
        StandIn.waitFor(() -> backend.deviceTokens("alice@example.com").contains("device-at-start"));
    }

    @Test
    public void signingInRegistersThisDevice() {
        GoogleCloudMessaging.setRegistrationId("device-after-sign-in");
        // kTab 1 selects the sign-in page, as openForm(1) does in LoginTest.
        Intent intent = new Intent(AppController.getInstance(), SignupSigninActivity.class).putExtra(SignupSigninActivity.kTab, 1);
        SignupSigninActivity screen = Robolectric.buildActivity(SignupSigninActivity.class, intent).setup().get();
        SignInFragment signIn = null;
        // The pager can hold more than one page, so the sign-in fragment is picked by type.
        for (Object f : screen.getSupportFragmentManager().getFragments()) if (f instanceof SignInFragment) signIn = (SignInFragment) f;
        ((EditText) signIn.getView().findViewById(R.id.emailInput)).setText("bob@example.com");
        ((EditText) signIn.getView().findViewById(R.id.passwordInput)).setText("bobpass12");
        signIn.getView().findViewById(R.id.bigDoneButton).performClick();
        StandIn.waitFor(() -> backend.deviceTokens("bob@example.com").contains("device-after-sign-in"));
    }

    @Test
    public void aFollowRequestPushOpensTheActivityFeedListingIt() throws Exception {
        StandIn.saveSignedInUser("carol@example.com", "carolpass1");
        // With type "1" the title is the sender's username and the body the follow-request text.
        Notification n = receive("activity_type_id", "1", "username", "danny.dj");
        assertEquals("danny.dj", shadowOf(n).getContentTitle().toString());
        assertEquals("asked to follow you", shadowOf(n).getContentText().toString());

        Intent next = open(n);
        assertEquals(AuthProfileActivity.class.getName(), next.getComponent().getClassName());
        AuthProfileActivity profile = Robolectric.buildActivity(AuthProfileActivity.class, next).setup().get();
        // No tap follows: once the red dot is visible, the profile must already have started the
        // activity feed read below.
        StandIn.waitFor(() -> profile.findViewById(R.id.redDot) != null
                && profile.findViewById(R.id.redDot).getVisibility() == View.VISIBLE);
        Intent feed = shadowOf(profile).getNextStartedActivity();
        assertEquals(ZenneroActivityActivity.class.getName(), feed.getComponent().getClassName());
        ZenneroActivityActivity activity = Robolectric.buildActivity(ZenneroActivityActivity.class, feed).setup().get();
        // The feed lists the request with its sender's name and an Accept control.
        StandIn.waitFor(() -> StandIn.texts(activity).containsAll(Arrays.asList("danny.dj", "Accept")));
    }

    @Test
    public void aPromotedBeatPushOpensThatBeat() throws Exception {
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        // Type "11" carries the beat in promo_beat_id; the tap leads to TempBeatLoadingActivity,
        // which loads beat 2 before starting BeatDetailActivity.
        Intent next = open(receive("activity_type_id", "11", "promo_beat_id", "2"));
        assertEquals(TempBeatLoadingActivity.class.getName(), next.getComponent().getClassName());
        TempBeatLoadingActivity beat = Robolectric.buildActivity(TempBeatLoadingActivity.class, next).setup().get();
        // peek leaves the intent queued for the get on the next line.
        StandIn.waitFor(() -> shadowOf(beat).peekNextStartedActivity() != null);
        assertEquals(BeatDetailActivity.class.getName(), shadowOf(beat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushWithoutATypeShowsItsMessage() {
        // Without an activity_type_id, the message extra itself becomes the notification's text.
        Notification n = receive("message", "Welcome back");
        assertEquals("Welcome back", shadowOf(n).getContentText().toString());
    }
}
