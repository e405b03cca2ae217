package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.launch;
import static com.elritia.mobiletv.activity.AppDriver.texts;
import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
	app.initializeData();

	BottomNavigationActivity main = launch();
	final View indicator = main.findViewById(R.id.view_pager_Indicator);
	assertTrue(waitFor(new Callable<Boolean>() {
	    public Boolean call()
	    {
		return texts(indicator).contains("卫视");
	    }
	}, 10000));
	assertEquals("[我的频道, 央视, 卫视]", texts(indicator).toString());
	assertTrue(waitFor(MainScreenTest.pageShows(main, "央视", "新闻台"), 10000));
    }
}
