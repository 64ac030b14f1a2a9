/*
 * Notification settings screen where each category's checkboxes act as a single-choice group and
 * the chosen child's position is stored as a number. onCreate loads the preference XML, wires the
 * listeners, fills an eight-slot list with zeros and fetches the saved choices from the server. On
 * success the values are copied in, the matching boxes are checked and a snapshot is kept. Each
 * tap rewrites one slot, and onDestroy posts the whole list when it differs from the snapshot.
 */
package com.zennero.Zennero.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.NotificationPreferenceEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class NotificationSettingFragment extends PreferenceFragment {

    private PreferenceCategory mNewFollowerRequest;
    private PreferenceCategory mNewFollower;
    private PreferenceCategory mNewLike;
    private PreferenceCategory mNewEcho;
    private PreferenceCategory mNewMentionInBeat;
    private PreferenceCategory mNewMentionInEcho;
    /**
     * Copy taken after the server values are applied; it stays null if loading fails, so nothing
     * is posted then.
     */
    private ArrayList<Integer> downloadedNotificationPreference;
    /**
     * Eight slots in the server's order; categories here write slots 0, 1, 2, 4, 5 and 7, so slots
     * 3 and 6 keep whatever the server sent.
     */
    private ArrayList<Integer> notificationPreference;
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notification_preference);

        // Keys come from string resources and must match the XML; each lookup is cast to
        // PreferenceCategory.
        mNewFollowerRequest = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_new_follower_requests));
        mNewFollower = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_new_follower));
        mNewLike = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_like));
        mNewEcho = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_echo));
        mNewMentionInBeat = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_mentioned_in_beat));
        mNewMentionInEcho = (PreferenceCategory) findPreference(getString(R.string.pref_key_notification_mentioned_in_echo));

        // Must follow addPreferencesFromResource, since the categories only exist once the XML is
        // loaded.
        attachChangeListenerToChildPreferences(mNewFollowerRequest);
        attachChangeListenerToChildPreferences(mNewFollower);
        attachChangeListenerToChildPreferences(mNewLike);
        attachChangeListenerToChildPreferences(mNewEcho);
        attachChangeListenerToChildPreferences(mNewMentionInBeat);
        attachChangeListenerToChildPreferences(mNewMentionInEcho);

        notificationPreference = new ArrayList<>();
        // set() can only replace existing entries, so the list is sized to eight before the server
        // values are copied in by position.
        for (int i = 0; i < 8; i++) {
            notificationPreference.add(0);
        }
        loadingDialog = AlertDialogUtils.showProgress(getActivity(), "updating", "please wait", true, false);
        UserService.with().getNotificationPreference(new ApiServiceDelegate<NotificationPreferenceEndPoint>() {
            @Override
            public void success(NotificationPreferenceEndPoint object) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ArrayList<Integer> list = object.toArrayList();
                for (int i = 0; i < list.size(); i++) {
                    notificationPreference.set(i, list.get(i));
                }
                retrieveNotificationSettings();
            }

            @Override
            public void error(ZenneroError error) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Only errors that are null or carry a throwable go to the app-wide handler;
                // others just close the dialog.
                if (error == null || error.getThrowable() != null) {
                    AppController.getInstance().handleError(error);
                }
            }
        });
    }

    private void attachChangeListenerToChildPreferences(final PreferenceCategory prefCategory) {
        final PreferenceCategory tPrefCategory = prefCategory;
        for (int i = 0; i < tPrefCategory.getPreferenceCount(); i++) {
            // Every child is assumed to be a CheckBoxPreference, and its position is the value
            // that ends up in the list.
            final CheckBoxPreference pre = (CheckBoxPreference) tPrefCategory.getPreference(i);
            final int index = i;

            pre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // isChecked still holds the state before the tap, so tapping the box already
                    // chosen does nothing and a group never ends with no box checked. Returning
                    // false rejects the framework's own toggle, leaving the checked state to
                    // userCheckedNewPreference.
                    if (!pre.isChecked()) {
                        userCheckedNewPreference(tPrefCategory, index);
                        Timber.e(tPrefCategory.getKey(), index + ": " + newValue);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clears the other boxes and checks the chosen one, then writes its position into the
     * category's slot. Example: tapping the third box under like stores 2 in slot 2. The cases are
     * literal keys that must equal the string resources used in onCreate; an unmatched key changes
     * nothing.
     */
    private void userCheckedNewPreference(PreferenceCategory prefCategory, int chosenChildPrefIndex) {
        for (int i = 0; i < prefCategory.getPreferenceCount(); i++) {
            if (i != chosenChildPrefIndex) {
                CheckBoxPreference pref = (CheckBoxPreference) prefCategory.getPreference(i);
                pref.setChecked(false);
            } else {
                setSelectedPreference(prefCategory, chosenChildPrefIndex);
            }
        }

        switch (prefCategory.getKey()) {
            case "pref_key_notification_new_follower_requests":
                notificationPreference.set(0, chosenChildPrefIndex);
                break;
            case "pref_key_notification_new_follower":
                notificationPreference.set(1, chosenChildPrefIndex);
                break;
            case "pref_key_notification_like":
                notificationPreference.set(2, chosenChildPrefIndex);
                break;
            case "pref_key_notification_echo":
                notificationPreference.set(4, chosenChildPrefIndex);
                break;
            case "pref_key_notification_mentioned_in_beat":
                notificationPreference.set(5, chosenChildPrefIndex);
                break;
            case "pref_key_notification_mentioned_in_echo":
                notificationPreference.set(7, chosenChildPrefIndex);
                break;
        }
    }

    /**
     * Unchecks every other child and checks the given one; childPrefIndex must name an existing
     * child.
     */
    private void setSelectedPreference(PreferenceCategory prefCategory, int childPrefIndex) {
        for (int i = 0; i < prefCategory.getPreferenceCount(); i++) {
            if (i != childPrefIndex) {
                ((CheckBoxPreference) prefCategory.getPreference(i)).setChecked(false);
            }
        }
        ((CheckBoxPreference) prefCategory.getPreference(childPrefIndex)).setChecked(true);
    }


    /**
     * The first two categories map any nonzero value to the second box, so 3 selects box 1 while
     * the slot keeps 3; the other four use the stored number directly as the child index.
     */
    private void retrieveNotificationSettings() {
        if (notificationPreference.get(0) == 0) {
            setSelectedPreference(mNewFollowerRequest, 0);
        } else {
            setSelectedPreference(mNewFollowerRequest, 1);
        }

        if (notificationPreference.get(1) == 0) {
            setSelectedPreference(mNewFollower, 0);
        } else {
            setSelectedPreference(mNewFollower, 1);
        }
        setSelectedPreference(mNewLike, notificationPreference.get(2));
        setSelectedPreference(mNewEcho, notificationPreference.get(4));
        setSelectedPreference(mNewMentionInBeat, notificationPreference.get(5));
        setSelectedPreference(mNewMentionInEcho, notificationPreference.get(7));
        // Taken after the boxes are set, so it matches what was just loaded, and later taps change
        // only notificationPreference.
        downloadedNotificationPreference = new ArrayList<>(notificationPreference);
    }

    /**
     * Compares slot by slot over the snapshot's length and reports the first difference.
     */
    private Boolean checkIfNeedToUpdate(){
        if (downloadedNotificationPreference == null || notificationPreference == null)
            return false;
        for (int i = 0; i < downloadedNotificationPreference.size(); i++) {
            if (downloadedNotificationPreference.get(i) != notificationPreference.get(i))
                return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Changes are sent once, when the fragment is destroyed, with a null delegate so the
        // response is not handled; the analytics event is logged first.
        if (checkIfNeedToUpdate()){
            GoogleAnalyzer.createEvent("Auth Setting", "Change Notification Preference");
            UserService.with().postNotificationPreference(notificationPreference, null);
        }
        super.onDestroy();
    }


}
