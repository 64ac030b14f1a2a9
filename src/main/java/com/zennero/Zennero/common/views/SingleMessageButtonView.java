/*
 * A RelativeLayout that inflates one text view and one button into itself and applies XML
 * attributes to them. Each constructor inflates the layout, injects the two child fields and then
 * calls init, in that order. init reads the two strings and two colours and needs the fields bound
 * first.
 */
package com.zennero.Zennero.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;

public class SingleMessageButtonView extends RelativeLayout {
    @InjectView(R.id.placeHolderViewText)
    TextView textView;
    @InjectView(R.id.placeHolderViewButton)
    Button button;

    /**
     * Defaults used when the colour attributes are absent.
     */
    private int textViewColor = Color.BLACK;
    private int buttonBackgroundColor = Color.WHITE;


    public SingleMessageButtonView(Context context) {
        super(context);
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater
                .inflate(R.layout.view_single_message_button, this, true);

        // Must run before init, which calls getTextView() and getButton() on the injected fields.
        ButterKnife.inject(this, this);

        init(null, 0);
    }

    public SingleMessageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater
                .inflate(R.layout.view_single_message_button, this, true);

        ButterKnife.inject(this, this);

        init(attrs, 0);
    }

    public SingleMessageButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater
                .inflate(R.layout.view_single_message_button, this, true);

        ButterKnife.inject(this, this);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SingleMessageButtonView, defStyle, 0);
        // Styleable indexes: 1 is the message text, 0 the button label, 3 the text colour and 2
        // the button background.
        String textViewString = a.getString(1);
        String buttonString = a.getString(0);

        textViewColor = a.getColor(3, textViewColor);
        buttonBackgroundColor = a.getColor(2, buttonBackgroundColor);

        a.recycle();

        // An absent string sets empty text rather than leaving the layout's text.
        if (textViewString != null) {
            getTextView().setText(textViewString);
        } else {
            getTextView().setText("");
        }

        getTextView().setTextColor(textViewColor);

        if (buttonString != null) {
            getButton().setText(buttonString);
        } else {
            getButton().setText("");
        }

        // Replaces the button's background with a flat colour.
        getButton().setBackgroundColor(buttonBackgroundColor);

    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

}
