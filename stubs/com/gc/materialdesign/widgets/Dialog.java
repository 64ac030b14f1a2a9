// Stand-in for MaterialDesign's Dialog widget (com.gc.materialdesign is not served).
// A dialog with title, message, an accept button and, once a cancel listener is set, a cancel button.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

/**
 * Builds its views in code and shows and dismisses without the library's animations.
 */
public class Dialog extends android.app.Dialog {

    private final ButtonFlat buttonAccept;
    private final ButtonFlat buttonCancel;
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(0, 0, 0, pad);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, 0, 0, pad);
            root.addView(messageView);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        buttonCancel = new ButtonFlat(context);
        buttonCancel.setText(android.R.string.cancel);
        buttonCancel.setVisibility(View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(buttonCancel);

        buttonAccept = new ButtonFlat(context);
        buttonAccept.setText(android.R.string.ok);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(buttonAccept);

        root.addView(buttons);
        setContentView(root);
    }

    public ButtonFlat getButtonAccept() {
        return buttonAccept;
    }

    /** Replaces the default action (dismiss) of the accept button. */
    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    /** Shows the cancel button; its clicks go to the listener instead of dismissing. */
    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        onCancelButtonClickListener = listener;
        buttonCancel.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }
}
