/*
 * Lists booked TV programmes grouped by day in an expandable list. Each WellTvSubscribe is a
 * group: its title data supplies the date and weekday header, and its subscribe data supplies
 * child rows with time, channel and show name. Tapping a child's flag image deletes that booking
 * through the ScheduleProgramManager and removes it from the in-memory list. It also drops the day
 * when no bookings remain, then refreshes the list. The adapter keeps the caller's list reference,
 * so these removals change that same list.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.elritia.mobiletv.widget.TvSubscribeData;
import com.elritia.mobiletv.widget.WellTvSubscribe;

import java.util.List;

/**
 * 预约 适配器
 * 
 */
public class TvLiveSubscribeAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<WellTvSubscribe> mWellTvSubscribes;
	/**
	 * Obtained once in the constructor and used only by the child click handler to delete bookings
	 * by id.
	 */
	ScheduleProgramManager manager ;	
	
	public TvLiveSubscribeAdapter(Activity context,
			List<WellTvSubscribe> wellTvSubscribes) {
		mContext = context;
		mWellTvSubscribes = wellTvSubscribes;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = ScheduleProgramManager.getInstance(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWellTvSubscribes != null ? mWellTvSubscribes.get(groupPosition)
				.getSubscribeData().get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public final class ViewHolder {
		public TextView time;
		public TextView channel;
		public TextView show;
		public ImageView subscribe;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Positions are copied into finals so the click listener can read them. They are the
		// positions at bind time, and notifyDataSetChanged after each removal rebinds the rows so
		// that new listeners capture the shifted positions.
		final int group = groupPosition;
		final int child = childPosition;
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.tv_subscibe_expandlist_item, null);
			holder.channel = (TextView) convertView
					.findViewById(R.id.tv_subscibe_tv_list_item_tv_name_textView);
			holder.show = (TextView) convertView
					.findViewById(R.id.tv_subscibe_tv_list_item_show_name_textView);
			holder.subscribe = (ImageView) convertView
					.findViewById(R.id.tv_subscibe_tv_list_item_flag_imageView);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_subscibe_tv_list_item_time_current_textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are only filled when groups exist. Otherwise a recycled row keeps its old text and
		// listener.
		if (mWellTvSubscribes != null && mWellTvSubscribes.size() > 0) {

			String timeString = mWellTvSubscribes.get(groupPosition)
					.getSubscribeData().get(childPosition).getTime();
			String channString = mWellTvSubscribes.get(groupPosition)
					.getSubscribeData().get(childPosition).getChannel();
			String showString = mWellTvSubscribes.get(groupPosition)
					.getSubscribeData().get(childPosition).getShowName();
			// A new listener is set on every bind, replacing the one a recycled row carried from
			// its previous position.
			holder.subscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = mWellTvSubscribes.get(group)
							.getSubscribeData().get(child).getId();
				      // The stored booking is deleted first, using the id read from the same child
				      // that is then removed from the list.
				      manager.deleteSchedule(id);
					mWellTvSubscribes.get(group).getSubscribeData()
							.remove(child);

					// 当天已无预约时移除整组
					if (mWellTvSubscribes.get(group).getSubscribeData().size() == 0) {

						// Removing a group shifts every later day group down by one position.
						mWellTvSubscribes.remove(group);
					}

					// Redraws groups and children so the removed row disappears and positions are
					// recomputed.
					notifyDataSetChanged();
				}
			});

			holder.time.setText(timeString);
			holder.channel.setText(channString);
			holder.show.setText(showString);

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the list is null. Otherwise groupPosition must be a valid index into the
		// day list.
		return mWellTvSubscribes != null ? mWellTvSubscribes.get(groupPosition)
				.getSubscribeData().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWellTvSubscribes != null ? mWellTvSubscribes.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return mWellTvSubscribes != null ? mWellTvSubscribes.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is inflated on each call and convertView is not reused.
		View titleView = mInflater.inflate(R.layout.tv_subscibe_expanlist_header, null);
		
		TextView titleDate = (TextView) titleView.findViewById(R.id.tv_live_subscribe_expandlist_header_date);
		TextView titleWeek = (TextView) titleView.findViewById(R.id.tv_live_subscribe_expandlist_header_week);
		
		if (mWellTvSubscribes != null && mWellTvSubscribes.size() > 0) {
			String dateString = mWellTvSubscribes.get(groupPosition).getTitleData().getDate();
			String weekString = mWellTvSubscribes.get(groupPosition).getTitleData().getWeek();
			
			titleDate.setText(dateString);
			titleWeek.setText(weekString);
			
		}
		
		
		
		return titleView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
