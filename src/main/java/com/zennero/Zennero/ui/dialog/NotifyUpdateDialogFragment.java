/*
 * Shows an update prompt that cannot be dismissed without a choice. "Yes" opens the app's store
 * listing, then dismisses and resets the pending-update counter. "Later" dismisses and calls
 * Pref.setPendingUpdateCounter. Both buttons route through the base class's onConfirm and onCancel
 * hooks.
 */
package com.zennero.Zennero.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.Pref;

public class NotifyUpdateDialogFragment extends BaseSimpleDialogFragment {
    public static void show(FragmentActivity activity) {
        NotifyUpdateDialogFragment dialog = new NotifyUpdateDialogFragment();
        // The base class's TAG serves as the fragment tag.
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setMessage(R.string.dialog_message_update_available);
        builder.setPositiveButton(R.string.dialog_button_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_later, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        // With cancel disabled, back or an outside tap cannot close the dialog, so one of the two
        // counter updates always runs.
        setCancelable(false);
        return builder;
    }

    @Override
    protected void onConfirm() {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("market://details?id=com.zennero.Zennero"));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Slog.exception(e);
        }
        dismiss();
        Pref.resetPendingUpdateCounter();
    }

    @Override
    protected void onCancel() {
        dismiss();
        Pref.setPendingUpdateCounter();
    }
}
