/*
 * Starts the app with no server listening, so it must build its groups and channels from rows
 * written to its database before launch. Each test inserts groups (and channels) through
 * LiveListService, reloads the application's data, launches, and polls the indicator and pages.
 * After each test the store singleton is dropped so the next test gets a fresh database.
 */
package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.launch;
import static com.elritia.mobiletv.activity.AppDriver.texts;
import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.Image;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** No server listens: the app starts from what its database holds. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownStartTest
{
    /**
     * Builds a top-level group with parent "0" and an empty Image rather than a null one.
     */
    private static ChannelGroup group(String id, String name)
    {
	ChannelGroup group = new ChannelGroup();
	group.setId(id);
	group.setName(name);
	group.setParentId("0");
	group.setImage(new Image());
	return group;
    }

    @After
    public void endProcess() throws Exception
    {
	AppDriver.endProcess();
    }

    @Test
    public void startsWithTheStoredGroupsAndChannels() throws Exception
    {
	GloabApplication app = (GloabApplication) RuntimeEnvironment.getApplication();
	LiveListService store = LiveListService.getInstance(app);
	store.insertChannelGroup(new ArrayList<ChannelGroup>(Arrays.asList(
	    group("-1", "我的频道"), group("1", "央视"), group("2", "卫视"))));
	Channel channel = new Channel();
	channel.setId("7");
	channel.setName("新闻台");
	channel.setGroup_id("1");
	channel.setImage(new Image());
	channel.setPlayback(0);
	store.insertChannelList(new ArrayList<Channel>(Arrays.asList(channel)));
	// Reloads the application's data after the inserts, so launch starts from these rows.
	app.initializeData();

	BottomNavigationActivity main = launch();
	final View indicator = main.findViewById(R.id.view_pager_Indicator);
	assertTrue(waitFor(new Callable<Boolean>() {
	    public Boolean call()
	    {
		return texts(indicator).contains("卫视");
	    }
	}, 10000));
	// Only the three stored groups appear, in stored order.
	assertEquals("[我的频道, 央视, 卫视]", texts(indicator).toString());
	// This check is shared with MainScreenTest: it taps 央视 until its page lists 新闻台.
	assertTrue(waitFor(MainScreenTest.pageShows(main, "央视", "新闻台"), 10000));
    }

    @Test
    public void anAreaGroupWhoseSubGroupsCannotBeFetchedShowsAnEmptyPage() throws Exception
    {
	final GloabApplication app = (GloabApplication) RuntimeEnvironment.getApplication();
	ChannelGroup area = group("3", "地方");
	// The child indicator marks 地方 as a group whose sub-groups are fetched when its page opens;
	// with no server, that fetch fails.
	area.setChildIndicator(1);
	LiveListService.getInstance(app).insertChannelGroup(new ArrayList<ChannelGroup>(Arrays.asList(
	    group("-1", "我的频道"), area)));
	app.initializeData();

	final BottomNavigationActivity main = launch();
	final View indicator = main.findViewById(R.id.view_pager_Indicator);
	assertTrue(waitFor(() -> texts(indicator).contains("地方"), 10000));
	AppDriver.click(indicator, "地方");

	// the fetch of its sub-groups fails: the page lists none
	assertTrue(waitFor(() -> area(app).getChildList() != null, 10000));
	// The condition is never true, so this runs the main looper for about 500 ms so the page can
	// show the result.
	waitFor(() -> false, 500);
	// The failed fetch leaves the page's list empty.
	assertEquals(0, ((ListView) main.findViewById(R.id.parent_list)).getAdapter().getCount());
    }

    private static ChannelGroup area(GloabApplication app)
    {
	for (ChannelGroup group : app.getmChannelGroup())
	{
	    if (group.getId().equals("3"))
	    {
		return group;
	    }
	}
	// Null when group 3 is absent; the polling lambda above would then throw inside waitFor.
	return null;
    }
}
