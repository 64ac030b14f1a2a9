/*
 * Drives the real screens under Robolectric and checks results both on screen and in
 * SBUser.currentUser and the DatabaseController cache that the next start reads. setUp rebuilds
 * the backend, clears the SimpleFacebook account and turns on real view animations; tearDown turns
 * them off again, since that switch is static. The helpers chain screens by taking each activity's
 * next started intent, so a screen must have started its successor before next returns.
 * openWelcome and openForm lead most tests to their screen, and alert waits for a titled dialog
 * and returns its message.
 */
package com.zennero.Zennero.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.DatabaseController;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.main.views.UnAuthProfileToolbarButton;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.UnAuthProfileActivity;
import com.zennero.Zennero.setting.SettingActivity;
import com.zennero.backend.StandInBackend;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, sign in with email and with Facebook, reset the password, from the program's
 * start (Init → the main screen → the toolbar's profile button → sign in), and log out from the
 * settings, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Used for the backend's URL, where the Facebook picture is served from.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.fresh(StandIn.SAMPLE_DATA);
        // Without this, an account set by a Facebook test would be found by the next test's
        // Facebook button.
        SimpleFacebook.clearAccount();
        // The welcome screen's slideshow starts its next phase as each one ends; Robolectric's own
        // animation runner would play it for ever, so animations run only as views are drawn.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // The switch is static on ShadowView, so it is put back for test classes that run
        // afterwards.
        ShadowView.setUseRealViewAnimations(false);
    }

    private static Intent next(Activity activity) {
        // Screens may start their successor from a callback after a request, so the intent is
        // awaited; peek leaves it queued for the get below.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Init → the guest's main screen → the toolbar's profile button → its sign-in button. */
    private LoginActivity openWelcome() {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(init)).setup().get();
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // A guest's toolbar carries an UnAuthProfileToolbarButton; the log-out test looks for
            // AuthProfileToolbarButton instead, the signed-in kind.
            if (toolbar.getChildAt(i) instanceof UnAuthProfileToolbarButton) toolbar.getChildAt(i).performClick();
        }
        UnAuthProfileActivity profile = Robolectric.buildActivity(UnAuthProfileActivity.class, next(main)).setup().get();
        profile.findViewById(R.id.bigSignInButton).performClick();
        return Robolectric.buildActivity(LoginActivity.class, next(profile)).setup().get();
    }

    /** The welcome screen's email button → the sign-up / sign-in screen, on the given tab. */
    private SignupSigninActivity openForm(int tab) {
        LoginActivity welcome = openWelcome();
        welcome.findViewById(R.id.loginButton).performClick();
        SignupSigninActivity form = Robolectric.buildActivity(SignupSigninActivity.class, next(welcome)).setup().get();
        // Tab 0 is the sign-up page and tab 1 the sign-in page, as the tests below use them.
        form.pager.setCurrentItem(tab);
        return form;
    }

    private static <T extends Fragment> T page(SignupSigninActivity form, Class<T> cls) {
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            // The first fragment of that type wins; if the pager has not made the page, the
            // AssertionError below fails the test with the class name.
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String alert() {
        // Only a dialog with a non-empty title counts, so a latest dialog without a title is not
        // taken for the answer.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertSignedInMain(Intent intent, String username) throws Exception {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes a missing extra fail too: the extra must be present and false.
        assertFalse(intent.getBooleanExtra("kUnAuthPreview", true));
        // SBUser.currentUser is the session in memory, while the cached user checked next is what
        // a later start reads.
        assertEquals(username, SBUser.currentUser().getUsername());
        // What the next start reads.
        assertEquals(username, DatabaseController.open().getObject(DatabaseController.kCachedUser, SBUser.class).getUsername());
    }

    private SignUpFragment signUp(SignupSigninActivity form, String username, String email, String password) {
        SignUpFragment signUp = page(form, SignUpFragment.class);
        signUp.usernameInput.setText(username);
        signUp.emailInput.setText(email);
        signUp.passwordInput.setText(password);
        // Fields are set directly and the done button submits; the fragment is returned, and a
        // test may call this again on the same form.
        signUp.getView().findViewById(R.id.bigDoneButton).performClick();
        return signUp;
    }

    @Test
    public void aGuestReachesTheWelcomeScreenFromTheToolbar() {
        LoginActivity welcome = openWelcome();
        assertTrue(StandIn.texts(welcome).contains("Connect with Facebook"));
        assertTrue(StandIn.texts(welcome).contains("Sign in with email"));
    }

    @Test
    public void signUpWithEmailLandsSignedInOnTheMainScreen() throws Exception {
        SignupSigninActivity form = openForm(0);
        signUp(form, "newbie_one", "newbie@example.com", "newbiepass");
        // The main screen must be started signed in and the form must finish, so that back does
        // not return to it.
        assertSignedInMain(next(form), "newbie_one");
        assertTrue(form.isFinishing());
    }

    @Test
    public void signUpRefusesATakenUsernameAndATakenEmail() {
        SignupSigninActivity form = openForm(0);
        signUp(form, "bobbeats", "newbie@example.com", "newbiepass");
        assertEquals("That username is taken.", alert());
        // Second attempt on the same form, with the username fixed but the email taken.
        signUp(form, "newbie_one", "bob@example.com", "newbiepass");
        assertEquals("That email is already used.", alert());
    }

    @Test
    public void signUpRefusesABadEmailAndAShortPassword() {
        SignupSigninActivity form = openForm(0);
        signUp(form, "newbie_one", "newbie-at-example", "short");
        // Both faults are reported in one alert, one per line, email first and password second.
        assertEquals("That is not a valid email.\nThe password needs at least 8 characters.", alert());
    }

    @Test
    public void signInLandsOnTheMainScreenAndKeepsTheUserForTheNextStart() throws Exception {
        SignupSigninActivity form = openForm(1);
        SignInFragment signIn = page(form, SignInFragment.class);
        signIn.emailInput.setText("bob@example.com");
        signIn.passwordInput.setText("bobpass12");
        signIn.getView().findViewById(R.id.bigDoneButton).performClick();
        // Signing in by email yields the username held for that email in the sample data.
        assertSignedInMain(next(form), "bobbeats");
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndLeavesAGuest() {
        SignupSigninActivity form = openForm(1);
        SignInFragment signIn = page(form, SignInFragment.class);
        signIn.emailInput.setText("bob@example.com");
        signIn.passwordInput.setText("wrongpass1");
        signIn.getView().findViewById(R.id.bigDoneButton).performClick();
        assertEquals("Wrong email or password.", alert());
        // A failed sign-in sets no current user.
        assertNull(SBUser.currentUser());
    }

    private ResetPasswordDialog resetPassword(SignupSigninActivity form, String email) {
        page(form, SignInFragment.class).forgotPasswordButton.performClick();
        // The dialog is a DialogFragment found by its tag; the wait covers its transaction being
        // committed after the click.
        StandIn.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog") != null);
        ResetPasswordDialog dialog = (ResetPasswordDialog) form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog");
        dialog.emailAddress.setText(email);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending... shows while the request is out; waiting until it changes yields the final
        // answer.
        StandIn.waitFor(() -> !dialog.resetPasswordHelpText.getText().toString().equals("Sending..."));
        return dialog;
    }

    @Test
    public void resetPasswordAnswersForAKnownAndAnUnknownEmail() {
        SignupSigninActivity form = openForm(1);
        ResetPasswordDialog known = resetPassword(form, "bob@example.com");
        assertEquals("Check your email to reset the password.", known.resetPasswordHelpText.getText().toString());
        ((AlertDialog) known.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog must be gone before the next reset, so that the tag lookup finds the new
        // dialog and not this one.
        StandIn.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog") == null);
        ResetPasswordDialog unknown = resetPassword(form, "nobody@example.com");
        assertEquals("The reset email could not be sent.", unknown.resetPasswordHelpText.getText().toString());

        // Closed before the answer comes, the dialog stays closed and the screen stays up.
        ((AlertDialog) unknown.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog") == null);
        page(form, SignInFragment.class).forgotPasswordButton.performClick();
        StandIn.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog") != null);
        ResetPasswordDialog closed = (ResetPasswordDialog) form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog");
        closed.emailAddress.setText("bob@example.com");
        ((AlertDialog) closed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) closed.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        long end = System.currentTimeMillis() + 500;
        // Half a second of wall time lets an answer arrive after the dismissal; the assertion then
        // shows that it did not bring the dialog back.
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(form.getSupportFragmentManager().findFragmentByTag("Reset Password Dialog"));
    }

    @Test
    public void aLinkedFacebookAccountSignsIn() throws Exception {
        // The arguments are token, id, name, email and picture URL; this account has no picture.
        SimpleFacebook.setAccount("fb-token-alice", "fb-100", "Alice Moon", "alice@example.com", null);
        LoginActivity welcome = openWelcome();
        welcome.findViewById(R.id.fbloginButton).performClick();
        // The linked account signs in as the existing sample user, marked as a Facebook user.
        assertSignedInMain(next(welcome), "alicemoon");
        assertTrue(SBUser.currentUser().isFacebookUser());
    }

    @Test
    public void anUnlinkedFacebookAccountSignsUpFromItsProfileAndUploadsThePicture() throws Exception {
        // The picture is served by the backend's placeholder route, so the download reaches
        // nothing beyond it.
        SimpleFacebook.setAccount("fb-token-frank", "fb-600", "Frank Nolink", "frank@example.com",
                backend.url() + "/placeholder/F8DD5A/200x200.png");
        // The picture is written to the phone's storage before its upload.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity welcome = openWelcome();
        welcome.findViewById(R.id.fbloginButton).performClick();
        // An unlinked account leads from the welcome screen to the sign-up form, prefilled from
        // the Facebook profile.
        SignupSigninActivity form = Robolectric.buildActivity(SignupSigninActivity.class, next(welcome)).setup().get();
        SignUpFragment signUp = page(form, SignUpFragment.class);
        // Picasso hands its pictures over in batches 200 ms apart, on the clock that tests move.
        StandIn.waitFor(() -> {
            // Each poll moves the clock 50 ms, so about four polls pass one 200 ms batch and the
            // bitmap is delivered.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return signUp.profilePicView.getImageBitmap() != null;
        });
        // The suggested username is the profile name lower-cased with its space turned into a dot.
        assertEquals("frank.nolink", signUp.usernameInput.getText().toString());
        assertEquals("frank@example.com", signUp.emailInput.getText().toString());
        signUp.passwordInput.setText("frankpass1");
        signUp.getView().findViewById(R.id.bigDoneButton).performClick();
        assertSignedInMain(next(form), "frank.nolink");
        assertTrue(SBUser.currentUser().isFacebookUser());
        // The stored picture URL is on the backend's /files/ route, which shows the picture was
        // uploaded rather than the Facebook URL kept.
        assertTrue(SBUser.currentUser().getProfilePicUrl().contains("/files/"));
    }

    @Test
    public void logOutFromTheSettingsReturnsToThePreviewAndTheNextStartIsAGuest() throws Exception {
        // With a saved user, Init opens the signed-in main screen, whose toolbar carries
        // AuthProfileToolbarButton.
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(init)).setup().get();
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof AuthProfileToolbarButton) toolbar.getChildAt(i).performClick();
        }
        AuthProfileActivity profile = Robolectric.buildActivity(AuthProfileActivity.class, next(main)).setup().get();
        // The wait covers the settings button appearing only after the profile has loaded.
        StandIn.waitFor(() -> profile.findViewById(R.id.settingButton) != null
                && profile.findViewById(R.id.settingButton).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.settingButton).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next(profile)).setup().get();
        // SettingActivity holds a framework PreferenceFragment, so the framework fragment manager
        // is asked, not the support one.
        PreferenceFragment list = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settingContainer);
        ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
        Preference logOut = list.findPreference(settings.getString(R.string.pref_key_logging_out));
        for (int i = 0; i < rows.getCount(); i++) {
            // Preferences take clicks through the list's item click, so the row holding the
            // log-out preference is clicked by its position.
            if (rows.getItemAtPosition(i) == logOut) rows.performItemClick(null, i, i);
        }
        Intent back = next(settings);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Log-out returns to MainActivity with the preview flag set, the same extra that Init sets
        // for a guest.
        assertTrue(back.getBooleanExtra("kUnAuthPreview", false));
        assertNull(SBUser.currentUser());
        // A new Init must find no cached user and open the guest preview.
        Init nextStart = Robolectric.buildActivity(Init.class).setup().get();
        assertTrue(next(nextStart).getBooleanExtra("kUnAuthPreview", false));
    }
}
