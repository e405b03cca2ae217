/*
 * Checks the channel sync services under Robolectric: a local server answers fixed JSON paths, the
 * services run, and the results are read back through LiveListService. The first test runs the
 * group sync and then the channel sync in that order, waiting first on a stored preference and
 * then on the stored group stamps. The second test seeds a timestamp and a live link for a channel
 * the server does not list, and expects the program sync to drop both.
 */
package com.elritia.mobiletv.serveice;

import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.elritia.mobiletv.ReplyServer;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.Image;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LinkInfo;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.server.BackendServer;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest
{
    private ReplyServer server;

    @Before
    public void startServer() throws Exception
    {
	// Marks external storage as mounted before any service runs.
	ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	server = new ReplyServer(ReplyServer.PORT);
    }

    @After
    public void stopServer() throws Exception
    {
	server.stop();
    }

    @Test
    public void groupsAndChannelsFromTheServerAreStoredAndReadBack() throws Exception
    {
	// Every group and channel below carries this same image object.
	String image = "\"image\":{\"url\":\"http://127.0.0.1/i.png\"}";
	// Each reply maps a request path to a body: groups/0 holds the top groups, where 央视 has
	// children (groups/1) and 卫视 has none, and groups_update gives channel stamps for groups 11
	// and 2.
	server.reply("p2/tv/global_update/1.json", "{\"group_channels_updated\":\"g1\",\"hot_channels_updated\":\"h1\","
		+ "\"plays_liveurls_updated\":\"p1\"}", Constant.EN)
	    .reply("p3/tv/groups/0/1/1.json", "[{\"id\":\"1\",\"has_node\":1,\"name\":\"央视\"," + image + "},"
		+ "{\"id\":\"2\",\"has_node\":0,\"name\":\"卫视\"," + image + "}]", Constant.CN)
	    .reply("p3/tv/groups/1/1/1.json", "[{\"id\":\"11\",\"has_node\":0,\"name\":\"央视高清\"," + image + "}]", Constant.CN)
	    .reply("p2/tv/groups_update/1.json", "[{\"group_id\":\"11\",\"channels_updated\":\"c1\"},"
		+ "{\"group_id\":\"2\",\"channels_updated\":\"c2\"}]", Constant.CN)
	    .reply("p2/tv/group_channels/11/1.json", "[{\"id\":\"101\",\"hot\":1,\"playback\":1,\"name\":\"CCTV-1\"," + image + "},"
		+ "{\"id\":\"102\",\"hot\":0,\"playback\":0,\"name\":\"CCTV-2\"," + image + "}]", Constant.CN)
	    .reply("p2/tv/group_channels/2/1.json", "[{\"id\":\"201\",\"hot\":0,\"playback\":0,\"name\":\"湖南卫视\"," + image + "}]",
		Constant.CN);
	Context context = RuntimeEnvironment.getApplication();
	LiveListService store = LiveListService.getInstance(context);

	// as BaseActivity starts them: the group sync, then the channel sync
	Robolectric.buildService(SyncChannelGroupService.class).create();
	// The group sync counts as done once the global stamp g1 is saved in the preferences.
	waitFor(() -> "g1".equals(prefs(context).getString("group_channels_updated", null)), 5000);
	Robolectric.buildService(SyncChannelService.class).create();
	// Two stamps mean groups 11 and 2 both had their channels fetched.
	waitFor(() -> store.loadChannelGroupStamp().size() >= 2, 5000);

	List<ChannelGroup> top = store.loadChannelGroup("0");
	// Three top groups: an entry with id -1 is listed before the server's 央视 and 卫视.
	assertEquals(3, top.size());
	assertEquals("-1", top.get(0).getId());
	assertEquals("央视", top.get(1).getName());
	// has_node 1 becomes a child indicator of 1.
	assertEquals(1, top.get(1).getChildIndicator());
	List<ChannelGroup> children = store.loadChannelGroup("1");
	assertEquals(1, children.size());
	assertEquals("11", children.get(0).getId());

	List<Channel> channels = store.loadChannelsByGroupId("11");
	assertEquals(2, channels.size());
	// The stored order of the two channels is not fixed here, so CCTV-1 is picked by id.
	Channel first = channels.get(0).getId().equals("101") ? channels.get(0) : channels.get(1);
	assertEquals("CCTV-1", first.getName());
	assertEquals(Integer.valueOf(1), first.getPlayback());
	assertEquals("http://127.0.0.1/i.png", first.getImage().getUrl());
	Channel other = store.loadChannelByID("201");
	assertNotNull(other);
	assertEquals("湖南卫视", other.getName());
	assertTrue(store.loadChannelGroupStamp().containsKey("2"));
    }

    @Test
    public void aChannelGoneFromALongerServerListLosesItsStoredLinks() throws Exception
    {
	// The reply server is stopped so that the backend can take the same port.
	server.stop();
	BackendServer backend = new BackendServer(ReplyServer.PORT, "{'channels':[{'id':'101','name':'CCTV-1'},{'id':'102','name':'CCTV-2'}]}");
	try {
	    LiveListService store = LiveListService.getInstance(RuntimeEnvironment.getApplication());
	    // Channel 9 is not in the backend's two-channel list, so its stamp and link are expected
	    // to be dropped.
	    ChannelTimestamp gone = new ChannelTimestamp();
	    gone.setChannelId("9");
	    gone.setProgramTimestamp("old");
	    store.insertChannelTimestamp(gone, 1);
	    LinkInfo info = new LinkInfo();
	    info.setmImage(new Image());
	    LinkDetail detail = new LinkDetail();
	    detail.setmLinkInfo(info);
	    LiveLink link = new LiveLink();
	    link.getLinkList().add(detail);
	    store.insertLiveLink("9", link);

	    Robolectric.buildService(SyncChannelProgramService.class).create();
	    // Waits for the program sync to remove channel 9's stamp before its link is checked.
	    assertTrue(waitFor(() -> !store.getChannelTimestampMap().containsKey("9"), 10000));
	    assertNull(store.getLiveLink("9"));
	} finally {
	    backend.stop();
	}
    }

    private static android.content.SharedPreferences prefs(Context context)
    {
	// Reads the preferences file named after the package, where the group sync's update stamp is
	// expected.
	return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
