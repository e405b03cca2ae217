/*
 * Runs the app from its launcher intent against a local BackendServer serving DATA and checks the
 * five pages of the main screen. The server starts once for the class, and every test calls launch
 * to follow the splash to BottomNavigationActivity. Results appear on background work posted to
 * the main looper, so assertions poll a Callable through waitFor: listed, pageShows and shows
 * build these. After each test the store singleton is cleared so the next launch opens a fresh
 * database.
 */
package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.click;
import static com.elritia.mobiletv.activity.AppDriver.launch;
import static com.elritia.mobiletv.activity.AppDriver.texts;
import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.MenuItem;
import com.elritia.mobiletv.server.BackendServer;
import com.elritia.mobiletv.widget.ParentViewPager;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the main screen's five pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /**
     * Single-quoted JSON with page_size 2, two groups and three channels. With page_size 2, the
     * movie grid is expected to show River Town and Town Hall first, then a third item after the
     * end-of-list load. Region 4 has no videos.
     */
    static final String DATA = "{'updated':'t1','page_size':2,"
	+ "'config':{'girlshow':'1','ads':'0'},"
	+ "'groups':[{'id':'1','name':'央视'},{'id':'2','name':'卫视'}],"
	+ "'link_sources':[{'id':'4','name':'高清'}],"
	+ "'channels':["
	+ "{'id':'7','name':'新闻台','groups':['1'],'hot':1,'count':5,"
	+ " 'links':[{'id':'70','quality':2,'stream_type':1,'source':'4','url':'/live/7.m3u8'}]},"
	+ "{'id':'8','name':'体育台','groups':['1'],'count':9},"
	+ "{'id':'9','name':'音乐台','groups':['2']}],"
	+ "'sources':[{'id':1,'name':'S1','sequence':1,'state':1}],"
	+ "'videos':["
	+ "{'id':'31','cate':3,'region':1,'name':'River Town','score':7.0,'views':30},"
	+ "{'id':'32','cate':3,'region':2,'name':'Town Hall','score':9.0,'views':20},"
	+ "{'id':'33','cate':3,'region':1,'name':'Lake','score':8.0,'views':10},"
	+ "{'id':'34','cate':2,'region':1,'name':'Series','score':6.0,'views':40}]}";

    /**
     * Shared by every test in the class; started before the first and stopped after the last.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
	// DEFAULT_PORT is the port the app calls, so the app reaches this server without any setup.
	server = new BackendServer(BackendServer.DEFAULT_PORT, DATA);
    }

    @After
    public void endProcess() throws Exception
    {
	// The store keeps its database in a static across tests, so it is dropped here.
	AppDriver.endProcess();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
	server.stop();
    }

    /**
     * True only once an adapter is set and its count is exactly count; a null adapter means not
     * loaded yet.
     */
    static Callable<Boolean> listed(final AbsListView list, final int count)
    {
	return new Callable<Boolean>() {
	    public Boolean call()
	    {
		return list.getAdapter() != null && list.getAdapter().getCount() == count;
	    }
	};
    }

    /** Taps the group's tab (again, while the pages are rebuilt) until its page lists the channels. */
    static Callable<Boolean> pageShows(final Activity main, final String group, final String... channels)
    {
	// Compares the pager's current item with the group's position among the indicator texts. For
	// example, with [我的频道, 央视, 卫视], 央视 sits at 1. A missing group gives -1, which never matches,
	// so the tab is clicked on every poll.
	final Callable<Boolean> shown = shows(main, R.id.channel_list, channels);
	return new Callable<Boolean>() {
	    public Boolean call() throws Exception
	    {
		View indicator = main.findViewById(R.id.view_pager_Indicator);
		if (((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem() != texts(indicator).indexOf(group))
		{
		    click(indicator, group);
		}
		return shown.call();
	    }
	};
    }

    /** One of the lists under that id (one a page) shows exactly these names, in order. */
    static Callable<Boolean> shows(final Activity activity, final int id, final String... names)
    {
	return new Callable<Boolean>() {
	    public Boolean call()
	    {
		for (View list : AppDriver.all(activity.getWindow().getDecorView(), id))
		{
		    List<String> rows = texts(list);
		    // retainAll keeps rows named in names, in layout order and with duplicates, so other
		    // texts are ignored. A name shown twice or out of order makes the equality fail.
		    rows.retainAll(Arrays.asList(names));
		    if (rows.equals(Arrays.asList(names)))
		    {
			return true;
		    }
		}
		return false;
	    }
	};
    }

    /** Shows the page of the bottom tab and returns the main screen. */
    static BottomNavigationActivity showTab(BottomNavigationActivity main, int tab) throws Exception
    {
	// The tab index runs 0 to 4 in bottom-bar order; 3 is tab_teleplay.
	int[] tabs = { R.id.tab_television, R.id.tab_hotplay, R.id.tab_movie, R.id.tab_teleplay, R.id.tab_more };
	main.findViewById(tabs[tab]).performClick();
	// The condition is never true, so this only runs the main looper for about 300 ms so the page
	// can switch.
	waitFor(new Callable<Boolean>() {
	    public Boolean call()
	    {
		return false;
	    }
	}, 300);
	return main;
    }

    @Test
    public void launchListsTheServersGroupsAndAGroupsChannels() throws Exception
    {
	final BottomNavigationActivity main = launch();
	final View indicator = main.findViewById(R.id.view_pager_Indicator);
	// 卫视 appears only once the server's groups have been loaded.
	assertTrue(waitFor(new Callable<Boolean>() {
	    public Boolean call()
	    {
		return texts(indicator).contains("卫视");
	    }
	}, 10000));
	// The local 我的频道 tab comes before the server's groups.
	assertEquals("我的频道", texts(indicator).get(0));
	// 音乐台 belongs to group 2, so the 央视 page lists only 新闻台 and 体育台, in that order.
	assertTrue(waitFor(pageShows(main, "央视", "新闻台", "体育台"), 10000));
    }

    @Test
    public void splashStoresTheServersConfig() throws Exception
    {
	launch();
	GloabApplication app = (GloabApplication) RuntimeEnvironment.getApplication();
	// The config's girlshow '1' is expected as show_girl true, and ads '0' as isDisplayAD false.
	assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_girl", false));
	assertFalse(app.isDisplayAD());
    }

    @Test
    public void tappingABottomTabShowsItsPage() throws Exception
    {
	BottomNavigationActivity main = showTab(launch(), 3);
	assertEquals(3, ((ParentViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	assertTrue(((RadioButton) main.findViewById(R.id.tab_teleplay)).isChecked());
	assertFalse(((RadioButton) main.findViewById(R.id.tab_television)).isChecked());
    }

    @Test
    public void hotPageListsTheServersHotChannels() throws Exception
    {
	BottomNavigationActivity main = showTab(launch(), 1);
	ListView hot = (ListView) main.findViewById(R.id.hot_listView);
	assertTrue(waitFor(listed(hot, 2), 10000));
	List<String> rows = texts(hot);
	// The row reading 9人观看 (channel 8, count 9) must come before 5人观看 (channel 7, count 5). A
	// missing row gives -1 and fails the check. The row list is the failure message.
	assertTrue(rows.toString(), rows.indexOf("9人观看") >= 0 && rows.indexOf("9人观看") < rows.indexOf("5人观看"));
    }

    @Test
    public void moviePageListsPageOneThenLoadsPageTwoAtTheEnd() throws Exception
    {
	BottomNavigationActivity main = showTab(launch(), 2);
	// The pull-to-refresh wrapper holds the real GridView.
	GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_teleplay)).getRefreshableView();
	assertTrue(waitFor(listed(grid, 2), 10000));
	// Each cell gives its score text, then its name.
	assertEquals("[7.0分, River Town, 9.0分, Town Hall]", texts(grid).toString());
	// The scroll listener is called directly with SCROLL_STATE_IDLE, as when scrolling stops at
	// the end of the grid, to request page two.
	shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	assertTrue(waitFor(listed(grid, 3), 10000));
    }

    @Test
    public void aRegionWithoutMoviesEndsTheLoadingOnAnEmptyGrid() throws Exception
    {
	BottomNavigationActivity main = showTab(launch(), 2);
	View pull = main.findViewById(R.id.gv_teleplay);
	final GridView grid = ((PullToRefreshGridView) pull).getRefreshableView();
	assertTrue(waitFor(listed(grid, 2), 10000));
	// the movie page: the grid's nearest parent that holds the loading overlay
	View page = (View) pull.getParent();
	// Walks up from the grid until an ancestor's subtree holds R.id.loading; that ancestor is the
	// movie page.
	while (page.findViewById(R.id.loading) == null)
	{
	    page = (View) page.getParent();
	}
	final View loading = page.findViewById(R.id.loading);

	// the server has no movies of region 4 (日韩)
	page.findViewById(R.id.rl_right_menu).performClick();
	// The region menu opens as a popup window, found through the application's shadow.
	ListView regions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
	    .getContentView().findViewById(R.id.menu_listview);
	int position = 0;
	// Searches by name; there is no bound, so a missing 日韩 runs past the adapter's end.
	while (!((MenuItem) regions.getAdapter().getItem(position)).getName().equals("日韩"))
	{
	    position++;
	}
	regions.performItemClick(null, position, position);

	// Both must hold: the loading overlay is hidden and the grid is empty.
	assertTrue(waitFor(() -> loading.getVisibility() == View.GONE && grid.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void unfavouredHotChannelIsBackInHot() throws Exception
    {
	launch();
	final GloabApplication app = (GloabApplication) RuntimeEnvironment.getApplication();
	// Only 新闻台 is marked hot in DATA, so the 热门 group holds one channel once loaded.
	assertTrue(waitFor(() -> hot(app).size() == 1, 10000));
	Channel channel = hot(app).get(0);
	MyPrograListActivity guide = Robolectric.buildActivity(MyPrograListActivity.class,
	    new Intent(app, MyPrograListActivity.class).putExtra("channel", channel)).setup().get();
	// btn_entop toggles: the first click removes the channel from 热门, and the second puts it back.
	guide.findViewById(R.id.btn_entop).performClick();
	assertTrue(hot(app).isEmpty());
	guide.findViewById(R.id.btn_entop).performClick();
	assertEquals("新闻台", hot(app).get(0).getName());
    }

    /** The channels of the 热门 group of my channels, none while it is not there. */
    private static List<Channel> hot(GloabApplication app)
    {
	// Returns an empty list while there is no 热门 group, so size checks can poll before data loads.
	for (AreaLive group : app.getmAreaLiveList())
	{
	    if (group.getName().equals("热门"))
	    {
		return group.getChannelList();
	    }
	}
	return Collections.emptyList();
    }

    @Test
    public void morePageShowsItsItems() throws Exception
    {
	BottomNavigationActivity main = showTab(launch(), 4);
	ListView more = (ListView) main.findViewById(R.id.more);
	// Checks only that the page lists something, not which items.
	assertTrue(more.getAdapter().getCount() > 0);
	assertTrue(texts(more).size() > 0);
    }
}
