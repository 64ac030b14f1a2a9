/*
 * Provides a horizontal bar of two selectable category tabs, each with a centred text label, where
 * only one tab at a time shows its active look. Clicking a tab finds its position in the shared
 * tabs list and passes it to setCurrentItem. setCurrentItem resets every tab to normal, activates
 * the chosen one and notifies the OnTabChangeListener. The two tab subclasses differ only in their
 * background drawables.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.ui.font.SBTextView;
import com.zennero.Zennero.util.CommonUtils;

import java.util.ArrayList;

public class SearchCategoryTabLayout extends LinearLayout {

	class RightCategoryTab extends CategoryTab {

		public RightCategoryTab(Context context, String title) {
			super(context, title);
		}

		@Override
		void normal() {
			// Normal state: this tab's normal background with white text.
			setBackgroundResource(R.drawable.category_tab_right_normal);
			tt.setTextColor(Color.WHITE);
		}

		@Override
		void active() {
			// Active state: the active background with #444444 text instead of white.
			setBackgroundResource(R.drawable.category_tab_right_active);
			tt.setTextColor(Color.parseColor("#444444"));
		}
	}

	class LeftCategoryTab extends CategoryTab {

		public LeftCategoryTab(Context context, String title) {
			super(context, title);
		}

		@Override
		void normal() {
			setBackgroundResource(R.drawable.category_tab_left_normal);
			tt.setTextColor(Color.WHITE);
		}

		@Override
		void active() {
			setBackgroundResource(R.drawable.category_tab_left_active);
			tt.setTextColor(Color.parseColor("#444444"));
		}
	}

	abstract class CategoryTab extends LinearLayout implements OnClickListener {
		protected String title;
		protected SBTextView tt;

		public CategoryTab(Context context, String title) {
			super(context);
			// The title must be assigned before init, because setText reads it; the AttributeSet
			// constructors never set it, so their label text is null.
			this.title = title;
			init();
		}

		public CategoryTab(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public CategoryTab(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		/**
		 * Creates tt and adds it as the only child; this has to run before normal or active, which
		 * both set tt's colour, and init keeps that order.
		 */
		void setText() {
			tt = new SBTextView(getContext());
			tt.setText(title);
			tt.setTextColor(Color.WHITE);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			tt.setGravity(Gravity.CENTER);
			tt.setLayoutParams(params);
			addView(tt);
		}

		private void init() {
			setText();
			normal();
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position in the outer tabs list is the index, so a tab that was never passed to
			// addTab gets -1.
			int index = tabs.indexOf(this);
			setCurrentItem(index);
		}

		abstract void normal();

		abstract void active();
	}

	int tabWidth = CommonUtils.DpToPx(getContext(), 150);
	private ArrayList<CategoryTab> tabs = new ArrayList<CategoryTab>();

	private int curIndex = 0;

	private OnTabChangeListener listener;

	public SearchCategoryTabLayout(Context context) {
		super(context);
		init();
	}

	public SearchCategoryTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchCategoryTabLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_search_category_tablayout, this);
		this.setOrientation(HORIZONTAL);

		// Both tabs share this one params object; with MATCH_PARENT and weight 1 each in a
		// horizontal layout, they split the width equally.
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		l.weight = 1;
		LeftCategoryTab leftTab = new LeftCategoryTab(getContext(), getResources().getString(R.string.explore_search_pager_user));
		leftTab.setLayoutParams(l);
		addTab(leftTab);

		RightCategoryTab rightTab = new RightCategoryTab(getContext(), getResources().getString(R.string.explore_search_pager_beat));
		rightTab.setLayoutParams(l);
		addTab(rightTab);

		// No listener can be set yet during construction, so this first selection notifies nobody.
		setCurrentItem(0);
	}

	public void addTab(CategoryTab tab) {
		tabs.add(tab);
		addView(tab);
	}

	/**
	 * If the index is outside the list, get throws after every tab has already been reset to
	 * normal, so no tab is active and no listener is called, while curIndex still holds the index.
	 */
	public void setCurrentItem(int index) {
		curIndex = index;
		try {
			for (CategoryTab tab : tabs) {
				tab.normal();
			}
			tabs.get(curIndex).active();

			if (listener != null)
				listener.onTabChange(index);
		} catch (Exception e) {

		}

	}

	public void setListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public interface OnTabChangeListener {
		public void onTabChange(int selectedTabIndex);
	}

}
