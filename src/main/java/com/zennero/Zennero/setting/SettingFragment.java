/*
 * Main settings screen: it loads the preference XML, looks up each row by its string-resource key
 * and attaches handlers that open other apps or screens, draft emails, log analytics events or log
 * out. The music search location list shows the label of the chosen entry as its summary, both
 * when the screen opens and after each change. The version row shows the formatted version
 * identifier. Every click handler returns false, so the framework still runs its default click
 * handling, which is what opens the location list's choice dialog.
 */
package com.zennero.Zennero.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.friends.AuthFindInviteFriendsActivity;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.InstagramHelper;
import com.zennero.Zennero.util.InstallManager;

import timber.log.Timber;

public class SettingFragment extends PreferenceFragment {

    private Preference mFindMoreFriends;
    private Preference mWhatsappInvite;
    private Preference mInstagramInvite;
    private Preference mFeedback;
    private Preference mContactUs;
    private Preference mRateZennero;
    private Preference mLikeOnFb;
    private Preference mLogOut;
    private Preference mEditProfile;
    private ListPreference mMusicSearchLocation;
    private Preference mNotificationSettings;
    private Preference mVersionCode;
    private Preference mAutoPlayMusic;
    private Preference mTOS;
    private Preference mAboutZennero;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Timber.tag applies only to the next log call on this thread.
        Timber.tag(getClass().getSimpleName());
        // Reads the value the ListPreference saved in the default shared preferences and shows its
        // label. Example: a saved value equal to the third entry value gives the third entry as
        // summary; a value no longer listed gives index -1 and the summary is left alone.
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        final String key = sharedPref.getString(getString(R.string.pref_key_music_search_location), null);
        mMusicSearchLocation = (ListPreference) findPreference(getString(R.string.pref_key_music_search_location));
        if (key != null) {
            int index = mMusicSearchLocation.findIndexOfValue(key);
            if (index > -1) {
                String locationName = (String) mMusicSearchLocation.getEntries()[index];
                mMusicSearchLocation.setSummary(locationName);
            }
        }

        // Records the screen view; returning false lets the list open its dialog.
        mMusicSearchLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyzer.measureScreen("Auth Music Location");
                return false;
            }
        });
        // newValue is the chosen entry value; returning true lets the framework save it, after the
        // summary has been updated to match.
        mMusicSearchLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.i("Preference changed %s", (String) newValue);
                int index = mMusicSearchLocation.findIndexOfValue((String) newValue);
                if(index > -1) {
                    String locationName = (String) mMusicSearchLocation.getEntries()[index];
                    mMusicSearchLocation.setSummary(locationName);

                }
                GoogleAnalyzer.createEvent("Auth Setting", "Change Music Location");
                return true;
            }
        });

        mFindMoreFriends = (Preference) findPreference(getString(R.string.pref_key_find_more_friends));
        mFindMoreFriends.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the find-and-invite-friends screen.
                Intent intent = new Intent(getActivity(), AuthFindInviteFriendsActivity.class);
                startActivity(intent);
                return false;
            }
        });

        mWhatsappInvite = (Preference) findPreference(getString(R.string.pref_key_invite_friends_via_whatsapp));
        mWhatsappInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The share intent is limited to the WhatsApp package; the invite text ends
                    // with the current username, or a fixed fallback when there is no user or
                    // username.
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = getResources().getString(R.string.whatsapp_invite) + "\n"+
                            "https://www.exampleapp.example/invitation/";
                    if(SBUser.currentUser() != null && SBUser.currentUser().getUsername() != null)
                        text += SBUser.currentUser().getUsername();
                    else
                        text += "exampleapp";
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(waIntent);
                } catch(Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.whatsapp_invite_app_not_found);
                    builder.setTitle(R.string.oops);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                return false;
            }
        });

        mInstagramInvite = (Preference) findPreference(getString(R.string.pref_key_invite_friends_via_instagram));
        mInstagramInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Instagram sharing is left entirely to InstagramHelper.
                InstagramHelper.promoteOnInstagram(getActivity());
                return false;
            }
        });

        mFeedback = (Preference) findPreference(getString(R.string.pref_key_send_feedback));
        mFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyzer.createEvent("Auth Setting", "Press Feedback Button");
                // The body stays null, so the draft has no body from here; the subject gets the
                // version identifier appended.
                String deviceConfigBody = null;
                CommonUtils.prepareEmail(getActivity(), new String[]{"feedback@exampleapp.example"},
                        getString(R.string.send_feedback_subject) + InstallManager.getFormatedVersionIdentifier(), deviceConfigBody);
                return false;
            }
        });

        mContactUs = (Preference) findPreference(getString(R.string.pref_key_contact_us));
        mContactUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The overload without a body is used, so the contact email carries only a
                // subject.
                CommonUtils.prepareEmail(getActivity(), new String[]{"inquiry@exampleapp.example"},
                        getString(R.string.contact_us_subject));
                return false;
            }
        });
        mRateZennero = (Preference) findPreference(getString(R.string.pref_key_rate_on_play_store));
        mRateZennero.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The market scheme opens the Play Store app; if no app handles it, the
                // ActivityNotFoundException branch opens the same listing in a browser.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                return false;
            }
        });

        mLikeOnFb = (Preference) findPreference(getString(R.string.pref_key_like_on_facebook));
        mLikeOnFb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    // Open the page in the Facebook app if installed, otherwise in the browser
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Reached only when getPackageInfo found the app, so the page URI is handled
                    // by it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
                }
                startActivity(intent);
                return false;
            }
        });

        mLogOut = (Preference) findPreference(getString(R.string.pref_key_logging_out));
        mLogOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyzer.createEvent("Auth Setting", "Press Logout Button");
                // Logs out first, then reopens MainActivity with CLEAR_TOP, which removes
                // activities above it in the task, and passes kUnAuthPreview as true for it to
                // read.
                SBUser.currentUser().logout();
                Intent intent = new Intent(AppController.getInstance(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("kUnAuthPreview", true);
                getActivity().startActivity(intent);
                return false;
            }
        });


        // Read-only row; its summary is filled once here and not refreshed.
        mVersionCode = (Preference) findPreference(getString(R.string.version_code));
        mVersionCode.setSummary(InstallManager.getFormatedVersionIdentifier());
    }


    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
