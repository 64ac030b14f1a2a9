// Stand-in for styled-dialogs' SimpleDialogFragment (eu.inmite.android.lib.dialogs is not served).
// Subclasses fill a Builder in build(); the fragment shows a plain dialog with that message and buttons.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleDialogFragment extends DialogFragment {

    /** What the dialog shows: a message and up to two buttons, each with the caller's click listener. */
    public static class Builder {

        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int textResourceId) {
            message = context.getText(textResourceId);
            return this;
        }

        public Builder setPositiveButton(int textResourceId, View.OnClickListener listener) {
            positiveText = context.getText(textResourceId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResourceId, View.OnClickListener listener) {
            negativeText = context.getText(textResourceId);
            negativeListener = listener;
            return this;
        }
    }

    /** Fills the builder; the base shows nothing more than an empty dialog. */
    protected Builder build(Builder builder) {
        // Unlike styled-dialogs, whose build() fills in the title, message and buttons from the
        // fragment's arguments, this base adds nothing.
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Builder builder = build(new Builder(context));

        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        if (builder.message != null) {
            TextView message = new TextView(context);
            message.setText(builder.message);
            message.setPadding(0, 0, 0, pad);
            root.addView(message);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.negativeText, builder.negativeListener);
        addButton(buttons, builder.positiveText, builder.positiveListener);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }

        Dialog dialog = new Dialog(context);
        // No title is shown here, while styled-dialogs' Builder also takes a title and lays it out
        // above the message.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    private static void addButton(LinearLayout row, CharSequence text, View.OnClickListener listener) {
        if (text == null) {
            return;
        }
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
