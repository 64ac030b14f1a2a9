/*
 * Checks that the older user model and the default request headers read the same signed-in SBUser
 * that StandIn.saveSignedInUser sets up. The model must report that account's username and stored
 * password, and the headers must carry its session token and username.
 */
package com.zennero.Zennero.model;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.network.SBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The older classes (the echo screen and its EchoModel among them) see the program's SBUser as
 * their current user.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserModelTest {

    @Test
    public void olderClassesSeeTheUserTheProgramSignedIn() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        CurrentUserModel userManager = BaseApplication.getInstance().getUserManager();
        assertEquals("bobbeats", userManager.getCurrentUser().getUsername());
        // The password is read back through the shared-preference login parameters, so saving the
        // user has to leave them there.
        assertEquals("bobpass12", userManager.getLoginParamsFromSharedPref().get("password"));
    }

    @Test
    public void olderRequestsGoAsTheProgramsSignedInUser() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        Map<String, String> headers = ServerRequestManager.getDefaultHeaders(true);
        // The token is compared with SBUser.currentUser() rather than a literal, so the check
        // holds for whatever session the sign-in produced.
        assertEquals(SBUser.currentUser().getSession_token(), headers.get(ServerRequestManager.HEADER_ZENNERO_TOKEN_KEY));
        assertEquals("bobbeats", headers.get(ServerRequestManager.HEADER_ZENNERO_USERNAME_KEY));
    }
}
