/*
 * Builds the app's settings screen from the preferences XML and, in onCreate, wires each entry to
 * an action. The entries are: a music search location list whose summary shows the label of the
 * chosen entry; invites through WhatsApp, Facebook and Instagram; feedback and contact emails; a
 * store rating link; a Facebook page link; log out; and a version summary. The Facebook invite
 * starts FacebookActivity with request code 1000. When that activity returns RESULT_OK,
 * onActivityResult opens an app-request dialog on the active Facebook session through
 * inviteWindow. onSessionStateChange also opens that dialog when a session opens, and
 * facebookSessionCallback forwards status changes to it.
 */
package com.zennero.Zennero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.friends.AuthFindInviteFriendsActivity;
import com.zennero.Zennero.activity.FacebookActivity;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.util.InstagramHelper;
import com.zennero.Zennero.util.InstallManager;

public class SettingsFragment extends PreferenceFragment {

    private Preference mEditProfile;
    private Preference mNotificationSettings;
    private Preference mAutoPlayMusic;
    private Preference mFindMoreFriends;

    private Preference mLogOut;
    private Preference mAboutZennero;
    private Preference mContactUs;
    private Preference mRateZennero;
    private Preference mLikeOnFb;
    private Preference mFeedback;
    private Preference mTOS;
    private Preference mVersionCode;
    private CheckBoxPreference mFacebookConnection;
    private ListPreference mMusicSearchLocation;
    private Preference mWhatsappInvite;
    private Preference mFBInvite;
    private Preference mInstagramInvite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Reads the saved value straight from the default shared preferences, which the preference
        // screen writes to by default, so the summary is correct when the screen is first shown.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext());
        String key = sharedPref.getString(getString(R.string.pref_key_music_search_location), null);

        mMusicSearchLocation = (ListPreference) findPreference(getString(R.string.pref_key_music_search_location));
        // Finds the stored value's position among the entry values and shows the matching readable
        // entry. For example, a value at index 2 of the entry values shows entries[2]. A value not
        // in the list gives -1 and leaves the summary unchanged.
        if (key != null) {
            int index = mMusicSearchLocation.findIndexOfValue(key);
            if (index > -1) {
                String locationName = (String) mMusicSearchLocation.getEntries()[index];
                mMusicSearchLocation.setSummary(locationName);
            }
        }
        // The summary is set inside the change listener because the listener runs before the new
        // value is stored. Returning true lets the new value be saved.
        mMusicSearchLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Slog.i(getClass(), newValue);
                int index = mMusicSearchLocation.findIndexOfValue((String) newValue);
                if (index > -1) {
                    String locationName = (String) mMusicSearchLocation.getEntries()[index];
                    mMusicSearchLocation.setSummary(locationName);
                }
                return true;
            }
        });

        mFindMoreFriends = findPreference(getString(R.string.pref_key_find_more_friends));
        mFindMoreFriends.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(getActivity(), AuthFindInviteFriendsActivity.class);
                startActivity(intent);

                // Returns false, so the click is reported as not handled.
                return false;
            }
        });

        mWhatsappInvite = findPreference(getString(R.string.pref_key_invite_friends_via_whatsapp));


        mWhatsappInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    // Sends plain text that is the invite string, a newline, and then an
                    // invitation link ending in the current user's username.
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = getResources().getString(R.string.whatsapp_invite) + "\n" + "https://www.app.example/invitation/"
                            + BaseApplication.getInstance().getUserManager().getCurrentUser().getUsername();

                    // Pinning the WhatsApp package makes startActivity throw when that app is
                    // missing. The catch covers any exception, including that case, and shows an
                    // alert instead.
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(waIntent);
                } catch (Exception e) {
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

        mFBInvite = findPreference(getString(R.string.pref_key_invite_friends_via_facebook));



        mFBInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Request code 1000 is matched in onActivityResult to open the invite dialog once
                // FacebookActivity returns OK.
                startActivityForResult(new Intent(getActivity(), FacebookActivity.class), 1000);


                return false;
            }

        });


        mInstagramInvite = findPreference(getString(R.string.pref_key_invite_friends_via_instagram));


        mInstagramInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

               // Instagram promotion is handed entirely to InstagramHelper.
               InstagramHelper.promoteOnInstagram(getActivity());

                return false;
            }

        });


        mFeedback = findPreference(getString(R.string.pref_key_send_feedback));
        mFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The type message/rfc822 with a chooser offers email apps. The subject ends with
                // the formatted version identifier.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject) + InstallManager.getFormatedVersionIdentifier());

                try {
                    startActivity(Intent.createChooser(i, getString(R.string.send_email_chooser_title)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.send_email_no_email_client,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        mContactUs = findPreference(getString(R.string.pref_key_contact_us));
        mContactUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Same email flow as feedback, but sent to the inquiry address and without the
                // version in the subject.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"inquiry@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.send_email_chooser_title)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.send_email_no_email_client),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }

        });

        mRateZennero = findPreference(getString(R.string.pref_key_rate_on_play_store));
        mRateZennero.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Tries the market: link first, which store apps handle. If no app handles it,
                // falls back to the Play Store web page for the same package name.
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
        mLikeOnFb = findPreference(getString(R.string.pref_key_like_on_facebook));
        mLikeOnFb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    //com.facebook.katana is the id of facebook app, so if this statement is working this app does exists
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                    // no Facebook app, revert to browser
                }
                startActivity(intent);
                return false;
            }
        });

        mLogOut = findPreference(getString(R.string.pref_key_logging_out));
        mLogOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                getActivity().setResult(-10);
                //check if create from MainActivity
                if (getActivity().getParent() instanceof MainActivity) {
                    Slog.i(getClass(), "instanceof mainactivity");
                    // Each teardown step has its own try, so a failure in one still lets the later
                    // steps and the logout run.
                    try {
                        BaseApplication.getInstance().getMusicPlayer().pause();
                    } catch (Exception e) {
                        Slog.exception(e);
                    }
                    try {
                        BusProvider.getInstance().unregister(this);
                    } catch (Exception e) {
                        Slog.exception(e);
                    }
                    try {
                        FlurryAgent.onEndSession(getActivity());
                    } catch (Exception e) {
                        Slog.exception(e);
                    }
                } else {
                    Slog.i(getClass(), "not instanceof Main");
                }


                // Logout runs on every path, whether or not the host activity's parent is
                // MainActivity.
                BaseApplication.getInstance().getUserManager().logout(getActivity());
                return false;
            }
        });

        mVersionCode = findPreference(getString(R.string.version_code));
        // The version entry shows the same formatted identifier that the feedback subject uses.
        mVersionCode.setSummary(InstallManager.getFormatedVersionIdentifier());

    }

    /**
     * Opens a Facebook app-request dialog only when the session is open, with the invite message
     * and a filter to friends who are not app users; otherwise it only logs. On completion, a
     * request id in the result shows a "sent" toast and a missing id shows "cancelled". Any error,
     * cancellation included, shows nothing.
     */
    private void inviteWindow(Session session) {
        // Check for an open session
        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("message", getString(R.string.facebook_invite_message));
            params.putString("filters", "app_non_users");

            WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(getActivity(),
                            session,
                            params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {

                                }
                            } else {
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Request sent",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    })
                    .build();
            requestsDialog.show();
        } else {
            Slog.i(getClass(), "Facebook", "Invalid Session");
        }
    }

    /**
     * Opens the invite dialog as soon as the session reports that it is open. A closed state is
     * only logged, and the exception argument is not used.
     */
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Respond to session state changes
        if (state.isOpened()) {
            Slog.i(getClass(), "Facebook", "Logged in...");
            inviteWindow(session);
        } else if (state.isClosed()) {
            Slog.i(getClass(), "Facebook", "Logged out...");
        }
    }

    /**
     * Forwards every Facebook session status change to onSessionStateChange.
     */
    private Session.StatusCallback facebookSessionCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a different request code or a cancelled FacebookActivity does
        // not open the dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            inviteWindow(Session.getActiveSession());
        }
    }

    /**
     * Closes the active Facebook session and clears its token. A failure is logged rather than
     * thrown, and no active session means nothing happens.
     */
    private void invalidSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            try {
                session.closeAndClearTokenInformation();
            } catch (Exception e) {
                Slog.exception(e);
            }
        }

    }
}
