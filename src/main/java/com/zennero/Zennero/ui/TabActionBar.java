/*
 * Implements a bottom tab bar with four selectable tabs (home, discover, activity, profile) and a
 * separate share button, all taken from an inflated layout. Each selectable tab's Integer tag
 * equals its position in tabs, so a click passes the tag straight to setCurrentItem. setTab
 * deactivates every tab, activates the chosen one, and then tells the listener either that the
 * page changed or, if the same tab was chosen again, that the page should scroll to top. The
 * activity tab can switch its drawable pair to show a new-activity indicator.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.util.CommonUtils;

import java.util.ArrayList;

public class TabActionBar extends RelativeLayout {

	public interface OnTabChangeListener {
		public void onTabChange(int page);
		public void pageShouldScrollToTop(int page);
	}
	
	private int height;
	private int width;
	
	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	private Tab tabDiscover;
	private Tab tabActivity;
	private Tab tabHome;
	private Tab tabProfile;
	private Tab tabShare;
	
	private Drawable drawable_discover;
	private Drawable drawable_discover_activate;
	private Drawable drawable_home;
	private Drawable drawable_home_activate;
	private Drawable drawable_profile;
	private Drawable drawable_profile_activate;
	private Drawable drawable_activity;
	private Drawable drawable_activity_activate;
	private Drawable drawable_activity_new_activity;
	
	private int lastIndex = 0;
	private OnTabChangeListener listener;

	private android.view.View.OnClickListener onTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in init, and it doubles as the index into tabs.
			setCurrentItem((Integer) v.getTag());
		}
	};
	
	public TabActionBar(Context context) {
		super(context);
		init();
	}

	public TabActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_tabactionbar,this);
        height = CommonUtils.DpToPx(getContext(), 48);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        
        drawable_discover = getContext().getResources().getDrawable(R.drawable.tab_bar_discover);
        drawable_discover_activate  = getContext().getResources().getDrawable(R.drawable.tab_bar_discover_activate);
        drawable_home = getContext().getResources().getDrawable(R.drawable.tab_bar_home);
        drawable_home_activate = getContext().getResources().getDrawable(R.drawable.tab_bar_home_activate);
        drawable_profile = getContext().getResources().getDrawable(R.drawable.tab_bar_profile);
        drawable_profile_activate =  getContext().getResources().getDrawable(R.drawable.tab_bar_profile_activate);
        drawable_activity = getContext().getResources().getDrawable(R.drawable.tab_bar_activity);
        drawable_activity_activate =  getContext().getResources().getDrawable(R.drawable.tab_bar_activity_activate);
        drawable_activity_new_activity =  getContext().getResources().getDrawable(R.drawable.tab_bar_activity_new_activity);
        
        tabDiscover  = (Tab) findViewById(R.id.tabDiscover);
        tabDiscover.setStatePair(R.drawable.tab_bar_discover, R.drawable.tab_bar_discover_activate);
        // Tags must match the order of the adds to tabs below: home 0, discover 1, activity 2,
        // profile 3.
        tabDiscover.setTag(Integer.valueOf(1));
              
        tabHome = (Tab) findViewById(R.id.tabHome);
        tabHome.setStatePair(R.drawable.tab_bar_home, R.drawable.tab_bar_home_activate);
        tabHome.setTag(Integer.valueOf(0));
              
        tabProfile = (Tab) findViewById(R.id.tabProfile);
        tabProfile.setStatePair(R.drawable.tab_bar_profile, R.drawable.tab_bar_profile_activate);
        tabProfile.setTag(Integer.valueOf(3));

        tabActivity = (Tab) findViewById(R.id.tabActivity);
        tabActivity.setStatePair(R.drawable.tab_bar_activity, R.drawable.tab_bar_activity_activate);
        tabActivity.setTag(Integer.valueOf(2));
        
        // The order of these adds fixes each tab's index for setCurrentItem and syncSelectedTab.
        tabs.add(tabHome);
        tabs.add(tabDiscover);
        tabs.add(tabActivity);
        tabs.add(tabProfile);
        
        for(Tab t : tabs) {
        	t.setOnClickListener(onTabClick);
        }
        // The share tab is left out of tabs, so it is never reset or activated and gets its click
        // handler only from setOnShareButtonClickListener.
        tabShare = (Tab) findViewById(R.id.tabShare);
	}
	
	public void setOnShareButtonClickListener(OnClickListener onClickListener) {
		tabShare.setOnClickListener(onClickListener);
	}

	public void setCurrentItem(int index) {
		// An index above 3 is logged and ignored, so the selection and lastIndex stay unchanged.
		if(index > 3)
			Slog.e(getClass(), "Index out of bound, max is 2, input", index);
		else 
			setTab(index);
	}
	
	
	/**
	 * Example: with lastIndex 0, tapping discover gives onTabChange(1); tapping it again gives
	 * pageShouldScrollToTop(1). Since lastIndex starts at 0, a first tap on home asks for a scroll
	 * to top.
	 */
	private void setTab(int index) {
		reset();
		syncSelectedTab(index);
		if(index != lastIndex) {
			if(listener != null) listener.onTabChange(index);
		} else {
			/*If the new selected index is the same as the current screen, check scroll to top*/
			if(listener != null)  listener.pageShouldScrollToTop(index);
		}
		lastIndex = index;
	}
	
	private void reset() {
		/*Reset all tab image to deactive (Not selected)*/
		for(Tab tab : tabs) {
			tab.normal();
		}
	}
	
	public void onActivityStatusChange(boolean hasNotification){
        if(hasNotification){
            // With a notification, both states use the new-activity drawable, so the indicator
            // shows whether or not the tab is selected.
            tabActivity.setStatePair(R.drawable.tab_bar_activity_new_activity,R.drawable.tab_bar_activity_new_activity);
            tabActivity.invalidate();
            tabActivity.normal();
        }else{
            tabActivity.setStatePair(R.drawable.tab_bar_activity, R.drawable.tab_bar_activity_activate);
            tabActivity.invalidate();
            tabActivity.normal();         
        }
        // After resetting the activity tab to normal, this re-activates the current tab, so the
        // activity tab keeps its active look when it is the selected one.
        syncSelectedTab(lastIndex);
    }
	
	
	private void syncSelectedTab(int selectedIndex) {
		tabs.get(selectedIndex).activate();
	}
	

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}
	
	public void setHaveNewNotication(){
		tabActivity.setImageDrawable(drawable_activity_new_activity);
	}
}
