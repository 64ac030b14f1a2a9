/*
 * Builds a search box from an inflated layout that holds a hint label, a text input and a control
 * icon, and draws a rounded white background behind them. While inactive, the input is disabled
 * and hidden, and a click on the view itself is reported to the action listener as
 * onInActiveClick. setActive(true) shows and enables the input and drops that click handler. Every
 * edit runs through afterTextChanged, which swaps the hint and the search or cancel icon and
 * passes the current text to the text-change listener. An editor action in the input hands the
 * typed text to onEnterPressed.
 */
package com.zennero.android.uikit.app.input;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.android.uikit.app.R;
import com.zennero.android.uikit.app.Utils;
import com.zennero.android.uikit.app.common.RoundedDrawable;

public class UISearchView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private RoundedDrawable bg;
    private TextView label;
    private EditText input;
    private ImageView control;
    private int width,height;
    private int padding;
    private boolean active;
    private String hint;
    private OnActionListener listener;
    private OnTextChangeListener onTextChangeListener;

    public UISearchView(Context context) {
        super(context);
        init();
    }

    public UISearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UISearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.view_uisearch, this);

        // A RelativeLayout skips onDraw by default; clearing this flag lets onDraw paint the
        // rounded background behind the children.
        setWillNotDraw(false);
        bg = new RoundedDrawable();
        label = (TextView) findViewById(R.id.label);
        input = (EditText) findViewById(R.id.input);
        control = (ImageView) findViewById(R.id.control);

        // At 0 dp the padding is zero, so the background covers the whole measured area.
        padding = Utils.dp(getContext(), 0);

        setOnClickListener(this);
        // Starts inactive, with the input hidden and this view registered as its own click
        // listener.
        setActive(false);

        // Registering this view as the watcher routes every edit of the input through
        // afterTextChanged below.
        input.addTextChangedListener(this);

        input.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The listener gets the input's full current text, and the action is consumed by
                // returning true whether or not a listener is set.
                if(listener != null){
                    listener.onEnterPressed(input.getText().toString());
                }
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the measured size so that onDraw can size the background to it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(padding, padding);
        // Width and height come from the last onMeasure; with zero padding the background covers
        // the full measured size, for example 200 by 48.
        bg.setBounds(padding, padding, width - padding, height - padding);
        bg.draw(canvas);
        canvas.restore();
    }

    /**
     * Deactivating uses GONE, so the hidden input takes no layout space, and it re-arms the view's
     * own click listener; activating removes that listener so that clicks reach the input instead.
     */
    public void setActive(boolean active){
        if(active){
            input.setEnabled(true);
            input.setVisibility(View.VISIBLE);
            setOnClickListener(null);
        }else {
            input.setEnabled(false);
            input.setVisibility(View.GONE);
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports only when a listener is set and the active field is false.
        if(this.listener != null){
            if(!this.active){
                this.listener.onInActiveClick();
                Log.i("UISEARCHVIEW", "onInActiveClick");
            }
        }
    }

    public void setOnActionListener(OnActionListener listener){
        this.listener = listener;
    }

    public void setHint(String hint){
        // The label shows this hint only while the input is empty, because afterTextChanged hides
        // it once text is present.
        this.hint = hint;
        this.label.setText(hint);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text restores the hint and the search icon and removes the icon's click handler;
        // any other text hides the hint and turns the icon into a cancel button. Typing "a" and
        // then deleting it reports "a" and then "".
        if(editable.toString().isEmpty()){
            label.setVisibility(VISIBLE);
            control.setImageResource(R.drawable.ic_action_search);
            control.setOnClickListener(null);
            if(onTextChangeListener != null){
                onTextChangeListener.onTextChange("");
            }
        }else {
            label.setVisibility(GONE);
            control.setImageResource(R.drawable.ic_action_cancel);
            control.setOnClickListener(controlOnCancel);
            if(onTextChangeListener != null){
                onTextChangeListener.onTextChange(editable.toString());
            }
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener){
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Clearing the input fires afterTextChanged again with empty text, which restores the hint and
     * the search icon and reports "" to the text listener.
     */
    View.OnClickListener controlOnCancel = new OnClickListener() {
        @Override
        public void onClick(View view) {
            input.setText("");
        }
    };

    public static interface OnTextChangeListener {
        public void onTextChange(String text);
    }

    /**
     * onEnterPressed receives the input's text on an editor action; onInActiveClick fires on a
     * click on the view itself.
     */
    public static interface OnActionListener {
        public void onEnterPressed(String text);
        public void onInActiveClick();
    }
}
