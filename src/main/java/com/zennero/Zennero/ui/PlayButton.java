/*
 * A square image button that switches between a play icon and a pause icon, tracked by the public
 * state field (0 shows play, 1 shows pause). A click first runs a spring animation that scales the
 * view from half size back to full size. It then flips the state and reports onPlay or onPause to
 * the registered callback. toggle, togglePlay and togglePause change only the icon and state and
 * never call the callback, so code can match the button to playback started elsewhere. Touches
 * also claim the gesture from the parent view.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zennero.Zennero.R;

public class PlayButton extends SquareImageView implements View.OnClickListener{

    /**
     * Receives play and pause notifications from onClick. It may stay null, and then clicks only
     * change the icon.
     */
    private OnPlayButtonAction callback;
    /**
     * 0 means idle with the play icon shown, and 1 means playing with the pause icon shown. Every
     * method here writes only these two values.
     */
    public int state;

    public PlayButton(Context context) {
        super(context);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All constructors run this. It starts the button in state 0 and registers the view as its own
     * click listener, so setting another OnClickListener replaces the play/pause handling.
     */
    private void init(){
        state = 0;
        setImageResource(R.drawable.beat_card_play_button);
        this.setOnClickListener(this);
    }



    /**
     * Flips between the two states without notifying the callback. For example, state 1 becomes 0
     * and the play icon returns.
     */
    public void toggle(){
        if(state==0){
            state = 1;
            this.setImageResource(R.drawable.beat_card_pause_button);
        }else{
            state = 0;
            this.setImageResource(R.drawable.beat_card_play_button);
        }
    }

    public void togglePlay(){
        state = 1;
        this.setImageResource(R.drawable.beat_card_pause_button);
    }

    public void togglePause(){
        state = 0;
        this.setImageResource(R.drawable.beat_card_play_button);
    }

    @Override
    public void onClick(View v) {
        onPress();
        // The check reads the state before the flip. A click while at 0 reports onPlay, and a
        // click while at 1 reports onPause.
        if(state==0){
            state = 1;
            this.setImageResource(R.drawable.beat_card_pause_button);
            if(callback!=null){
                callback.onPlay();
            }
        }else{
            state = 0;
            this.setImageResource(R.drawable.beat_card_play_button);
            if(callback!=null){
                callback.onPause();
            }
        }
    }

    /**
     * Snaps the view to half scale, then a spring with tension 130 and friction 8 drives both
     * scale axes back toward 1. A new SpringSystem is created on each press.
     */
    private void onPress(){
        this.setScaleX(0.5f);
        this.setScaleY(0.5f);

        SpringSystem ss = SpringSystem.create();
        Spring scaleSpring = ss.createSpring();
        scaleSpring.setSpringConfig(new SpringConfig(130, 8));
        // The starting value matches the scale set just above, so the first update does not jump.
        scaleSpring.setCurrentValue(0.5);

        scaleSpring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                double val = spring.getCurrentValue();
                float scale = (float) val;
                PlayButton.this.setScaleX(scale);
                PlayButton.this.setScaleY(scale);
            }
        });

        // Setting the end value starts the motion. Each update copies the spring's current value
        // to both scale axes.
        scaleSpring.setEndValue(1);
    }

    public void setOnPlayButtonAction(OnPlayButtonAction callback){
        this.callback = callback;
    }

    public interface OnPlayButtonAction {
        public void onPlay();
        public void onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent not to intercept this gesture, so a scrolling container does not take
        // over the press before the click fires.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
