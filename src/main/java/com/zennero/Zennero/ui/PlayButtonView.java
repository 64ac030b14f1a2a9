/*
 * An abstract image button that shows a playlist play or pause icon and passes each click to the
 * subclass's onClick(view, state) along with the current state. Callers switch the icon with
 * setToPlay or setToPause. A click does not change the state itself, so the subclass or its owner
 * decides what follows. Construction also records the play icon's pixel size for getBoundX and
 * getBoundY.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.util.CommonUtils;

abstract public class PlayButtonView extends ImageView implements View.OnClickListener{

    /**
     * Pixel width and height of the decoded play icon, read once in init.
     */
    private int boundx, boundy;

	public final static int drawable_play = R.drawable.btn_playlist_play_normal;
    public final static int drawable_pause = R.drawable.btn_playlist_pause_normal;
	/**
	 * This field is static, so every construction rewrites it with 25dp converted to pixels for
	 * that context.
	 */
	public static int SIZE_SMALL;

	public final static int STATE_PLAY = 0;
	public final static int STATE_PAUSE = 1;
	
	private int state = 0;
	
	public abstract void onClick(PlayButtonView view, int state);
	
	public PlayButtonView(Context context) {
		super(context);
		init(context);
	}
	
	public PlayButtonView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}
	
	public PlayButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		// Every instance starts in STATE_PLAY with the play icon.
		setToPlay();
		
        // The bitmap is decoded only to measure it. Recycling it right after frees its pixel
        // memory.
        Bitmap bitmap_play = BitmapFactory.decodeResource(getResources(), R.drawable.btn_playlist_play_normal);
        boundx = bitmap_play.getWidth();
        boundy = bitmap_play.getHeight();
        bitmap_play.recycle();

		SIZE_SMALL = CommonUtils.DpToPx(context, 25);
		setOnClickListener(this);
	}
	
	/**
	 * Makes the view square at the given pixel size. It needs layout params to exist already, for
	 * example after the view has been added to a parent.
	 */
	public void setSize(int width){
		getLayoutParams().width = width;
		getLayoutParams().height = width;
	}
	
	public void setToPlay(){
		setImageResource(drawable_play);
		state = STATE_PLAY;
	}
	
	public void setToPause(){
		setImageResource(drawable_pause);
		state = STATE_PAUSE;
	}

	@Override
	public void onClick(View v) {
		// Forwards the current state, not the next one.
		onClick(this, state);
	}

	public int getState() {
		return state;
	}

	public boolean onTouch(MotionEvent event, float x, float y) {
		 return false;
	}

    public int getBoundX(){
        return boundx;
    }

    public int getBoundY(){
        return boundy;
    }
}
