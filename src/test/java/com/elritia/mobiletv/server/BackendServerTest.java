/*
 * Runs the app's JSONUtils parsers and GloabApplication start-up against one BackendServer built
 * from DATA. The server starts on BackendServer.DEFAULT_PORT before any test and stops after all
 * of them. DATA holds config values, three groups (one a child of group 2), a link source, three
 * channels with schedules and links, two video sources and four videos. Each test requests one
 * kind of path and checks the entities the parser builds from the answer. Link, playback and video
 * URLs are expected to start with server.getBase(), while the channel image keeps its relative
 * path.
 */
package com.elritia.mobiletv.server;

import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.HotChannel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.entity.VideoPart;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's parsers against the backend stand-in, on the port of the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest
{
    /**
     * A query suffix appended to explicit paths. The timestamp test relies on it already holding a
     * '?'.
     */
    private static final String V = "?client_version=android_wtv_5.2.2";
    /**
     * page_size 2 limits each search page to two videos, and 'updated' is the value the timestamp
     * queries return. Channel 8 sits in groups 1 and 21, and source S2 has state 0.
     */
    private static final String DATA = "{'updated':'t1','page_size':2,"
	+ "'config':{'girlshow':'1','ads':'0'},"
	+ "'groups':[{'id':'1','name':'央视'},{'id':'2','name':'地方'},{'id':'21','parent':'2','name':'北京'}],"
	+ "'link_sources':[{'id':'4','name':'高清'}],"
	+ "'channels':["
	+ "{'id':'7','name':'新闻台','groups':['1'],'hot':1,'playback':1,'count':5,'image':'/i/7.png',"
	+ " 'links':[{'id':'70','quality':2,'stream_type':1,'source':'4','url':'/live/7.m3u8'}],"
	+ " 'schedule':[['00:00','早间'],['12:00','午间新闻'],['20:00','晚间新闻']]},"
	+ "{'id':'8','name':'体育台','groups':['1','21'],'count':9,'schedule':[['00:00','球赛']]},"
	+ "{'id':'9','name':'音乐台','groups':['21']}],"
	+ "'sources':[{'id':1,'name':'S1','sequence':2,'state':1},{'id':2,'name':'S2','sequence':1,'state':0}],"
	+ "'videos':["
	+ "{'id':'31','cate':3,'region':1,'name':'River Town','score':7.0,'views':10,'release_time':'2012','relates':['33'],"
	+ " 'urls':[{'source':'S1','number':'1','title':'正片','liveurl':'/v/31.mp4'},{'source':'S2','number':'1','liveurl':'x'}]},"
	+ "{'id':'32','cate':3,'region':2,'name':'Town Hall','score':9.0,'views':30,'release_time':'2014'},"
	+ "{'id':'33','cate':3,'region':1,'name':'Lake','score':8.0,'views':20,'release_time':'2013'},"
	+ "{'id':'34','cate':2,'region':1,'name':'Town Series','score':6.0,'views':40,'release_time':'2015'}]}";

    /**
     * Static and shared by all tests, since it is started once for the class.
     */
    private static BackendServer server;
    private GloabApplication app;

    /** Up before the application starts, so that its own start-up requests are answered too. */
    @BeforeClass
    public static void startServer() throws Exception
    {
	server = new BackendServer(BackendServer.DEFAULT_PORT, DATA);
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
	server.stop();
    }

    @Before
    public void setUp()
    {
	app = (GloabApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void theApplicationStartsWithThePlaybackServersAndVideoSourcesOfTheServer() throws Exception
    {
	// onCreate asks for them on background threads (the sources it has cached come first)
	waitFor(() -> app.getSourceWeightMap() != null && app.getSourceWeightMap().containsKey("S2")
	    && app.getPlaybackServerList().contains(server.getBase()), 5000);
	// There is exactly one playback server, the base, and S2's sequence is DATA's value of 1.
	assertEquals(Arrays.asList(server.getBase()), app.getPlaybackServerList());
	assertEquals(Integer.valueOf(1), app.getSourceWeightMap().get("S2").getSequence());
    }

    @Test
    public void groupsComeByParentThroughTheDoubledSlash()
    {
	// Parent "0" asks for top-level groups: 1 and 2, but not 21, whose parent is 2.
	List<ChannelGroup> top = JSONUtils.parseChannelGroup("0", app);
	assertEquals(2, top.size());
	assertEquals("央视", top.get(0).getName());
	// Group 1 has no children and gets 0. Group 2 has group 21 and gets 1.
	assertEquals(0, top.get(0).getChildIndicator());
	assertEquals(1, top.get(1).getChildIndicator());

	List<ChannelGroup> children = JSONUtils.parseChannelGroup("2", app);
	assertEquals(1, children.size());
	assertEquals("21", children.get(0).getId());
	assertEquals("2", children.get(0).getParentId());
    }

    @Test
    public void channelsOfAGroupAndNoneOfAnUnknownGroup()
    {
	// Group 21 lists channels 8 and 9 in DATA order. DATA gives 8 groups 1 and 21, so the group id
	// checked next comes from the request.
	List<Channel> channels = JSONUtils.parseChannelList("21", app);
	assertEquals(Arrays.asList("8", "9"), ids(channels));
	assertEquals("体育台", channels.get(0).getName());
	assertEquals("21", channels.get(0).getGroup_id());

	Channel news = JSONUtils.parseChannelList("1", app).get(0);
	// Channel 7 alone in DATA carries hot and playback flags of 1.
	assertEquals(1, news.getHot());
	assertEquals(Integer.valueOf(1), news.getPlayback());
	assertEquals("/i/7.png", news.getImage().getUrl());

	// An unknown group yields an empty list, and an unknown channel id yields null.
	assertTrue(JSONUtils.parseChannelList("99", app).isEmpty());
	assertNull(JSONUtils.parseChannelByID("99", app));
    }

    @Test
    public void programmesFollowTheDailyScheduleOnEachRequestedDate()
    {
	// Two dates times channel 7's three daily entries give six programs. Indices 0 to 2 belong to
	// the first date and 3 to 5 to the second, so index 4 is the second date's 12:00 entry.
	List<Program> programs = JSONUtils.getDatesProgramList("7", "2026-02-28", "2026-03-01", app);
	assertEquals(6, programs.size());
	Program noon = programs.get(4);
	assertEquals("午间新闻", noon.getTitle());
	assertEquals("2026-03-01", noon.getPlayDate());
	assertEquals("12:00:00", noon.getPlayTime());
	// Each program ends where the next entry starts, so noon ends at 20:00:00. A day's last entry
	// ends at 23:59:59, as index 2 shows.
	assertEquals("20:00:00", noon.getPlayEndTime());
	assertEquals(7, noon.getChannel_id());
	assertEquals("新闻台", noon.getChannel_Name());
	assertEquals("23:59:59", programs.get(2).getPlayEndTime());
	assertTrue(noon.getPlayback().startsWith(server.getBase()));

	assertTrue(JSONUtils.getDatesProgramList("99", "2026-02-28", "2026-03-01", app).isEmpty());
    }

    @Test
    public void videoSearchMatchesTheKeywordInTheCategoryPageByPage() throws Exception
    {
	// %d stays in for the page number, and the keyword is URL-encoded. In category 3, "town"
	// matches videos 31 and 32 regardless of case; 34 also matches but is category 2. With
	// page_size 2 both fit on page 1, leaving page 2 empty.
	String url = "p3/video/search/3/" + URLEncoder.encode("town", "UTF-8") + "/%d/1.json" + V;
	List<VideoDetail> first = JSONUtils.parseVideoDetailList(String.format(url, 1), app);
	assertEquals(2, first.size());
	assertEquals("River Town", first.get(0).getName());
	assertEquals("Town Hall", first.get(1).getName());
	assertTrue(JSONUtils.parseVideoDetailList(String.format(url, 2), app).isEmpty());
    }

    @Test
    public void videoDetailKeepsThePartsOfEnabledSources()
    {
	Map<String, SourceWeight> sources = JSONUtils.parseSourceList("p3/video/video_sources/1.json" + V, app);
	assertEquals(2, sources.size());
	// Stored on the application before parseVideoDetail. The parts below are keyed by these
	// SourceWeight objects.
	app.setSourceWeightMap(sources);

	VideoDetail detail = JSONUtils.parseVideoDetail("p3/video/video/31/1.json" + V, app);
	assertEquals("2", detail.getVideo_type());
	assertEquals("S1", detail.getSource());
	// Only S1's parts remain, since S2 has state 0 in DATA.
	assertEquals(1, detail.getSourcePartMap().size());
	VideoPart part = detail.getSourcePartMap().get(sources.get("S1")).get(0);
	assertEquals(server.getBase() + "/v/31.mp4", part.getLiveurl());
	// The sequence 2 is S1's sequence in the source list, not the part number '1'.
	assertEquals(Integer.valueOf(2), part.getSequence());

	// An unknown video id yields null.
	assertNull(JSONUtils.parseVideoDetail("p3/video/video/99/1.json" + V, app));
    }

    @Test
    public void hotChannelsComeByViewerCount()
    {
	// Only channels with a count appear, highest first: 8 with 9, then 7 with 5. Channel 9 has no
	// count.
	List<HotChannel> hot = JSONUtils.parseHotChannels("p2/tv/hot_playing/1.json" + V, app);
	assertEquals(2, hot.size());
	assertEquals("8", hot.get(0).getChannelId());
	assertEquals("体育台", hot.get(0).getChannelName());
	assertEquals("9", hot.get(0).getCount());
	assertEquals("7", hot.get(1).getChannelId());
    }

    @Test
    public void aChannelsLiveLinksComeWithTheirSourceAndQuality()
    {
	// the request of the hot page and the link loader
	List<LinkDetail> links = JSONUtils.parseLiveLink("p2/tv/liveurls/7/1.json" + V, app).getLinkList();
	// Source id '4' becomes the link source's name, and the relative URL gets the server base.
	assertEquals(1, links.size());
	assertEquals("高清", links.get(0).getSource());
	assertEquals(2, links.get(0).getQuality());
	assertEquals(server.getBase() + "/live/7.m3u8", links.get(0).getUrl());
    }

    @Test
    public void groupTimestampsAnswerTheRepeatedTimeQuery()
    {
	// the app adds "?time=" to a path that already has a query
	assertEquals("t1", JSONUtils.parseGroupChannelTimestampMap("p2/tv/groups_update/1.json" + V, app)
	    .get("21").getChannels_updated());
	// Both timestamp queries answer with DATA's 'updated' value, and the channel map has one entry
	// per channel, three here.
	assertEquals("t1", JSONUtils.parseGloabTimestamp(app).getGroupChannelTimestamp());
	assertEquals(3, JSONUtils.parseChannelTimestampMap(app).size());
    }

    @Test
    public void splashConfigAndServerListsPointBackAtTheServer()
    {
	// The manifest's SERVER_BASE names this same server, with a trailing slash.
	assertEquals(server.getBase() + "/", ManifestMetaData.getString(app, "SERVER_BASE"));
	// The first two config paths return DATA's girlshow and ads values, and the server_list path
	// returns the base.
	assertEquals("1", JSONUtils.parseServerConfig("p3/app/app_config/girlshow/0.json" + V, app));
	assertEquals("0", JSONUtils.parseServerConfig("p2/app/app_config/wtv5.2.2_market/1.json" + V, app));
	assertEquals(server.getBase(), JSONUtils.parseServerConfig("p3/app/app_config/server_list/1.json" + V, app));
	// Passed as a full URL built on the protocol header rather than a relative path. The answer
	// lists the base twice.
	List<String> servers = JSONUtils.parseServerList(app.getProtocol_header()
	    + "p3/app/app_config/backend_serverlist1/0.json" + V, app);
	assertEquals(Arrays.asList(server.getBase(), server.getBase()), servers);
    }

    private static List<String> ids(List<Channel> channels)
    {
	List<String> ids = new ArrayList<String>();
	for (Channel channel : channels) {
	    ids.add(channel.getId());
	}
	return ids;
    }
}
