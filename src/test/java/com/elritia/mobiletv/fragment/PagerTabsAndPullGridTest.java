/*
 * Exercises TabPageIndicator with a ViewPager, and PullToRefreshGridView's refresh callback, under
 * Robolectric. The first test builds a three-page pager whose titles label the indicator's tabs.
 * It taps the last tab and expects the pager to move there, the listener set on the indicator to
 * hear that one selection, and the selected state to follow. The second test sends synthetic drags
 * to a four-item grid and counts onRefresh calls. A short drag is ignored and a long one refreshes
 * once. Another refresh needs onRefreshComplete first.
 */
package com.elritia.mobiletv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two UI stand-ins as the live tab (group tabs) and the movie/teleplay grids use them. */
@RunWith(RobolectricTestRunner.class)
public class PagerTabsAndPullGridTest
{
    @Test
    public void tappedTabMovesPagerAndReachesPageListener()
    {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	// Read both by getPageTitle, for the tab labels, and by instantiateItem, for the page text.
	final String[] titles = { "Mine", "News", "Sports" };
	ViewPager pager = new ViewPager(activity);
	pager.setAdapter(new PagerAdapter() {
	    @Override
	    public int getCount() { return titles.length; }
	    @Override
	    public CharSequence getPageTitle(int position) { return titles[position]; }
	    // Each page is its own view, so the view returned by instantiateItem is its key object.
	    @Override
	    public boolean isViewFromObject(View view, Object object) { return view == object; }
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(container.getContext());
		page.setText(titles[position]);
		container.addView(page);
		return page;
	    }
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	    }
	});
	TabPageIndicator indicator = new TabPageIndicator(activity, null);
	LinearLayout root = new LinearLayout(activity);
	root.setOrientation(LinearLayout.VERTICAL);
	root.addView(indicator);
	// A height of 0 with weight 1 makes the pager fill whatever the indicator leaves.
	root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	activity.setContentView(root);
	// The adapter is set first, and the tabs checked below carry its titles.
	indicator.setViewPager(pager);
	indicator.setCurrentItem(0);
	final List<Integer> selected = new ArrayList<Integer>();
	// The listener goes to the indicator, not the pager, and the tap must still reach it.
	indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	    @Override
	    public void onPageSelected(int position) { selected.add(position); }
	});
	shadowOf(Looper.getMainLooper()).idle();

	// The indicator's first child holds one view per tab.
	ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
	assertEquals(3, tabs.getChildCount());
	assertEquals("Sports", ((TextView) tabs.getChildAt(2)).getText().toString());
	assertTrue(tabs.getChildAt(0).isSelected());

	tabs.getChildAt(2).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(2, pager.getCurrentItem());
	// Only one selection is recorded, of position 2. The initial setCurrentItem(0) ran before the
	// listener was set.
	assertEquals(Arrays.asList(2), selected);
	assertTrue(tabs.getChildAt(2).isSelected());
	assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void pullFromTopCallsRefreshOnceUntilComplete()
    {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	PullToRefreshGridView pullGrid = new PullToRefreshGridView(activity, null);
	pullGrid.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
		android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")));
	activity.setContentView(pullGrid);
	// Idled after setContentView, so the grid is laid out before the first drag.
	shadowOf(Looper.getMainLooper()).idle();
	// A one-element array lets the anonymous listener increment it.
	final int[] refreshes = { 0 };
	pullGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	    @Override
	    public void onRefresh() { refreshes[0]++; }
	    @Override
	    public void onLoading() { }
	});

	drag(pullGrid, 20);
	assertEquals("a short drag is no pull", 0, refreshes[0]);
	drag(pullGrid, 400);
	assertEquals(1, refreshes[0]);
	drag(pullGrid, 400);
	assertEquals("no second refresh while one runs", 1, refreshes[0]);
	// Ends the running refresh, so the next long drag is counted again.
	pullGrid.onRefreshComplete();
	drag(pullGrid, 400);
	assertEquals(2, refreshes[0]);
    }

    /** A finger going down the view by the distance, in steps, then lifted. */
    private static void drag(View view, float distance)
    {
	// All events share the down time, and the four moves come 10 ms apart, each adding a quarter
	// of the distance. For 400 the finger passes y = 110, 210, 310 and 410, then lifts at 410.
	long down = SystemClock.uptimeMillis();
	float x = 10, y = 10;
	view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
	for (int step = 1; step <= 4; step++) {
	    view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
		    x, y + distance * step / 4, 0));
	}
	view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y + distance, 0));
    }
}
