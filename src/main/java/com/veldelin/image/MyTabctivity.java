/*
 * Abstract tab screen in which each entry of getMyTabList becomes one TabHost tab, with a custom
 * icon-and-text indicator and the given activity as content. Tabs are tagged "1", "2", … in list
 * order. tabViewMap maps each tag to its indicator, so the tab-change listener can reset the
 * previous indicator and, through mHandler, highlight the new one. Tapping the tab that is already
 * current sends a refresh broadcast for tab 1 or 2 instead of switching. Subclasses choose the
 * layout and an optional selected background through the constructors.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MyTabctivity extends TabActivity implements
		OnClickListener {

	private static String TAG_NAME = MyTabctivity.class.getSimpleName();
	private static final int PAGE_SWITCH_DELAY = 0;

	/**
	 * Icon resource, label and content activity for one tab; initTabHost reads these fields.
	 */
	public class MyTabSpec {
		private int icon;
		private String text;
		private Class<? extends Activity> activity;

		public MyTabSpec(int icon, String text,
				Class<? extends Activity> activity) {
			this.icon = icon;
			this.text = text;
			this.activity = activity;
		}
	}

	/**
	 * Indicator view that inflates R.layout.tabview and wraps it; the label starts in the outer
	 * textColor.
	 */
	class TabView extends LinearLayout {
		private ImageView icon;
		private TextView textView;
		private TextView textHint;

		public TabView(Context c, int iconResId, String text) {
			super(c);

			LayoutInflater inflater = LayoutInflater.from(c);
			View v = inflater.inflate(R.layout.tabview, null);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.CENTER);
			icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageResource(iconResId);

			textView = (TextView) v.findViewById(R.id.tabname);
			textView.setText(text);
			textView.setTextColor(textColor);
			textView.setGravity(Gravity.CENTER);

			textHint = (TextView) v.findViewById(R.id.tabhint);

			this.addView(v);
		}

		public void showCountHint(boolean show) {
			textHint.setVisibility(show ? TextView.VISIBLE : TextView.INVISIBLE);
		}

		/**
		 * A positive count sets the text without changing visibility, so showCountHint decides
		 * whether it is seen. Zero or a negative count clears the text and hides the badge with
		 * GONE. For example, 3 shows "3" and 0 hides it.
		 */
		public void setCountHint(int count) {
			if (count > 0) {
				textHint.setText(String.valueOf(count));
			} else {
				textHint.setText("");
				textHint.setVisibility(View.GONE);
			}
		}
	}

	protected List<MyTabSpec> myTabList;

	private TabHost tabHost;
	private int tabLayout;

	private int selectDrawable;
	private Drawable selectBackground;

	/**
	 * Unselected and selected label colours; the tab listener and mHandler swap between them.
	 */
	private int textColor = Color.GRAY;
	private int selectTextColor = Color.WHITE;
	protected Map<String, TabView> tabViewMap = new HashMap<String, TabView>();
	private String tabViewTagPrev = null;
	private int mStatusBarHeight = 0;
	/**
	 * This is the 1-based index of the shown tab, matching the tags, and it starts at 1 because
	 * TabHost shows the first added tab.
	 */
	private int mCurrentTab = 1;

	private static final int MSG_UPDATE_CURRENT_TAB = 1000;

	/**
	 * Applies the selected background, if any, and the selected colour to the TabView carried in
	 * msg.obj. Posting this lets the listener reset the old tab first.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CURRENT_TAB:
				TabView tv = (TabView) msg.obj;
				if (tv != null) {
					if (selectBackground != null) {
						tv.setBackgroundDrawable(selectBackground);
					}
					tv.textView.setTextColor(selectTextColor);
				}
				break;
			}
		};
	};

	/**
	 * TabActivity is created by the system, so a subclass needs a no-argument constructor that
	 * calls one of these with its layout id; a selectDrawable of 0 means no selected background.
	 */
	public MyTabctivity(int tabLayout) {
		this.tabLayout = tabLayout;
		this.selectDrawable = 0;
	}

	public MyTabctivity(int tabLayout, int selectDrawable) {
		this.tabLayout = tabLayout;
		this.selectDrawable = selectDrawable;
	}

	public abstract List<MyTabSpec> getMyTabList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(tabLayout);
		tabHost = getTabHost();
		tabHost.setBackgroundColor(Color.WHITE);
		tabHost.getTabWidget().setBackgroundResource(R.drawable.menu_bg);
		initTabHost();
		// The status bar height is estimated as 25dp rounded up; for example, density 1.5 gives
		// ceil(37.5) = 38 pixels.
		mStatusBarHeight = (int) Math.ceil(25
				* getResources().getDisplayMetrics().density);
	}

	private void initTabHost() {
		// Resource ids are positive, so 0 leaves selectBackground null, and selection then only
		// changes the text colour.
		if (selectDrawable > 0) {
			this.selectBackground = this.getResources().getDrawable(
					this.selectDrawable);
		}
		int index = 0;
		String defaultTag = null;
		TabView defaultTabView = null;
		myTabList = getMyTabList();
		for (MyTabSpec myTab : myTabList) {

			index++; // 1,2,3
			// Tags are decimal 1-based positions that onClick and onTabChanged parse back with
			// Integer.valueOf, so they must stay numeric.
			String tag = Integer.toString(index);

			TabView view = new TabView(MyTabctivity.this, myTab.icon,
					myTab.text);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
					.setIndicator(view)
					.setContent(new Intent(MyTabctivity.this, myTab.activity));
			tabViewMap.put(tag, view);
			tabHost.addTab(tabSpec);
			// The first tab added becomes current before the listener exists, so it is styled
			// directly after the loop and recorded as the previous tab.
			if (defaultTag == null) {
				defaultTag = tag;
				defaultTabView = view;
			}
			view.setTag(tag);
			view.setOnClickListener(this);
		}
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				TabView tv = tabViewMap.get(tabId);

				// The previous tab's text colour and background are reset.
				mCurrentTab = Integer.valueOf(tabId);
				if (tabViewTagPrev != null) {
					TabView tvPrev = tabViewMap.get(tabViewTagPrev);
					if (tvPrev != null) {
						tvPrev.textView.setTextColor(textColor);
						tvPrev.setBackgroundDrawable(null);
					}
				}
				// Dropping pending highlight messages means rapid switches highlight only the last
				// tab, while the previous tab is reset at once.
				mHandler.removeMessages(MSG_UPDATE_CURRENT_TAB);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(
						MSG_UPDATE_CURRENT_TAB, tv), PAGE_SWITCH_DELAY);

				tabViewTagPrev = tabId;
			}
		});
		if (defaultTag != null) {
			if (selectBackground != null) {
				defaultTabView.setBackgroundDrawable(selectBackground);
			}
			defaultTabView.textView.setTextColor(selectTextColor);
			tabViewTagPrev = defaultTag;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		int index = Integer.valueOf(tag);
		// Tabs 1 and 2 each broadcast their own refresh; re-tapping any other current tab does
		// nothing.
		if (index == mCurrentTab) { //Enter same tab
			switch (mCurrentTab) {
			case 1:
				sendBroadcast(new Intent("com.veldelin.image.refresh_latest"));
				break;
			
			case 2:
				sendBroadcast(new Intent("com.veldelin.image.refresh_hot"));
				break;
			}
		} else {
			// TabHost counts from 0, so tag "3" selects index 2.
			tabHost.setCurrentTab(index - 1);
		}
	}

	private void doTabSwitchAnimation(TabView currentTab, TabView destTab, long time) {
		if (currentTab == null || destTab == null) {
			return;
		}
		
		if(tabIndicator == null){
			tabIndicator = new View(getApplicationContext());
			tabHost.addView(tabIndicator);
		}
		Rect rectFrom = new Rect();
		Rect rectTo = new Rect();
		currentTab.getGlobalVisibleRect(rectFrom);
		destTab.getGlobalVisibleRect(rectTo);
		
		// Global rects include the status bar, so its estimated height is subtracted to place the
		// indicator over the source tab.
		tabIndicator.layout(rectFrom.left, rectFrom.top - mStatusBarHeight, 
				rectFrom.right, rectFrom.bottom - mStatusBarHeight);
		tabIndicator.setVisibility(View.VISIBLE);
		
		// The slide is horizontal only; for example, going from left 0 to left 160 moves 160
		// pixels over the given time.
		int deltaX = rectTo.left - rectFrom.left;
		TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, 0);
		anim.setRepeatCount(0);
		anim.setDuration(time);
		tabIndicator.startAnimation(anim);
		tabIndicator.setVisibility(View.GONE);
	}
	
	View tabIndicator;
}
