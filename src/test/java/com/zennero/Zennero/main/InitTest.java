/*
 * Drives the Init launcher under Robolectric and follows the intent it starts into MainActivity.
 * It checks two things: whether a user is saved decides between the guest preview and the
 * signed-in screen, and invitation links on either host resolve to Init and end on the invited
 * user's profile. Each test starts from StandIn.fresh with the sample data.
 */
package com.zennero.Zennero.main;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.profile.AuthProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Runs before every test, so each one starts from the same data; the no-user test relies on no
     * saved sign-in remaining after this call.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
    }

    /**
     * Builds Init, checks that it hands off to MainActivity and finishes, then builds MainActivity
     * from that same intent and returns its first fragment. The kUnAuthPreview extra is read with
     * the opposite of the expected value as its default, so a missing extra fails the check
     * instead of passing by default. The pager is expected to hold 1 page for a guest and 2 for a
     * signed-in user.
     */
    private BeatListFragment start(boolean guest) {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(guest, next.getBooleanExtra("kUnAuthPreview", !guest));
        assertTrue(init.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BeatListFragment feed = (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(guest ? 1 : 2, main.pager.getAdapter().getCount());
        return feed;
    }

    @Test
    public void withNoSavedUserInitOpensThePreviewWithTheGuestFeed() {
        assertTrue(start(true).isLoadGuestData);
    }

    @Test
    public void withASavedUserInitOpensTheSignedInMainScreen() throws Exception {
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        assertFalse(start(false).isLoadGuestData);
    }

    @Test
    public void anInvitationLinkOfEitherHostOpensInitAndThatUsersProfile() throws Exception {
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        for (String host : new String[] {"www.exampleapp.example", "www.invite.example"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + "/invitation/eve_echo"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving through the package manager checks the manifest's intent filter, not just
            // that Init accepts the intent when it is built directly.
            ResolveInfo info = AppController.getInstance().getPackageManager().resolveActivity(link, 0);
            assertEquals(Init.class.getName(), info.activityInfo.name);
            Init init = Robolectric.buildActivity(Init.class, link).setup().get();
            // Init passes the link on to MainActivity, which starts the profile screen in turn;
            // each hop is read from the previous activity's next started intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
            AuthProfileActivity profile = Robolectric.buildActivity(AuthProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The profile's beats load in the background, so the check polls until the expected
            // beat text is visible.
            StandIn.waitFor(() -> StandIn.texts(profile).contains("Rainy night #rain"));
        }
    }
}
