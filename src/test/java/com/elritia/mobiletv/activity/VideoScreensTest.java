/*
 * Drives the movie, series, favourites, recently-played, search and old DVD screens under
 * Robolectric against a local backend that serves the JSON in DATA, and checks what each screen
 * shows and which intent it starts. One server runs for the whole class, and before each test the
 * application's source list must have loaded. Playback is followed across screens: a detail screen
 * starts the resolver screen, which the helpers build and run until it finishes, and the intent it
 * then starts is checked for the player or the web page. Waits poll for up to ten seconds, since
 * screens fill in only after their data arrives.
 */
package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.texts;
import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elritia.mobiletv.DVDActivity;
import com.elritia.mobiletv.DVDPageActivity;
import com.elritia.mobiletv.DvdPlayer;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.server.BackendServer;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvetor.danmaku.activity.PlayerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Movie and TV-series screens against the backend stand-in, on the port of the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest
{
    /**
     * Prefix that relative stream paths of DATA are expected to gain once resolved, as in BASE +
     * "/vod/1001/h.mp4"; web page paths are expected back without it.
     */
    private static final String BASE = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT;
    /**
     * Feed with single-quoted keys: four sources ordered by sequence, of which 土豆 has state 0;
     * movies 1001 to 1004 and series 2001. Each case is staged here: 1003 has an empty area,
     * 1004's CNTV entry has an empty liveurl, and 2001 has three 华数 episodes out of 30 plus one 暴风
     * episode.
     */
    private static final String DATA = "{'page_size':24,"
	+ "'sources':[{'id':1,'name':'CNTV','sequence':1,'state':1},{'id':2,'name':'华数','sequence':2,'state':1,'webplay':1},"
	+ " {'id':3,'name':'土豆','sequence':3,'state':0},{'id':4,'name':'暴风','sequence':4,'state':1}],"
	+ "'videos':["
	+ "{'id':'1001','cate':3,'area':'2','name':'夜色港湾','type':'动作','score':7.4,'views':8800,'release_time':'2012',"
	+ " 'director':'陈导演','starring':'刘演员','intro':'港口的追逐。','number':1,'latest_number':1,"
	+ " 'urls':[{'source':'CNTV','number':'1','title':'正片','liveurl':'/vod/1001/c.mp4'},"
	+ "  {'source':'华数','number':'1','title':'正片','liveurl':'/vod/1001/h.mp4','weburl':'/web/1001/h.html'},"
	+ "  {'source':'土豆','number':'1','title':'正片','liveurl':'/vod/1001/t.mp4'}]},"
	+ "{'id':'1002','cate':3,'area':'1','name':'山间小路','score':8.2,'release_time':'2013',"
	+ " 'urls':[{'source':'CNTV','number':'1','liveurl':'/vod/1002/c.mp4'}]},"
	+ "{'id':'1003','cate':3,'area':'','name':'港口往事','score':6.0,'release_time':'2014',"
	+ " 'urls':[{'source':'CNTV','number':'1','liveurl':'/vod/1003/c.mp4'}]},"
	+ "{'id':'1004','cate':3,'area':'5','name':'雪山','score':7.0,'release_time':'2015',"
	+ " 'urls':[{'source':'CNTV','number':'1','liveurl':'','weburl':'/web/1004/c.html'},"
	+ "  {'source':'暴风','number':'1','liveurl':'/vod/1004/b.mp4','weburl':'/web/1004/b.html'}]},"
	+ "{'id':'2001','cate':2,'area':'1','name':'港城岁月','score':7.9,'release_time':'2014','number':30,'latest_number':3,"
	+ " 'intro':'三代人的生活。',"
	+ " 'urls':[{'source':'华数','number':'1','title':'第1集','liveurl':'/vod/2001/1.mp4','weburl':'/web/2001/1.html'},"
	+ "  {'source':'华数','number':'2','title':'第2集','liveurl':'/vod/2001/2.mp4','weburl':'/web/2001/2.html'},"
	+ "  {'source':'华数','number':'3','title':'第3集','liveurl':'/vod/2001/3.mp4','weburl':'/web/2001/3.html'},"
	+ "  {'source':'暴风','number':'1','title':'第1集','liveurl':'/vod/2001/b1.mp4','weburl':'/web/2001/b1.html'}]}]}";

    /**
     * Shared by every test in the class and stopped after the last one.
     */
    private static BackendServer server;
    private GloabApplication app;

    /** Up before the application starts, so that it loads the video sources at once. */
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
    public void setUp() throws Exception
    {
	app = (GloabApplication) RuntimeEnvironment.getApplication();
	// Four is every source in DATA, the disabled one included, so the map is expected to hold all
	// of them before any screen opens.
	assertTrue("video sources", waitFor(() -> app.getSourceWeightMap() != null && app.getSourceWeightMap().size() == 4, 10000));
    }

    @Test
    public void movieDetailShowsItsFieldsAndItsSources() throws Exception
    {
	final Activity detail = loadedMovie("1001");

	// Area code '2' is expected as 港台, views 8800 as 8800次, and the score 7.4 split into 7 and 4.
	assertEquals("夜色港湾", text(detail, R.id.header_title));
	assertEquals("港台", text(detail, R.id.movie_area_value));
	assertEquals("陈导演", text(detail, R.id.movie_director_value));
	assertEquals("刘演员", text(detail, R.id.movie_actor_value));
	assertEquals("2012", text(detail, R.id.movie_time_value));
	assertEquals("8800次", text(detail, R.id.views_value));
	assertEquals("7", text(detail, R.id.movie_left_score));
	assertEquals("4", text(detail, R.id.movie_right_score));
	assertEquals("港口的追逐。", text(detail, R.id.movie_descript));
	// the enabled sources in their order; the disabled one is left out
	assertEquals(2, sourceGrid(detail).getCount());
	assertEquals("CNTV", sourceName(sourceGrid(detail), 0));
	assertEquals("华数", sourceName(sourceGrid(detail), 1));
    }

    @Test
    public void movieWithoutAnAreaStillShowsItsFieldsAndItsSources() throws Exception
    {
	// An empty area must not stop the screen from filling; the movie's single CNTV url gives one
	// source.
	Activity detail = loadedMovie("1003");
	assertEquals("港口往事", text(detail, R.id.header_title));
	assertEquals(1, sourceGrid(detail).getCount());
    }

    @Test
    public void chosenSourceIsResolvedAndPlayed() throws Exception
    {
	Activity detail = loadedMovie("1001");
	// Position 1 of the picker is 华数, the second enabled source, because 土豆 is dropped.
	sourceGrid(detail).performItemClick(null, 1, 1);
	detail.findViewById(R.id.movie_play).performClick();

	// Playing starts the resolver with the chosen source name; the resolver's player intent then
	// carries the absolute stream URL, the relative web link and file type 2.
	Intent resolve = shadowOf(detail).getNextStartedActivity();
	assertEquals(ResovlerActivity.class.getName(), resolve.getComponent().getClassName());
	assertEquals("华数", resolve.getStringExtra("source"));
	Intent play = played(resolve);
	assertEquals(BASE + "/vod/1001/h.mp4", play.getStringExtra("resolved_url"));
	assertEquals("/web/1001/h.html", play.getStringExtra("video_link"));
	assertEquals(2, play.getIntExtra("file_type", 0));
	assertEquals("夜色港湾", play.getStringExtra("title"));
    }

    @Test
    public void aSourceWithoutAStreamOrAWebOnlySourceIsPlayedAsItsWebPage() throws Exception
    {
	// 1004 lists only CNTV and 暴风, so in its picker CNTV is position 0 and 暴风 position 1.
	Activity detail = loadedMovie("1004");
	// the parser finds no stream on the page of the first source
	detail.findViewById(R.id.movie_play).performClick();
	Intent web = resolved(shadowOf(detail).getNextStartedActivity());
	assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
	assertEquals("/web/1004/c.html", web.getStringExtra("url"));
	assertEquals("雪山", web.getStringExtra("title"));
	// The web screen is built from that intent to check that it shows the title and loads the
	// given URL; the looper is idled so that posted work runs.
	Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals("雪山", text(page, R.id.header_title));
	assertEquals("/web/1004/c.html", shadowOf((WebView) page.findViewById(R.id.inner_webview)).getLastLoadedUrl());

	// pages of this source are not parsed
	sourceGrid(detail).performItemClick(null, 1, 1);
	detail.findViewById(R.id.movie_play).performClick();
	// Although 暴风 has a stream URL, the resolver is expected to send it to the web page too.
	web = resolved(shadowOf(detail).getNextStartedActivity());
	assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
	assertEquals("/web/1004/b.html", web.getStringExtra("url"));
    }

    @Test
    public void seriesShowsItsEpisodesAndTheChosenOneIsPlayed() throws Exception
    {
	// shown before it resumes (and loads), so that the pages' views are there when the data comes
	final Activity detail = Robolectric.buildActivity(TeleplayDetailActivity.class,
	    new Intent(app, TeleplayDetailActivity.class).putExtra("video_id", "2001")).create().start().visible().resume().get();
	// The loading view is gone once the detail data has been applied.
	assertTrue("series detail", waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));

	assertEquals("港城岁月", text(detail, R.id.header_title));
	assertEquals("三代人的生活。", text(detail, R.id.teleplay_descript));
	// latest_number 3 and number 30 give 3集/共30集.
	assertEquals("3集/共30集", text(detail, R.id.t_part_info));
	// the grid opens on the source that 播放 plays (the first by sequence)
	detail.findViewById(R.id.teleplay_play).performClick();
	assertEquals("华数", shadowOf(detail).getNextStartedActivity().getStringExtra("source"));
	// Three parts: only the 华数 episodes, not the single 暴风 one.
	GridView parts = (GridView) detail.findViewById(R.id.gv_teleplay_part);
	assertEquals(3, parts.getCount());
	// Position 1 is the second episode; the index travels as selected to the resolver and on to
	// the player, with file type 3 for a series.
	parts.performItemClick(null, 1, 1);

	Intent resolve = shadowOf(detail).getNextStartedActivity();
	assertEquals(ResovlerActivity.class.getName(), resolve.getComponent().getClassName());
	assertEquals(1, resolve.getIntExtra("selected", -1));
	Intent play = played(resolve);
	assertEquals(BASE + "/vod/2001/2.mp4", play.getStringExtra("resolved_url"));
	assertEquals(1, play.getIntExtra("selected", -1));
	assertEquals(3, play.getIntExtra("file_type", 0));
	assertEquals("2001", play.getStringExtra("video_id"));
    }

    @Test
    public void favouredMovieIsListedAndDeletedThere() throws Exception
    {
	Activity detail = loadedMovie("1002");
	// Toasts and work posted to the main looper run only once the looper is idled.
	detail.findViewById(R.id.rl_favor).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

	Activity favor = Robolectric.buildActivity(MovieFavorActivity.class).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	GridView grid = (GridView) favor.findViewById(R.id.gv_movie);
	// The movie is located by name rather than by a fixed position in the grid.
	int position = names(grid).indexOf("山间小路");
	assertTrue(names(grid).toString(), position >= 0);

	// Turns on delete mode, which is expected to show the close button on the cell.
	favor.findViewById(R.id.rl_favor_del).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	// Child views exist only for visible rows, so the adapter position is offset by the first
	// visible position.
	View close = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.imv_close);
	assertEquals(View.VISIBLE, close.getVisibility());
	// A down then an up on the close button acts as a tap that must remove the favourite from the
	// grid and from the store.
	touch(close, MotionEvent.ACTION_DOWN);
	touch(close, MotionEvent.ACTION_UP);
	shadowOf(Looper.getMainLooper()).idle();

	assertFalse(names(grid).contains("山间小路"));
	assertNull(LiveListService.getInstance(app).getFavorMovie("1002"));
    }

    @Test
    public void playedMovieShowsInRecentlyPlayed() throws Exception
    {
	Activity detail = loadedMovie("1003");
	// Only the click is made; the resolver is not run, so the movie must be recorded as played at
	// this point.
	detail.findViewById(R.id.movie_play).performClick();

	// video_type "2" opens the movie list, titled 电影最近观看.
	Activity recent = Robolectric.buildActivity(RecentPlayVedio.class,
	    new Intent(app, RecentPlayVedio.class).putExtra("video_type", "2")).setup().get();
	shadowOf(Looper.getMainLooper()).idle();

	assertEquals("电影最近观看", text(recent, R.id.header_title));
	assertTrue(names((GridView) recent.findViewById(R.id.gv_movie)).contains("港口往事"));
    }

    @Test
    public void searchListsTheMatchingMoviesAndRefusesAnEmptyKeyword() throws Exception
    {
	Activity search = Robolectric.buildActivity(MovieSearchActivity.class).setup().get();
	final ListView list = (ListView) search.findViewById(R.id.lv_movie);
	EditText keyword = (EditText) search.findViewById(R.id.search_content);
	keyword.setText("港");
	// rl_cancel is the control that starts the search on this screen.
	search.findViewById(R.id.rl_cancel).performClick();
	assertTrue("search results", waitFor(() -> list.getAdapter().getCount() > 0, 10000));

	// movies only: the series with the keyword is not asked for
	assertEquals("[夜色港湾, 港口往事]", names(list).toString());
	assertEquals(View.VISIBLE, list.getVisibility());

	// A whitespace-only keyword counts as empty: a toast appears, loading is not shown, and the
	// earlier two results stay.
	keyword.setText("  ");
	search.findViewById(R.id.rl_cancel).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals("请输入搜索文本", ShadowToast.getTextOfLatestToast());
	assertEquals(View.GONE, search.findViewById(R.id.loading).getVisibility());
	assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    @Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
    public void oldDvdScreenListsTheMoviesAndPlaysASegmentOfTheChosenOne() throws Exception
    {
	// a tab of the older tab host, as the old screens ran
	MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
	TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
	tabs.addTab(tabs.newTabSpec("dvd").setIndicator(new TextView(host)).setContent(new Intent(host, DVDActivity.class)));
	tabs.setCurrentTabByTag("dvd");
	// The DVD screen's views are reached through the tab's current view.
	final ListView list = (ListView) tabs.getCurrentView().findViewById(R.id.dvd_listView);
	// the banner header, then the server's movies
	assertTrue("movies", waitFor(() -> list.getAdapter().getCount() > 1, 10000));
	// Position 1 is the first movie after the header, 夜色港湾.
	list.performItemClick(null, 1, 1);

	Intent chosen = shadowOf(host).getNextStartedActivity();
	assertEquals(DVDPageActivity.class.getName(), chosen.getComponent().getClassName());
	Activity page = Robolectric.buildActivity(DVDPageActivity.class, chosen).setup().get();
	assertEquals("夜色港湾", text(page, R.id.dvd_item_name));
	// the score 7.4 around the layout's fixed "."
	assertEquals(Arrays.asList("7", ".", "4"), texts((View) page.findViewById(R.id.left_score).getParent()));
	final ListView segments = (ListView) page.findViewById(R.id.dvdpage_list);
	assertTrue("segments", waitFor(() -> segments.getAdapter() != null && segments.getAdapter().getCount() > 0, 10000));
	assertEquals(3, segments.getAdapter().getCount());
	// Only an up event is sent to the play view of the second segment, which is enough to start
	// the player with that segment's request URL.
	touch(segments.getAdapter().getView(1, null, segments).findViewById(R.id.dvdpage_item_play), MotionEvent.ACTION_UP);

	Intent play = shadowOf(page).getNextStartedActivity();
	assertEquals(DvdPlayer.class.getName(), play.getComponent().getClassName());
	assertEquals(BASE + "/p/req_dvd_segment?dvdSegmentUuid=1001-1&cfFlag=WTV&deviceType=0", play.getStringExtra("url"));
    }

    /** A movie's detail screen once its data has come. */
    private Activity loadedMovie(String id) throws Exception
    {
	// setup() takes the screen through create, start and resume before the wait for its loading
	// view to hide.
	final Activity detail = Robolectric.buildActivity(MovieDetailActivity.class,
	    new Intent(app, MovieDetailActivity.class).putExtra("video_id", id)).setup().get();
	assertTrue("movie detail", waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
	return detail;
    }

    /** The source picker of a detail screen, opened from the source switch. */
    private static GridView sourceGrid(Activity detail)
    {
	// Each call clicks the switch again and reads the most recent popup, so the returned grid is
	// the one just opened.
	detail.findViewById(R.id.rl_msource).performClick();
	PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	return (GridView) popup.getContentView().findViewById(R.id.gv_source);
    }

    private static String sourceName(GridView sources, int position)
    {
	// The picker's items are SourceWeight entries, and getName gives the source name that is
	// shown.
	return ((com.elritia.mobiletv.entity.SourceWeight) sources.getAdapter().getItem(position)).getName();
    }

    /** Runs the resolver screen on a started intent; returns the intent it starts. */
    private Intent resolved(Intent resolve) throws Exception
    {
	assertEquals(ResovlerActivity.class.getName(), resolve.getComponent().getClassName());
	// The resolver finishes itself when its work is done; once it is finishing, the intent it
	// started is read.
	final Activity resolver = Robolectric.buildActivity(ResovlerActivity.class, resolve).setup().get();
	assertTrue("resolved", waitFor(() -> resolver.isFinishing(), 10000));
	return shadowOf(resolver).getNextStartedActivity();
    }

    /** The player's intent from the resolver screen. */
    private Intent played(Intent resolve) throws Exception
    {
	Intent play = resolved(resolve);
	assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
	return play;
    }

    private static List<String> names(AdapterView<?> view)
    {
	List<String> names = new ArrayList<String>();
	for (int i = 0; i < view.getAdapter().getCount(); i++) {
	    // Every item must be a VideoDetail; any other item type fails the cast.
	    names.add(((VideoDetail) view.getAdapter().getItem(i)).getName());
	}
	return names;
    }

    private static String text(Activity activity, int id)
    {
	return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action)
    {
	long now = SystemClock.uptimeMillis();
	// Down time and event time are both now; the point 1,1 lies inside the view, and no meta keys
	// are set.
	view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
