/*
 * Tests the guide, bookings, search, user-link, More and older tab-host screens against a local
 * BackendServer serving DATA, started once for the class. The guide is opened for channel 5, with
 * the external storage state set first, and listed finds the pager page of a given date. Booking
 * writes an alarm and a stored row that the bookings screen shows and cancels. Search runs through
 * the search screens' text fields and buttons. The last test installs RealTabHost shadows so
 * MainActivity's TabHost builds real tabs. After each test the booking manager singleton is
 * cleared.
 */
package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.MoreItemData;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.fragment.MoreFragment;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.elritia.mobiletv.server.BackendServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The TV screens (guide, bookings, search, user links, More pages, older tab host) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TvScreensTest {
	/**
	 * Channel 5 has three daily entries, at 00:00, 12:00 and 23:58, so each guide day lists three
	 * programmes, and the 23:58 one is the booking target. Only 足球之夜 matches the programme search.
	 */
	static final String DATA = "{\"updated\":\"2026-12-01 08:00:00\",\"groups\":[{\"id\":\"1\",\"parent\":\"0\",\"name\":\"央视\"}],"
			+ "\"channels\":[{\"id\":\"5\",\"name\":\"体育频道\",\"groups\":[\"1\"],\"playback\":0,"
			+ "\"schedule\":[[\"00:00\",\"体育晨报\"],[\"12:00\",\"午间赛事\"],[\"23:58\",\"足球之夜\"]]},"
			+ "{\"id\":\"6\",\"name\":\"综合频道\",\"groups\":[\"1\"],\"schedule\":[[\"08:00\",\"新闻\"],[\"20:00\",\"电视剧\"]]}]}";

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(BackendServer.DEFAULT_PORT, DATA);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Clearing the singleton makes the next test create a manager with its own activity.
	 */
	@After
	public void forgetActivity() {
		// the booking manager keeps the activity it was first made with
		ScheduleProgramManager.instance = null;
	}

	/**
	 * Only the id and name are set; the id matches channel 5 in DATA.
	 */
	static Channel channel() {
		Channel channel = new Channel();
		channel.setId("5");
		channel.setName("体育频道");
		return channel;
	}

	static MyPrograListActivity openGuide() {
		// the guide shows what it has cached on the SD card
		return openGuide(Environment.MEDIA_MOUNTED);
	}

	static MyPrograListActivity openGuide(String storageState) {
		// Set before the activity is built, so onCreate sees this storage state.
		ShadowEnvironment.setExternalStorageState(storageState);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPrograListActivity.class);
		intent.putExtra("channel", channel());
		return Robolectric.buildActivity(MyPrograListActivity.class, intent).setup().get();
	}

	/** The programmes listed on the guide's pager pages for the given date. */
	static ListAdapter listed(MyPrograListActivity activity, String date) {
		// Skips empty pages and returns the adapter whose first programme has the given play date;
		// null while no page for that date has loaded.
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.programPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListAdapter adapter = ((ListView) pager.getChildAt(i)).getAdapter();
			if (adapter.getCount() > 0 && ((Program) adapter.getItem(0)).getPlayDate().equals(date)) {
				return adapter;
			}
		}
		return null;
	}

	@Test
	public void theWeekGuideShowsTheServersProgrammesOfTheChosenDay() throws Exception {
		final MyPrograListActivity activity = openGuide();
		// a day of this week other than today
		LocalDate today = LocalDate.now();
		// day = dayOfWeek % 7 indexes buttons from Monday. Monday (1) gives 1, Tuesday, and Sunday
		// (7) gives 0, Monday of the same week.
		final int day = (today.getDayOfWeek().getValue() % 7); // index of the next day, 0 = Monday
		// Adds day minus the days since Monday. On a Wednesday (3), day is 3, so the date is today
		// + 3 − 2, Thursday. On a Sunday, day is 0, so the date is today − 6, Monday.
		final String date = today.plusDays(day - (today.getDayOfWeek().getValue() - 1)).toString();
		int[] buttons = { R.id.Mon, R.id.Tue, R.id.Wen, R.id.Thur, R.id.Fri, R.id.Sat, R.id.Sun };

		activity.findViewById(buttons[day]).performClick();

		assertTrue(waitFor(() -> listed(activity, date) != null, 5000));
		ListAdapter adapter = listed(activity, date);
		assertEquals(3, adapter.getCount());
		assertEquals("体育晨报", ((Program) adapter.getItem(0)).getTitle());
		// Play times carry seconds, so the server's 12:00 reads 12:00:00.
		assertEquals("12:00:00", ((Program) adapter.getItem(1)).getPlayTime());
		assertEquals("足球之夜", ((Program) adapter.getItem(2)).getTitle());
	}

	@Test
	public void withoutAnSdCardTheGuideShowsTheServersProgrammesOfToday() throws Exception {
		// With no SD card the guide does not use its cache but still lists today's three
		// programmes.
		final MyPrograListActivity activity = openGuide(Environment.MEDIA_REMOVED);
		final String today = LocalDate.now().toString();

		assertTrue(waitFor(() -> listed(activity, today) != null, 5000));
		assertEquals(3, listed(activity, today).getCount());
	}

	@Test
	public void bookingAFutureProgrammeListsItAndSetsAnAlarmAndCancellingRemovesBoth() throws Exception {
		final MyPrograListActivity guide = openGuide();
		final String today = LocalDate.now().toString();
		assertTrue(waitFor(() -> listed(guide, today) != null, 5000));
		// today's last programme, at 23:58, is still to come: tap its booking flag
		ListAdapter programmes = listed(guide, today);
		// Row 2 is the 23:58 programme; the row is built outside any list, with a plain
		// FrameLayout as its parent.
		View row = programmes.getView(2, null, new FrameLayout(guide));
		row.findViewById(R.id.live_tv_list_item_flag_imageView).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) guide.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm's PendingIntent carries the programme title in the mProgram extra.
		assertEquals("足球之夜", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()
				.getStringExtra("mProgram"));
		// A new bookings screen reads the stored booking: one group holding one row.
		ProgramSubscribeActivity bookings = Robolectric.buildActivity(ProgramSubscribeActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) bookings.findViewById(R.id.tv_subscribe_list_expandableListView);
		ExpandableListAdapter booked = list.getExpandableListAdapter();
		assertEquals(1, booked.getGroupCount());
		assertEquals(1, booked.getChildrenCount(0));
		View bookedRow = booked.getChildView(0, 0, true, null, list);
		assertEquals("足球之夜", ((TextView) bookedRow.findViewById(R.id.tv_subscibe_tv_list_item_show_name_textView))
				.getText().toString());

		// cancel it in the bookings list
		bookedRow.findViewById(R.id.tv_subscibe_tv_list_item_flag_imageView).performClick();

		// The same adapter is now empty and the alarm is gone.
		assertEquals(0, booked.getGroupCount());
		assertEquals(0, alarms.getScheduledAlarms().size());
		// A fresh bookings screen confirms the booking was removed from storage too.
		bookings = Robolectric.buildActivity(ProgramSubscribeActivity.class).setup().get();
		list = (ExpandableListView) bookings.findViewById(R.id.tv_subscribe_list_expandableListView);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void channelSearchByPinyinPrefixFindsTheChannelAndProgrammeSearchListsTheServersMatches()
			throws Exception {
		GloabApplication app = (GloabApplication) RuntimeEnvironment.getApplication();
		// the live page has loaded the channel groups
		app.setmChannelGroup(JSONUtils.parseChannelGroup("0", app));
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ExpandableListView results = (ExpandableListView) search.findViewById(R.id.channelList);

		((EditText) search.findViewById(R.id.search_content)).setText("tiyu");
		search.findViewById(R.id.search_btn).performClick();

		// The pinyin query tiyu finds 体育频道, the only match, in one group.
		assertTrue(waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1, 5000));
		ExpandableListAdapter channels = results.getExpandableListAdapter();
		assertEquals(1, channels.getChildrenCount(0));
		assertEquals("体育频道", ((Channel) channels.getChild(0, 0)).getName());

		// the live page's search screen lists it by its pinyin initials
		ChannelSearchActivity live = Robolectric.buildActivity(ChannelSearchActivity.class).setup().get();
		final ExpandableListView hits = (ExpandableListView) live.findViewById(R.id.search_result);
		((EditText) live.findViewById(R.id.search_content)).setText("typd");
		// Advances the main looper's clock by 500 ms, running anything posted with a delay up to
		// then, before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A null adapter counts as not ready yet.
		assertTrue(waitFor(() -> hits.getExpandableListAdapter() != null && hits.getExpandableListAdapter().getChildrenCount(0) == 1, 5000));
		assertEquals("体育频道", ((Channel) hits.getExpandableListAdapter().getChild(0, 0)).getName());

		// switch to programmes through the type popup, and search a title
		search.findViewById(R.id.showText).performClick();
		// Clicking the popup's content switches the search type to programmes.
		shadowOf(app).getLatestPopupWindow().getContentView().performClick();
		((EditText) search.findViewById(R.id.search_content)).setText("足球");
		search.findViewById(R.id.search_btn).performClick();

		assertTrue(waitFor(() -> results.getExpandableListAdapter().getGroupCount() > 0, 5000));
		ExpandableListAdapter programmes = results.getExpandableListAdapter();
		// this week's matches, a group per day
		assertEquals(7, programmes.getGroupCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(1, programmes.getChildrenCount(i));
			Program p = (Program) programmes.getChild(i, 0);
			assertEquals("足球之夜", p.getTitle());
			assertEquals("体育频道", p.getChannel_Name());
		}
	}

	@Test
	public void aUserLinkWithoutANameIsRefusedAndAGoodOneIsListedInMyChannels() throws Exception {
		AddUrlActivity add = Robolectric.buildActivity(AddUrlActivity.class).setup().get();
		EditText name = (EditText) add.findViewById(R.id.addurl_name);
		EditText url = (EditText) add.findViewById(R.id.addurl_content);

		// A URL with no name.
		url.setText("http://127.0.0.1:8765/live/mine.m3u8");
		add.findViewById(R.id.addurl_tosave).performClick();

		// Saving without a name shows this toast and keeps the URL that was typed.
		assertEquals("请填写频道名称和播放地址", ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1:8765/live/mine.m3u8", url.getText().toString());

		name.setText("我的台");
		add.findViewById(R.id.addurl_tosave).performClick();

		// A complete link shows a dialog and clears the name field.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", name.getText().toString());

		ChannelMineActivity mine = Robolectric.buildActivity(ChannelMineActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.arealive_expandableListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Finds the group whose id is 40000; links stays -1 if there is none.
		int links = -1;
		for (int i = 0; i < groups.getGroupCount(); i++) {
			if ("40000".equals(((AreaLive) groups.getGroup(i)).getId())) {
				links = i;
			}
		}
		// the add button, then the link
		assertEquals(2, groups.getChildrenCount(links));
		// Child 1, after the add button, is the new link.
		View row = groups.getChildView(links, 1, true, null, list);
		assertEquals("我的台", ((TextView) row.findViewById(R.id.addlinkname)).getText().toString());
	}

	@Test
	public void theUserProtocolAndAboutPagesOpenFromMore() throws Exception {
		// A plain FragmentActivity hosts MoreFragment in android.R.id.content.
		// executePendingTransactions commits it at once, so R.id.more can be found.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView more = (ListView) host.findViewById(R.id.more);
		String[] titles = { "免责声明", "关于" };
		int[] texts = { R.string.user_protocol_text, R.string.about_text };
		List<Class<? extends Activity>> pages = Arrays.asList(UserProtocolActivity.class, AboutActivity.class);
		for (int i = 0; i < titles.length; i++) {
			// The item positions come from MoreFragment's constants, and the title check confirms
			// each one.
			int position = i == 0 ? MoreFragment.USER_PROTOCOL : MoreFragment.MORE_ABOUT;
			assertEquals(titles[i], ((MoreItemData) more.getAdapter().getItem(position)).getTitle());

			// The click passes a freshly built row view, with the position as its id.
			more.performItemClick(more.getAdapter().getView(position, null, more), position, position);

			// The started intent must name the page's class; open then builds that page from the
			// same intent.
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(pages.get(i).getName(), opened.getComponent().getClassName());
			Activity page = open(pages.get(i), opened);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.header_title)).getText().toString());
			assertEquals(page.getString(texts[i]), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
			// The back button finishes the page.
			page.findViewById(R.id.rl_back).performClick();
			assertTrue(page.isFinishing());
		}
	}

	/**
	 * The RealTabHost shadows let TabHost build its tab views and start each tab's activity.
	 */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
	public void theOlderTabHostOpensWithItsTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] titles = { "直播", "正在热播", "电影", "电视剧", "更多" };
		assertEquals(titles.length, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText))
					.getText().toString());
		}
		// each tab shows its screen: live groups, hot now, movies, TV series, More
		int[] views = { R.id.subscribe_list, R.id.hot_listView, R.id.movie_listview, R.id.gv_teleplay, R.id.more };
		for (int i = 0; i < titles.length; i++) {
			tabs.setCurrentTab(i);
			// Runs the work the tab switch posted before its view is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], tabs.getCurrentTabTag());
			assertNotNull(tabs.getCurrentView().findViewById(views[i]));
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);
			// The label of the current tab is green.
			assertEquals(main.getResources().getColor(R.color.green), label.getCurrentTextColor());
		}
	}

	/**
	 * Builds the activity with the given intent and runs it through setup.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
