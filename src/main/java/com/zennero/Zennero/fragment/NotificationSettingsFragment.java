/*
 * Shows six groups of checkbox notification options that act like radio groups, loads the user's
 * saved choices into them, and sends changes back when the fragment is destroyed. onCreate
 * inflates the XML, attaches a change listener to every checkbox, creates an eight-slot list of
 * zeros and starts the download behind a progress dialog. A successful download fills that list,
 * ticks the matching boxes and takes a snapshot of the list. After that, each tap unchecks the
 * sibling boxes and records the tapped child's index in the slot for its category. onDestroy
 * compares the list with the snapshot and uploads it only if some slot differs.
 */
package com.zennero.Zennero.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.util.AlertDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends PreferenceFragment {

    /**
     * Shown while the download runs; both download callbacks dismiss it.
     */
    private ProgressDialog loadingDialog;
    private PreferenceCategory mNewFollowerRequest;
    private PreferenceCategory mNewFollower;
    private PreferenceCategory mNewLike;
    private PreferenceCategory mNewEcho;
    private PreferenceCategory mNewMentionInBeat;
    private PreferenceCategory mNewMentionInEcho;
    /**
     * Copy of notificationPreference taken once the downloaded values are shown; it stays null if
     * the download fails, which keeps onDestroy from uploading anything.
     */
    private ArrayList<Integer> downloadedNotificationPreference;
    /**
     * Eight slots, each holding the index of the chosen child checkbox for one setting; the six
     * categories write slots 0, 1, 2, 4, 5 and 7, so slots 3 and 6 keep whatever value was
     * downloaded.
     */
    private ArrayList<Integer> notificationPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The categories looked up below must exist in this resource and hold only
        // CheckBoxPreference children, since later code casts every child.
        addPreferencesFromResource(R.xml.notification_preference);

        mNewFollowerRequest = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_new_follower_requests));
        mNewFollower = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_new_follower));
        mNewLike = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_like));
        mNewEcho = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_echo));
        mNewMentionInBeat = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_mentioned_in_beat));
        mNewMentionInEcho = (PreferenceCategory) this.findPreference(getString(R.string
                .pref_key_notification_mentioned_in_echo));
        // Listeners are attached before any values arrive, but setChecked does not call change
        // listeners, so ticking boxes from downloaded values does not record them as new choices.
        attachChangeListenerToChildPreferences(mNewFollowerRequest);
        attachChangeListenerToChildPreferences(mNewFollower);
        attachChangeListenerToChildPreferences(mNewLike);
        attachChangeListenerToChildPreferences(mNewEcho);
        attachChangeListenerToChildPreferences(mNewMentionInBeat);
        attachChangeListenerToChildPreferences(mNewMentionInEcho);
        // Starts as eight zeros so that the set calls from the download callback and from taps
        // always find an existing index.
        notificationPreference = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            notificationPreference.add(0);
        }

        // Download Notification Preferences for user
        loadingDialog = AlertDialogUtils.showProgress(getActivity(), getResources().getString(R
                .string.updating),
                getResources().getString(R.string.please_wait), true, false);
        BaseApplication.getInstance().getUserManager().downloadNotificationPreference(new CurrentUserModel
                .NotificationPreferenceListener() {
            @Override
            public void onSuccess(List<Integer> preferences) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Retrieve preferences here
                for (int i = 0; i < preferences.size(); i++) {
                    notificationPreference.set(i, preferences.get(i));
                }
                // Reached only on success; this call also creates the snapshot that onDestroy
                // compares against.
                retrieveNotificationSettings();
            }

            @Override
            public void onFailure(int statusCode, String error, String message) {
                // On failure the boxes keep their XML defaults and no snapshot is taken, so later
                // taps are recorded but never uploaded.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Gives each checkbox in the category a listener that captures its own position in index; that
     * position is the value later stored for the category.
     */
    private void attachChangeListenerToChildPreferences(final PreferenceCategory prefCategory) {
        PreferenceCategory tPrefCategory = prefCategory;
        for (int i = 0; i < tPrefCategory.getPreferenceCount(); i++) {
            final int index = i;
            final CheckBoxPreference pre = (CheckBoxPreference) tPrefCategory.getPreference(i);
            pre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Reacts only when an unchecked box is tapped; tapping the box that is already
                    // checked does nothing, so the group never ends up with nothing selected.
                    if (!pre.isChecked()) {
                        userCheckedNewPreference(tPrefCategory, index);
                        Slog.wtf(getClass(), tPrefCategory.getKey(), index + ": " + newValue);
                    }
                    // Returning false stops the framework from applying the tapped value itself,
                    // so the checked state changes only through setSelectedPreference.
                    return false;
                }
            });
        }
    }

    /**
     * Makes chosenChildPrefIndex the single checked child of the category, then stores that index
     * in the slot mapped to the category's key.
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
        // The key is matched against string literals, which must equal the string resources used
        // in onCreate; any other key leaves the list unchanged. For example, choosing the third
        // child under the like category stores 2 in slot 2.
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
            default:
                break;
        }
    }

    /**
     * Unchecks every other child and then checks the given one; the index must be below the
     * category's child count.
     */
    private void setSelectedPreference(PreferenceCategory prefCategory, int childPrefIndex) {
        for (int i = 0; i < prefCategory.getPreferenceCount(); i++) {
            if (i != childPrefIndex) {
                ((CheckBoxPreference) prefCategory.getPreference(i)).setChecked(false);
            }
        }
        CheckBoxPreference pref = (CheckBoxPreference) prefCategory.getPreference(childPrefIndex);
        pref.setChecked(true);
    }

    private void retrieveNotificationSettings() {
        // The follower-request and follower slots are read as on or off: 0 picks the first child
        // and any other value picks the second, so 3 in slot 0 still ticks child 1.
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
        // Prefill rest
        setSelectedPreference(mNewLike, notificationPreference.get(2));
        setSelectedPreference(mNewEcho, notificationPreference.get(4));
        setSelectedPreference(mNewMentionInBeat, notificationPreference.get(5));
        setSelectedPreference(mNewMentionInEcho, notificationPreference.get(7));
        // Taken after the boxes are set, so it holds exactly the downloaded values; later taps
        // change only notificationPreference.
        downloadedNotificationPreference = new ArrayList<>(notificationPreference);
    }

    /**
     * Walks the snapshot slot by slot and returns true at the first slot whose entry differs from
     * the live list; with no snapshot it returns false.
     */
    private Boolean checkIfNeedToUpdate() {
        if (downloadedNotificationPreference != null && notificationPreference != null) {
            for (int i = 0; i < downloadedNotificationPreference.size(); i++) {
                if (downloadedNotificationPreference.get(i) != notificationPreference.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Uploads the whole eight-slot list with a null listener, so no result of the upload is
        // reported back here.
        if (checkIfNeedToUpdate()) {
            BaseApplication.getInstance().getUserManager().updateNotificationPreference(notificationPreference, null);
        }
        super.onDestroy();
    }
}
