/*
 * Shows the update-available prompt and records the user's answer. newInstance packs the version
 * code, an optional change log and a force flag into the fragment arguments. onCreateDialog reads
 * them back to build the message and to decide whether a later button exists. Yes opens the store
 * page and calls Pref.resetPendingUpdateCounter; later calls Pref.setPendingUpdateCounter.
 * InstallManager reads that counter to decide when to prompt again.
 */
package com.zennero.Zennero.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.util.Pref;

import timber.log.Timber;

public class VersionUpdateDialogFragment extends DialogFragment {

    private static final String kLatestVersionCode = "latestVersionCode";
    private static final String kChangeLog = "changeLog";
    private static final String kForceUpdate = "forceUpdate";

    public static VersionUpdateDialogFragment newInstance(int latestVersionCode, String changeLog,
                                                          boolean forceUpdate) {
        VersionUpdateDialogFragment frg = new VersionUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putInt(kLatestVersionCode, latestVersionCode);
        // A null change log is left out of the bundle, so getString in onCreateDialog falls back
        // to null and the change-log part is skipped.
        if (changeLog != null) {
            args.putString(kChangeLog, changeLog);
        }
        args.putBoolean(kForceUpdate, forceUpdate);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // These are the defaults when there are no arguments: -1 hides the version line, null
        // hides the change log, and false keeps the later button.
        int latestVersionCode = -1;
        String changeLog = null;
        boolean forceUpdate = false;

        if (getArguments() != null) {
            latestVersionCode = getArguments().getInt(kLatestVersionCode, latestVersionCode);
            changeLog = getArguments().getString(kChangeLog, null);
            forceUpdate = getArguments().getBoolean(kForceUpdate, forceUpdate);
        }

        StringBuilder messageBuilder = new StringBuilder(
                getResources().getString(R.string.dialog_message_update_available));
        // Example: code 42 with a change log gives the base text, then the second string and "42",
        // then the third string and the change log.
        if (latestVersionCode != -1) {
            messageBuilder.append(getResources()
                    .getString(R.string.dialog_message_update_available_2))
                    .append(latestVersionCode);
        }

        if (changeLog != null) {
            messageBuilder.append(getResources()
                    .getString(R.string.dialog_message_update_available_3))
                    .append(changeLog);
        }

        builder.setMessage(messageBuilder.toString());
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });

        // In forced mode only the Yes button is added, so answering Yes is the one way to act on
        // the dialog.
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel();
                }
            });
        }

        // The back key and outside taps cannot dismiss the dialog, so the user must press one of
        // its buttons.
        setCancelable(false);
        return builder.create();
    }

    protected void onConfirm() {

        try {
            // The activity is started from the application object rather than an Activity, which
            // needs FLAG_ACTIVITY_NEW_TASK. Any failure, such as no app handling the market
            // scheme, is logged, and the counter is still reset below.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.zennero.Zennero"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "Fail to switch to market to download update");
        }

        Pref.resetPendingUpdateCounter();
    }

    protected void onCancel() {
        Pref.setPendingUpdateCounter();
    }

}
