/*
 * Implements a toggle button that marks whether a user will be followed, showing a ticked or a
 * plus icon. setTargetUserWillFollowStatus sets the initial state from a list of user ids. Each
 * click flips the state and icon and hands the user to AddRemoveListener, which decides whether to
 * add or remove that user.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.unit.User;

import java.util.List;

public class WillFollowButton extends FollowButton {

	public static final int STYLE_WILL_FOLLOW = 0;
	public static final int STYLE_WILL_NOT_FOLLOW = 1;
	private ImageView icon;
	private boolean willFollowStatus;
	private User user;
	private AddRemoveListener listener;

	public interface AddRemoveListener {
		public void addRemoveUser(User u);
	}

	public WillFollowButton(Context context) {
		super(context);
		init();
	}

	public WillFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WillFollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.view_rectfollow, this);
		icon = (ImageView) findViewById(R.id.followIcon);
		// New buttons start in the will-follow state until setTargetUserWillFollowStatus says
		// otherwise.
		setStyle(STYLE_WILL_FOLLOW);
		willFollowStatus = true;
		setOnClickListener(this);
	}

	@Override
	public void setStyle(int style) {
		// Any other style value leaves the icon unchanged.
		switch(style) {
		case STYLE_WILL_FOLLOW:
			icon.setImageResource(R.drawable.filled_circle_tick);
			break;
		case STYLE_WILL_NOT_FOLLOW:
			icon.setImageResource(R.drawable.hollow_circle_plus);
			break;
		}
	}
	
	public void setTargetUserWillFollowStatus(User user, List<Integer> willFollowList) {
		this.user = user;
		boolean found = false;
		for(int i = 0; i < willFollowList.size(); i++) {
			// Matches by comparing the user's id with each Integer's int value, and stops at the
			// first hit.
			if(user.getUserId() == willFollowList.get(i).intValue()){
				found = true;
				break;
			}	
		}
		if(found){
			willFollowStatus = true;
			setStyle(STYLE_WILL_FOLLOW);
		} else {
			willFollowStatus = false;
			setStyle(STYLE_WILL_NOT_FOLLOW);
		}
	}

	@Override
	public void onClick(View v) {
		if(willFollowStatus){
			willFollowStatus = false;
			setStyle(STYLE_WILL_NOT_FOLLOW);

		} else {
			willFollowStatus = true;
			setStyle(STYLE_WILL_FOLLOW);
		}
		// The same user is passed on every toggle, whichever way it went, so the listener must be
		// set before the first click.
		listener.addRemoveUser(user);
	}
	
	public void setAddRemoveListener(AddRemoveListener listener) {
		this.listener = listener;
	}

}
