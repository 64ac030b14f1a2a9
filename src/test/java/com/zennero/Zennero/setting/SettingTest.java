package com.zennero.Zennero.setting;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.friends.AuthFindInviteFriendsActivity;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.profile.AuthProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, from the program's start (Init → the main screen, signed in → the
 * toolbar's profile button → the profile header's setting button): their items and the intents
 * they send, and the notification preferences, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof AuthProfileToolbarButton) toolbar.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        final AuthProfileActivity profile = Robolectric.buildActivity(AuthProfileActivity.class, intent).setup().get();
        StandIn.waitFor(() -> profile.findViewById(R.id.settingButton) != null
                && profile.findViewById(R.id.settingButton).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.settingButton).performClick();
        intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        StandIn.waitFor(() -> true);
    }

    private Fragment shown() {
        return settings.getFragmentManager().findFragmentById(R.id.settingContainer);
    }

    /** Taps the row with that title in the shown list, as a finger does. */
    private Preference tap(String title) {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                StandIn.waitFor(() -> true);
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Intent sent() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theSettingsListTheirItemsAndTheVersion() {
        assertTrue(shown() instanceof SettingFragment);
        assertTrue(StandIn.texts(settings).toString(), StandIn.texts(settings).containsAll(java.util.Arrays.asList(
                "Settings", "Find more friends", "Invite friends via WhatsApp", "Notifications", "Send feedback")));
        Preference version = ((SettingFragment) shown()).findPreference(settings.getString(R.string.version_code));
        PackageInfo app = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
        assertEquals(app.versionName + " Build " + app.versionCode, String.valueOf(version.getSummary()));
    }

    @Test
    public void findMoreFriendsOpensFindFriends() {
        tap("Find more friends");
        assertEquals(AuthFindInviteFriendsActivity.class.getName(), sent().getComponent().getClassName());
    }

    @Test
    public void whatsappInviteSendsTheInvitationLinkToWhatsApp() {
        tap("Invite friends via WhatsApp");
        Intent intent = sent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("Join me on Zennero\nhttps://www.exampleapp.example/invitation/alicemoon", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutWhatsAppTheInviteSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap("Invite friends via WhatsApp");
        assertEquals("WhatsApp is not installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void instagramInviteSharesTheImageWithTheUsername() {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(settings.getPackageManager()).installPackage(instagram);
        tap("Invite friends via Instagram");
        Intent intent = sent();
        assertEquals("com.instagram.android", intent.getPackage());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("@alicemoon"));
        assertEquals("android.resource://com.zennero.Zennero/" + R.drawable.instagram_share_image, intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void feedbackAndContactUsWriteAnEmail() {
        tap("Send feedback");
        Intent email = sent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@exampleapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback preview-v5 Build 1", email.getStringExtra(Intent.EXTRA_SUBJECT));
        tap("Contact us");
        email = sent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"inquiry@exampleapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Contact us", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheStoreAndLikeOpensTheFacebookPage() {
        tap("Rate on Google Play");
        assertEquals("market://details?id=com.zennero.Zennero", sent().getDataString());
        tap("Like us on Facebook");
        assertEquals("https://www.facebook.com/exampleapp", sent().getDataString());
    }

    @Test
    public void withTheFacebookAppLikeOpensThePageInIt() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(settings.getPackageManager()).installPackage(facebook);
        tap("Like us on Facebook");
        assertEquals("fb://page/000000000000000", sent().getDataString());
    }

    @Test
    public void notificationPreferencesLoadFromTheServerAndAChangeIsSent() {
        tap("Notifications");
        assertTrue(shown() instanceof NotificationSettingFragment);
        final PreferenceCategory likes = (PreferenceCategory) ((NotificationSettingFragment) shown()).findPreference("pref_key_notification_like");
        StandIn.waitFor(() -> ((CheckBoxPreference) likes.getPreference(1)).isChecked());
        tap("From everyone");
        assertTrue(((CheckBoxPreference) likes.getPreference(2)).isChecked());
        assertTrue(!((CheckBoxPreference) likes.getPreference(1)).isChecked());

        // Back to the list sends the change; opening the page again loads it from the server.
        settings.onBackPressed();
        StandIn.waitFor(() -> shown() instanceof SettingFragment);
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        tap("Notifications");
        final PreferenceCategory again = (PreferenceCategory) ((NotificationSettingFragment) shown()).findPreference("pref_key_notification_like");
        StandIn.waitFor(() -> ((CheckBoxPreference) again.getPreference(2)).isChecked());
        assertTrue(!((CheckBoxPreference) again.getPreference(1)).isChecked());
    }
}
