/*
 * Renders one channel's programme schedule as list rows, colouring each row as finished, playing
 * or upcoming by comparing its date and start time with the current date and time. Tapping a row's
 * flag icon books or unbooks that programme. getView both draws and changes state: it sets the
 * play flag on each Program, records the last playing row in mPosition, and removes bookings for
 * programmes that have already started, all through ScheduleProgramManager. The click handler uses
 * the same list and the same channel key, so a booking made by a tap is the one getView later
 * looks up.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LiveProgramAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater = null;
	private Context mContext = null;
	private List<Program> mProgramList = null;
	private List<Program> mliveListDataNext = null;
	private String mTvName = "";
	int mWeekindex = 0;
	int numIndex = 0;
	private String mTvUuid;
	/**
	 * Index of the last row getView drew as playing; it stays -1 until such a row is drawn and is
	 * never reset when a later pass finds no playing row.
	 */
	private int mPosition = -1;
	/**
	 * Holds only the id and name given to the constructor, and is the channel key passed with
	 * every check, delete and schedule call.
	 */
	private Channel mChannel = new Channel();
	private ScheduleProgramManager manager;

	/**
	 * Meaningful only after the list has drawn the playing row, since only getView sets mPosition.
	 */
	public int getmPosition() {
		return mPosition;
	}

	/**
	 * programList is held by reference, not copied, and getView writes the play flag back into its
	 * Program items. Bookings go through ScheduleProgramManager, which derives the alarm request
	 * code from the channel and the start time; index and weekindex are no longer read.
	 */
	public LiveProgramAdapter(Context context, List<Program> programList,
			List<Program> liveListDataNext, String TvName, int index,
			int weekindex, String tvUuid) {
		this.mContext = context;
		this.mProgramList = programList;
		this.mliveListDataNext = liveListDataNext;
		this.mlayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getWeekDate = new GetWeekDate();
		mTvName = TvName;
		mWeekindex = weekindex;
		numIndex = index;
		mTvUuid = tvUuid;
		mChannel.setId(tvUuid);
		mChannel.setName(TvName);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		manager = ScheduleProgramManager.getInstance((Activity) context);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (mProgramList != null) && (mProgramList.size() > 0) ? mProgramList
				.size() : 0;
	}

	@Override
	public Object getItem(int paramInt) {
		return mProgramList != null ? mProgramList.get(paramInt) : null;
	}

	@Override
	public long getItemId(int position) {
		return mProgramList != null ? position : 0;
	}

	Handler cHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	public final class ViewHolder {
		public ImageView icon;
		public TextView time;
		public TextView showName;
		public ImageView flag;
		public TextView playing;
	}

	/**
	 * Created in the constructor and read on every getView call and every tap to get the current
	 * date and time.
	 */
	GetWeekDate getWeekDate;

	@Override
	public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
		// Read once per row, so every comparison made while drawing this row uses the same moment.
		String nowTime = getWeekDate.getCurrentTime();
		final String nowDate = getWeekDate.getCurrentDate();
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mlayoutInflater.inflate(
					R.layout.play_list_detail_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.live_tv_list_item_time_icon_imageView);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.live_tv_list_item_time_current_textView);
			viewHolder.showName = (TextView) convertView
					.findViewById(R.id.live_tv_list_item_show_name_textView);
			viewHolder.flag = (ImageView) convertView
					.findViewById(R.id.live_tv_list_item_flag_imageView);
			viewHolder.playing = (TextView) convertView
					.findViewById(R.id.program_playing);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mProgramList != null && mProgramList.size() != 0) {
			final Program localLiveTVDate = mProgramList.get(position);
			String timeToDB = localLiveTVDate.getPlayTime();
			// The start time is cut at its last ':', so "20:30:00" becomes "20:30"; that text is
			// both shown and compared with nowTime. The comparisons are lexicographic, so they
			// order times correctly only when both strings are zero-padded in the same form.
			timeToDB = timeToDB.substring(0, timeToDB.lastIndexOf(":"));
			String dateFromList = localLiveTVDate.getPlayDate();

			if (dateFromList.equals(nowDate)) {

				if (timeToDB.compareTo(nowTime) < 0) {
					// 在播时间前的
					viewHolder.flag.setVisibility(View.INVISIBLE);
					viewHolder.time.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
					viewHolder.showName.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
				} else {
					viewHolder.flag.setVisibility(View.VISIBLE);
					// 没有在播的
					viewHolder.time.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_future));
					viewHolder.showName.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_future));
				}
				// Example: rows start at 19:00 and 19:30 and nowTime is 19:10. Row 0 is playing
				// because 19:10 is after 19:00 and before 19:30. At exactly 19:30 row 0 no longer
				// matches, and row 1 matches on equality.
				if (position + 1 < mProgramList.size()) {
					String temp = mProgramList.get(position + 1).getPlayTime();
					String timeToDB1 = temp
							.substring(0, temp.lastIndexOf(":"));
					if (nowTime.compareTo(timeToDB) == 0
							|| (nowTime.compareTo(timeToDB) > 0 && nowTime
									.compareTo(timeToDB1) < 0)) {
						// 更新播放节目
						viewHolder.icon.setVisibility(View.VISIBLE);
						mProgramList.get(position).setPlay(true);
						viewHolder.time.setTextColor(mContext.getResources()
								.getColor(R.color.program_play_color));
						viewHolder.showName.setTextColor(mContext
								.getResources().getColor(
										R.color.program_play_color));
						viewHolder.playing.setTextColor(mContext
								.getResources().getColor(
										R.color.program_play_color));
						viewHolder.playing.setVisibility(View.VISIBLE);
						viewHolder.flag.setVisibility(View.GONE);
						mPosition = position;
					} else {
						// 没有在播的
						viewHolder.icon.setVisibility(View.GONE);
						mProgramList.get(position).setPlay(false);
						viewHolder.playing.setVisibility(View.GONE);
					}
				}
				// The last row has no successor, so it counts as playing from its start time
				// onward, for the rest of the day.
				if (position + 1 == mProgramList.size()) {
					if (nowTime.compareTo(timeToDB) == 0
							|| nowTime.compareTo(timeToDB) > 0) {
						// 更新播放节目
						viewHolder.icon.setVisibility(View.VISIBLE);
						mProgramList.get(position).setPlay(true);
						viewHolder.time.setTextColor(mContext.getResources()
								.getColor(R.color.program_play_color));
						viewHolder.showName.setTextColor(mContext
								.getResources().getColor(
										R.color.program_play_color));
						mPosition = position;
						viewHolder.playing.setTextColor(mContext
								.getResources().getColor(
										R.color.program_play_color));
						viewHolder.playing.setVisibility(View.VISIBLE);
						viewHolder.flag.setVisibility(View.GONE);

					} else {
						// 没有在播的
						viewHolder.icon.setVisibility(View.GONE);
						mProgramList.get(position).setPlay(false);
						viewHolder.playing.setVisibility(View.GONE);
					}
				}
			} else {
				// 日期不是当天
				viewHolder.icon.setVisibility(View.INVISIBLE);
				mProgramList.get(position).setPlay(false);
				viewHolder.time.setTextColor(mContext.getResources().getColor(
						R.color.program_play_future));
				viewHolder.showName.setTextColor(mContext.getResources()
						.getColor(R.color.program_play_future));
				if (dateFromList.compareTo(nowDate) < 0) {
					//在播时间前的
					viewHolder.flag.setVisibility(View.INVISIBLE);
					viewHolder.time.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
					viewHolder.showName.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
					if (dateFromList.compareTo(nowDate) == -1) {
						if (mliveListDataNext != null && !Constant.isExit) {
							// For an earlier day, only the row at position
							// mliveListDataNext.size()-1 is drawn as playing, and only when that
							// list exists and Constant.isExit is false. Its Program's play flag is
							// still left false.
							if (position + 1 == mliveListDataNext.size()) {
								viewHolder.icon.setVisibility(View.VISIBLE);
								viewHolder.time.setTextColor(mContext
										.getResources().getColor(
												R.color.program_play_color));
								viewHolder.showName
										.setTextColor(mContext.getResources()
												.getColor(
														R.color.program_play_color));
								viewHolder.playing.setVisibility(View.VISIBLE);
								viewHolder.flag.setVisibility(View.GONE);
							} else {
								viewHolder.icon.setVisibility(View.INVISIBLE);
								mProgramList.get(position).setPlay(false);
								viewHolder.time.setTextColor(mContext
										.getResources().getColor(
												R.color.program_play_finish));
								viewHolder.showName
										.setTextColor(mContext.getResources()
												.getColor(
														R.color.program_play_finish));
								viewHolder.playing.setVisibility(View.GONE);
							}
						}
					}
				} else{
					viewHolder.time.setTextColor(mContext.getResources().getColor(
							R.color.program_play_future));
					viewHolder.showName.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_future));
				}
			}

			// Subscription state is looked up by channel and programme. Bookings that have already
			// started are removed from the store here, as a side effect of rendering.
			if (manager.checkSchedule(mChannel, localLiveTVDate) != 0) {
				// Example: a booking for today at 21:00 keeps the booked icon while nowTime is
				// 20:00. Once nowTime reaches 21:00 the booking is deleted and the row is drawn as
				// finished.
				if (dateFromList.compareTo(nowDate) < 0) {
					// 在播时间前的
					manager.deleteSchedule(mChannel, localLiveTVDate);
					viewHolder.flag.setVisibility(View.INVISIBLE);
					viewHolder.time.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
					viewHolder.showName.setTextColor(mContext.getResources()
							.getColor(R.color.program_play_finish));
				} else if (dateFromList.compareTo(nowDate) == 0) {
					if (timeToDB.compareTo(nowTime) < 0
							|| timeToDB.equals(nowTime)) {
						manager.deleteSchedule(mChannel, localLiveTVDate);
						viewHolder.flag.setVisibility(View.INVISIBLE);
						viewHolder.time.setTextColor(mContext.getResources()
								.getColor(R.color.program_play_finish));
						viewHolder.showName.setTextColor(mContext
								.getResources().getColor(
										R.color.program_play_finish));
					} else {
						viewHolder.flag.setImageResource(R.drawable.ydbt2);
					}

				} else if (dateFromList.compareTo(nowDate) > 0) {
					// 订阅在播后的
					viewHolder.flag.setImageResource(R.drawable.ydbt2);

				}
			} else {
				// 没有订阅
				viewHolder.flag.setImageResource(R.drawable.ydbt1);
			}

			// The listener reads the list at tap time, so it acts on whatever Program is then at
			// this index.
			final int index = position;
			// A new listener is set on every bind, so a recycled flag view always acts on the row
			// it currently shows.
			viewHolder.flag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read again at tap time, because the row may have been drawn long before the
					// tap.
					String nowTime = getWeekDate.getCurrentTime();
					String nowDate = getWeekDate.getCurrentDate();
					// v is the flag view itself, and findViewById also matches a view's own id, so
					// flag refers to v.
					final ImageView flag = (ImageView) v
							.findViewById(R.id.live_tv_list_item_flag_imageView);
					String date = mProgramList.get(index).getPlayDate();
					String time = mProgramList.get(index).getPlayTime();
					String timeToDB = time.substring(0, time.lastIndexOf(":"));
					String name = mProgramList.get(index).getTitle();

					String year = date.substring(0, date.indexOf("-"));
					String month = date.substring(date.indexOf("-") + 1,
							date.lastIndexOf("-"));
					String day = date.substring(date.lastIndexOf("-") + 1);
					String hour = timeToDB.substring(0, timeToDB.indexOf(":"));
					String minute = timeToDB
							.substring(timeToDB.indexOf(":") + 1);
					String programName = name;
					// Tapping toggles the booking. An existing booking is deleted and its alarm
					// cancelled under the code it was saved with.
					if (manager.checkSchedule(mChannel, mProgramList.get(index)) != 0) {
						flag.setImageResource(R.drawable.ydbt1);
						manager.deleteSchedule(mChannel, mProgramList.get(index));
						MobclickAgent.onEvent(mContext, "subscribeTV", mTvName);
					} else {
						// Only future programmes can be booked: today with a start after now, or a
						// later date. A programme today that has already started is not booked,
						// and a toast appears only if getView marked it as playing. Earlier dates
						// do nothing.
						if (date.compareTo(nowDate) == 0) {
							if (timeToDB.compareTo(nowTime) > 0) {
								// 当天订阅在播后的
								flag.setImageResource(R.drawable.ydbt2);
								manager.scheduleProgram(mChannel, mProgramList.get(index));
								MobclickAgent.onEvent(mContext, "subscribeTV",
										mTvName);
							}else {
								if (mProgramList.get(index).isPlay()) {
									Toast.makeText(mContext, "节目正在播放",
											Toast.LENGTH_SHORT).show();
								}
							}
						}else if (date.compareTo(nowDate) > 0) {
							// 订阅在播后的
							flag.setImageResource(R.drawable.ydbt2);
							manager.scheduleProgram(mChannel, mProgramList.get(index));
							MobclickAgent.onEvent(mContext, "subscribeTV",mTvName);
						}
					}

				}

			});
			viewHolder.time.setText(timeToDB);
			String name = mProgramList.get(position).getTitle();
			// For SCREEN values 1 to 7 the title is capped at 10 + SCREEN characters followed by
			// "...". For example, with SCREEN 3 a 20-character title shows its first 13
			// characters. Other values leave the title whole.
			switch (Constant.SCREEN) {
			case 7:
				if (name.length() > 17) {
					name = name.substring(0, 17) + "...";
				}
				break;
			case 6:
				if (name.length() > 16) {
					name = name.substring(0, 16) + "...";
				}
				break;
			case 5:
				if (name.length() > 15) {
					name = name.substring(0, 15) + "...";
				}
				break;
			case 4:
				if (name.length() > 14) {
					name = name.substring(0, 14) + "...";
				}
				break;
			case 3:
				if (name.length() > 13) {
					name = name.substring(0, 13) + "...";
				}
				break;
			case 2:
				if (name.length() > 12) {
					name = name.substring(0, 12) + "...";
				}
				break;
			case 1:
				if (name.length() > 11) {
					name = name.substring(0, 11) + "...";
				}
				break;

			default:
				break;
			}
			viewHolder.showName.setText(name);
		} else {
			// A null row is returned only when the list is empty; getCount reports 0 then, so the
			// list does not ask for rows.
			convertView = null;
		}
		return convertView;
	}

}
