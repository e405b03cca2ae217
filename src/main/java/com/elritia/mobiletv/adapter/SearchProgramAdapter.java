/*
 * Feeds an ExpandableListView of search results: each group is an AreaLive whose id and name fill
 * the date and weekday labels, and each child is one of its Program entries. Each child row
 * compares the program's date and start and end times with the current date and time, as strings,
 * to pick a look. A row is either finished (optionally with the 回看 label), playing now (with the
 * 正在播放 label), or upcoming (with a reservation clock). Reservation state goes through
 * ScheduleProgramManager, both when a row is drawn and when the clock is tapped. Tapping 正在播放 runs
 * LoadChannel off the UI thread to resolve the channel and a live link, then starts PlayerActivity
 * on the first link.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.StringUtils;
import org.melvetor.danmaku.util.TimeFormat;

public class SearchProgramAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<AreaLive> mAreaLiveList;
	private Activity mActivity;
	/**
	 * Holder of the child row most recently bound by getChildView; the click listeners do not read
	 * it, since they capture their program and receive the clicked view.
	 */
	private ChildViewHolder mViewHolder;
	private GroupHolder mGroupHolder;
	private GloabApplication mApp;
	private Integer mGroupLocation;
	private Integer mChildLocation;
	/**
	 * Set by LoadChannel on its worker thread and read back in its onPostExecute, which hands it
	 * to startToPlayActivity; each run first overwrites it with the database lookup.
	 */
	LiveLink mLiveLink;
	/**
	 * Reservation store, fetched once per adapter and used both to check stored reservations while
	 * binding and to add or delete them on a clock tap.
	 */
	ScheduleProgramManager manager;

	public void setLocation (Integer mGroupLocation,Integer mChildLocation){
		this.mGroupLocation=mGroupLocation;
		this.mChildLocation=mChildLocation;
		notifyDataSetChanged();
	}
	/**
	 * Grabs the inflater, the application object and the schedule manager that the row binders
	 * rely on, so it must run with a live activity.
	 */
	public SearchProgramAdapter(Activity mActivity, ExpandableListView mView) {
		this.mActivity = mActivity;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApp = (GloabApplication) mActivity.getApplication();
		manager=ScheduleProgramManager.getInstance(mActivity);
		mView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
			// 由于用户的操作，屏幕产生惯性滑动时为2
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// firstVisibleItem:当前第一个可见的item的位置
			// visibleItemCount：当前能见得item个数
			// totalItemCount：item的总数
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public Program getChild(int groupPosition, int childPosition) {

		// Null only when no list has been set; an out-of-range position throws from List.get
		// instead.
		return mAreaLiveList != null ? (Program) mAreaLiveList.get(groupPosition)
				.getProgramsList().get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are positions within the group, so two groups share ids such as 0 and 1.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		// Both strings are read once per row and compared lexically with the program's strings
		// below, so the formats must match and be fixed-width for string order to follow time
		// order.
		final String time = TimeFormat.formatSystemCurrentTime(); // 获取系统当前时间
		final String dateString = TimeFormat.forMatDate();

		// The holder is cached in the row's tag, so on a recycled row colours, visibility and
		// listeners carry over unless the branch below sets them again.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.search_proram_child, null);
			mViewHolder = new ChildViewHolder();
			mViewHolder.playtime = (TextView) convertView
					.findViewById(R.id.searchProgram_playtime);
			mViewHolder.clockImg = (ImageView) convertView
					.findViewById(R.id.searchProgram_setTimeClock);
			mViewHolder.channelName = (TextView) convertView
					.findViewById(R.id.search_Program_ChannelName);
			mViewHolder.programName = (TextView) convertView
					.findViewById(R.id.search_Proram_name);
			mViewHolder.programState = (TextView) convertView
					.findViewById(R.id.searchProgram_state);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// Guards the binding for an empty group, where getChild would be asked for an index that
		// does not exist.
		if (getChildrenCount(groupPosition) > 0) {
			final Program program = getChild(groupPosition, childPosition);
			final String playTime = program.getPlayTime();
			final String playEndTime = program.getPlayEndTime();
			final String playDate = program.getPlayDate();
			mViewHolder.programName.setText(program.getTitle());
			mViewHolder.channelName.setText(program.getChannel_Name());
			// Cuts the text at its last colon, e.g. a start time of 20:30:00 shows as 20:30; a
			// time with no colon makes lastIndexOf return -1 and substring throw.
			mViewHolder.playtime.setText(playTime.substring(0,
					playTime.lastIndexOf(":")));
			String delPlayTime = playTime.substring(0,
					playTime.lastIndexOf(":"));
			final String delChannelName = program.getChannel_Name();

			// 播放完子条目布局
			if (playDate.compareTo(dateString) < 0
					|| (playDate.equals(dateString) && playTime
							.compareTo(time) < 0)) { // 播放示例时间小于当前时间即为过期
				// A program counts as started when its date is before today, or it is today and
				// its start time has passed. Any older date takes the playback branch below.
				mViewHolder.clockImg.setVisibility(View.GONE);
				mViewHolder.programName.setTextColor(mApp.getResources()
						.getColor(R.color.program_play_finish));
				mViewHolder.playtime.setTextColor(mApp.getResources().getColor(
						R.color.program_play_finish));
				mViewHolder.programName.setTextColor(mApp.getResources()
						.getColor(R.color.program_play_finish));

				// An earlier date always takes the playback branch. For today the end time is
				// compared by time of day, and an empty end time leaves the state view however the
				// recycled row left it.
				if (playDate.compareTo(dateString) < 0 || (!StringUtils.isEmpty(playEndTime) && playEndTime
						.compareTo(time) < 0)) {

					// Hidden first so a finished program with no playback address shows no label,
					// even on a recycled row that showed one.
					mViewHolder.programState.setVisibility(View.GONE);

					if (!StringUtils.isEmpty(program.getPlayback())) {

						mViewHolder.programState.setVisibility(View.VISIBLE);
						mViewHolder.programState.setText("回看");
						mViewHolder.programState.setTextColor(mApp
								.getResources().getColor(R.color.black));
					}

				} else if (playDate.equals(dateString)
						&& (!StringUtils.isEmpty(playEndTime) && playEndTime
								.compareTo(time) > 0)) { // 播放示例时间大于当前时间且小于结束时间,即为正在播放
					// Playing now: the label, time and name all take the play colour, while the
					// clock stays hidden from the outer branch.
					mViewHolder.programState.setVisibility(View.VISIBLE);
					mViewHolder.programState.setText("正在播放");
					mViewHolder.playtime.setTextColor(mApp.getResources()
							.getColor(R.color.program_play_color));
					mViewHolder.programName.setTextColor(mApp.getResources()
							.getColor(R.color.program_play_color));
					mViewHolder.programState.setTextColor(mApp.getResources()
							.getColor(R.color.program_play_color));
				}
				// The listener dispatches on the label's current text, so the text set above
				// decides between opening a replay and loading the live channel; any other text
				// does nothing.
				mViewHolder.programState
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity,
										PlayerActivity.class);

								if (((TextView) v).getText().equals(
										"回看")) {
									// Replay uses file_type 4 and two playback addresses, with a
									// title such as "Channel：Title" joined by a full-width colon.
									intent.putExtra("title", program
											.getChannel_Name()
											+ "："
											+ program.getTitle());
									intent.putExtra("file_type", 4);
									intent.putExtra("playback_url_cntv",
											program.getPlayback_cntv());
									intent.putExtra("playback_url_hs",
											program.getPlayback());
									mActivity.startActivity(intent);
								} else if (((TextView) v).getText()
										.equals("正在播放")) {
									// Finding a live link may need network fetches, so it runs in
									// LoadChannel rather than on the UI thread; the numeric id
									// becomes a String for the task's parameter.
									LoadChannel mLoadChannel = new LoadChannel();
									mLoadChannel.execute(program
											.getChannel_id() + "");
								}
							}
						});
			} else {
				// Upcoming rows show the clock, hide the state label and use the future colour;
				// checkIsSchelude then picks the clock icon and syncs the program's reserve flag
				// with the store.
				mViewHolder.clockImg.setVisibility(View.VISIBLE);
				mViewHolder.programState.setVisibility(View.GONE);
				mViewHolder.playtime.setTextColor(mApp.getResources().getColor(
						R.color.program_play_future));
				mViewHolder.programName.setTextColor(mApp.getResources()
						.getColor(R.color.program_play_future));
				checkIsSchelude(mViewHolder, program);

				// The click toggles the program captured for this binding, whatever the holder
				// shows later.
				mViewHolder.clockImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						scheduleProgram((ImageView) v, program); // 设置预约
					}
				});

			}
		}
		return convertView;
	}

	/**
	 * Resets p's reserve flag, then sets it back to true only while a stored reservation lies in
	 * the future; past ones are deleted. Example: for today's date, a stored 20:30 start and a
	 * current time starting 21:05, "20:30" sorts before it, so the reservation is deleted and the
	 * icon is not set in this call.
	 */
	public void checkIsSchelude(ChildViewHolder mviewHolde, Program p) {

		int code = manager.checkSchedule(p);

		p.setReserve(false);
		// check 结果为没有内容直接返回
		if (code == 0) {
			mviewHolde.clockImg.setImageResource(R.drawable.ydbt1);
		} else {

			String dbTimeString = p.getPlayTime().substring(0,
					p.getPlayTime().lastIndexOf(":"));// 节目预约时间
			String dateFromList = p.getPlayDate();

			String dateString = TimeFormat.forMatDate();// 当前日期
			String time = TimeFormat.formatSystemCurrentTime();// 系统当前时间
			// code 不为0则表示有预约好的节目要去check

			// 如果预约时间小于当前时间删除该节目预约提醒
			if (dateFromList.compareTo(dateString) < 0) {
				manager.deleteSchedule(p);
				// 如果预约时间等于当前时间
			} else if (dateFromList.compareTo(dateString) == 0) {
				// A start equal to or before now counts as expired.
				if (dbTimeString.compareTo(time) < 0 || dbTimeString.equals(time)) {
					manager.deleteSchedule(p);
				} else {
					// 如果预约时间大于当前时间
					// 显示该节目已预约图标， 并设置为预约
					mviewHolde.clockImg.setImageResource(R.drawable.ydbt2);
					p.setReserve(true);
				}
				// 如果预约的节目是未来其他日期
			} else if (dateFromList.compareTo(dateString) > 0) {
				mviewHolde.clockImg.setImageResource(R.drawable.ydbt2); // 显示
																		// 已预约节目图标
				p.setReserve(true);
			}

		}

	}

	/**
	 * Flips the reserve flag, then swaps the icon and adds or removes the stored reservation to
	 * match; this relies on checkIsSchelude having synced the flag with the store when the row was
	 * bound.
	 */
	private void scheduleProgram(ImageView v, Program program) {

		program.setReserve(!program.isReserve());
		if (program.isReserve()) {
			v.setImageResource(R.drawable.ydbt2);
			manager.scheduleProgram(program);
		} else {
			v.setImageResource(R.drawable.ydbt1);
			manager.deleteSchedule(program);
		}
	}

	/**
	 * Always starts with the first link in the list and resets the app's current link index to 0
	 * to match. If mLiveLink is still null after the retries, or its list is empty, nothing is
	 * started.
	 */
	private void startToPlayActivity(LiveLink mLiveLink, Channel channel) {
		if (mLiveLink == null || mLiveLink.getLinkList() == null
				|| mLiveLink.getLinkList().isEmpty()) {
			return;
		}

		Intent foregroundIntent = new Intent(mActivity, PlayerActivity.class);
		// The start goes through the application context rather than the activity, which is why
		// FLAG_ACTIVITY_NEW_TASK is set.
		foregroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApp.setmCurLinkLocation(0);
		foregroundIntent.putExtra("title", channel.getName());
		foregroundIntent.putExtra("channeI_id", channel.getId());
		foregroundIntent.putExtra("file_type", 1);
		foregroundIntent.putExtra("live_url_id", ((LinkDetail) mLiveLink.getLinkList().get(0))
				.getId());
		foregroundIntent.putExtra("quality", ((LinkDetail) mLiveLink.getLinkList().get(0))
				.getQuality());
		foregroundIntent.putExtra("source", ((LinkDetail) mLiveLink.getLinkList().get(0))
				.getSource());
		mApp.startActivity(foregroundIntent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero when no list is set; a group whose programs list is null throws here.
		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition)
				.getProgramsList().size() : 0;

	}

	@Override
	public AreaLive getGroup(int groupPosition) {

		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return mAreaLiveList != null ? mAreaLiveList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_proram_group, null);
			mGroupHolder = new GroupHolder();
			mGroupHolder.weekDay = (TextView) convertView
					.findViewById(R.id.search_playweek);
			mGroupHolder.playDate = (TextView) convertView
					.findViewById(R.id.search_playdata);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (GroupHolder) convertView.getTag();
		}

		// getGroup is null only without a list, which the count check rules out; the group's id
		// goes to the date label and its name to the weekday label.
		if (getGroupCount() > 0) {
			AreaLive areaLive = getGroup(groupPosition);
			mGroupHolder.playDate.setText(areaLive.getId());
			mGroupHolder.weekDay.setText(areaLive.getName());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the data wholesale and redraws; passing null empties the view, since every getter
	 * checks for null.
	 */
	public void setmAreaLiveList(List<AreaLive> mAreaLiveList) {
		this.mAreaLiveList = mAreaLiveList;
		notifyDataSetChanged();
	}

	/**
	 * Caches the five child views so recycled rows skip findViewById.
	 */
	class ChildViewHolder {

		ImageView clockImg;
		TextView programName;
		TextView programState;
		TextView channelName;
		TextView playtime;

	}

	/**
	 * Caches the two group labels the same way for group rows.
	 */
	class GroupHolder {

		TextView weekDay;
		TextView playDate;
	}

	/**
	 * Parses the channel and finds a link on a worker thread, then records the recent play and
	 * starts playback on the UI thread in onPostExecute.
	 */
	class LoadChannel extends AsyncTask<String, Void, Channel> {

		@Override
		protected Channel doInBackground(String... params) {

			// A failed channel parse returns null, which onPostExecute skips.
			Channel channel = JSONUtils.parseChannelByID(params[0], mApp);
			if (channel == null) {
				return null;
			}
			// The local database is tried first; only if it has no link does the loop fetch from
			// the network, at most three times. Example: two null parses and a third success end
			// with count 3 and a link set.
			mLiveLink = LiveListService.getInstance(mActivity).getLiveLink(
					channel.getId());
			int count = 0;

			while (count < 3 && mLiveLink == null) {
				// The path template gets 1 for :device and the channel's id for :channel_id before
				// parsing.
				mLiveLink = JSONUtils.parseLiveLink(
						"p2/tv/liveurls/:channel_id/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1")
								.replace(":channel_id", channel.getId()), mApp);
				count++;
			}
			return channel;
		}

		@Override
		protected void onPostExecute(Channel channel) {
			super.onPostExecute(channel);
			if (channel != null) {
				// Recorded as recently played even when no link was found, in which case
				// startToPlayActivity starts nothing.
				mApp.processRecentPlay(channel);
				startToPlayActivity(mLiveLink, channel);
			}

		}
	}
}
