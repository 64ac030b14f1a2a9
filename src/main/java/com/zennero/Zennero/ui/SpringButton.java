/*
 * Implements an image button that shrinks while pressed and springs back to full size on release,
 * driven by a Rebound spring. Touch events set the spring's end value, and each spring update is
 * posted to the view to set its X and Y scale. A click listener set through setOnClickListener is
 * also stored, so that onUp can call it directly.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class SpringButton extends ImageView {
	private SpringSystem ss;
	protected Spring scaleSpring;
	private View.OnClickListener onclickListener;
	
	public SpringButton(Context context) {
		super(context);
		init();
	}

	public SpringButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpringButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		ss = SpringSystem.create();
		scaleSpring = ss.createSpring();
		scaleSpring.setSpringConfig(getSpringConfig());
		// A value of 1 means full size, the resting scale.
		scaleSpring.setCurrentValue(1);
		scaleSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				final double val = spring.getCurrentValue();
				final float scale = (float) val;
				// post applies the scale on the view's message queue, not inside the spring
				// callback.
				post(new Runnable(){

					@Override
					public void run() {
						setScaleX(scale);
						setScaleY(scale);	
					}
					
				});
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result;
		// Returning true on down, without passing it to super, makes the view keep receiving the
		// move, up and cancel events of the gesture.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			onDown();
			result = true;
		} else {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				onUp();	
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				scaleSpring.setEndValue(1);
			}
			result = super.onTouchEvent(e);
		}
		return result;
	}
	
	protected void onDown() {
		// getLowScale gives 0.7, so a press drives the button toward 70% of its size.
		scaleSpring.setEndValue(getLowScale());
	}
	
	protected void onUp() {
		scaleSpring.setEndValue(1);
		if(onclickListener != null){
			onclickListener.onClick(SpringButton.this);
		}
	}
	
	protected SpringConfig getSpringConfig() {
		// Rebound's SpringConfig takes tension and friction, here 130 and 8.
		return new SpringConfig(130,8);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		onclickListener = l;
	}
	
	public float getLowScale() {return .7f;}
}
