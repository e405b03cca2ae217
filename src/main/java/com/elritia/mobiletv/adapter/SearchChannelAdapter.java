/*
 * Binds a list of area groups, each holding a list of channels, to an ExpandableListView, with one
 * group row per area and one child row per channel. Each child row shows the channel name, its
 * icon, the current program text and a button that opens a program list activity. Program text is
 * read from a map held on the application object, and PlayAnalysis fetches it asynchronously. Its
 * callbacks find the target TextView by tag and store the result in that map. When scrolling
 * stops, a listener re-reads the visible rows through mCacheView, the views recorded by
 * getChildView under group and child keys. setLocation marks one child row with a visible line.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.MyPrograListActivity;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.ImageDownloader;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.util.StringUtils;

public class SearchChannelAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader;
	private List<AreaLive> mAreaLiveList;
	/**
	 * Group and child position of the marked row; a null group position means no row shows its
	 * line.
	 */
	private Integer mChildLocation, mGroupLocation;
	/**
	 * Chooses whether the open transition is applied to the parent activity or to mActivity
	 * itself.
	 */
	private Boolean isTab = false;
	/**
	 * Reassigned on every getChildView call, so it only holds the holder of the row currently
	 * being bound.
	 */
	private ChildViewHolder mViewHolder;
	private GroupHolder mGroupHolder;
	private ExpandableListView mExpandableListView;

	private GloabApplication mApp;

	/**
	 * Stores the marked row and redraws, so getChildView can update the line visibility on every
	 * visible child.
	 */
	public void setLocation(Integer groupLocation, Integer childLocation) {
		this.mGroupLocation = groupLocation;
		this.mChildLocation = childLocation;
		notifyDataSetChanged();
	}

	// 保存已经加载过节目信息的ChidView
	private Map<String, View> mCacheView = new HashMap<String, View>();

	/**
	 * The scroll listener maps flat list positions back into areaLiveList, so listView must be the
	 * list this adapter feeds.
	 */
	public SearchChannelAdapter(Activity activity,
			List<AreaLive> areaLiveList, ExpandableListView listView,
			Boolean mIsTab) {
		this.mActivity = activity;
		this.mAreaLiveList = areaLiveList;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mExpandableListView = listView;
		this.isTab = mIsTab;

		this.mApp = (GloabApplication) mActivity.getApplication();

		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The refresh runs only once scrolling has come to rest, not on every scroll
				// frame.
				if (scrollState == SCROLL_STATE_IDLE) {
					int first = view.getFirstVisiblePosition();
					int last = view.getLastVisiblePosition();

					for (int i = first; i <= last; i++) {
						// getExpandableListPosition packs a flat position into group and child
						// parts; the child part is -1 when the row is a group header.
						int groupID = ExpandableListView
								.getPackedPositionGroup(mExpandableListView
										.getExpandableListPosition(i));
						int childID = ExpandableListView
								.getPackedPositionChild(mExpandableListView
										.getExpandableListPosition(i));
						// 子项存在的情况
						if (childID != -1) {
							final String channelID = mAreaLiveList.get(groupID)
									.getChannelList().get(childID).getId();
							// The key is built the same way as in getChildView, group then child
							// as text, so group 2 child 5 looks up "25".
							TextView tv = (TextView) mCacheView.get(groupID
									+ "" + childID)
									.findViewById(
											R.id.live_item_tv_station_current_name_textView);
							// Tagging with the channel ID lets the callback below find this
							// TextView again after the download returns.
							tv.setTag(channelID);

							// 缓存中有数据时从缓存中取
							if (mApp.getmCurProgramMap().containsKey(channelID)) {
								tv.setText(mApp.getmCurProgramMap()
										.get(channelID));
								DebugUtil
										.debug("2-从缓存中取数据设置：频道名："
												+ mAreaLiveList.get(groupID)
														.getChannelList()
														.get(childID).getName()
												+ " 节目："
												+ mApp.getmCurProgramMap()
														.get(channelID));

							} else {
								tv.setText("");
								DebugUtil
										.debug("2-缓存中无数据：频道名："
												+ mAreaLiveList.get(groupID)
														.getChannelList()
														.get(childID).getName());
							}
							// Unlike the bind path, this callback searches by channelID and writes
							// the map even when no view is found.
							PlayAnalysis.getInstance(mActivity).analysis(
									channelID, tv, new OnPlayAnalysis() {
										@Override
										public void onDownloadSucc(
												String play, String uuid,
												TextView view) {
											TextView textView = (TextView) mExpandableListView
													.findViewWithTag(channelID);
											if (textView != null) {
												textView.setText(play);
											}
											mApp.getmCurProgramMap()
													.put(channelID,
															play);
										}
									}, true);

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition)
				.getChannelList().get(childPosition) : null;
	}

	/**
	 * With hasStableIds returning true, these position-based IDs are what the list treats as
	 * stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Channel channel = mAreaLiveList.get(groupPosition)
				.getChannelList().get(childPosition);
		final String channelID = channel.getId();
		// Only a freshly inflated row starts a program fetch; a recycled row is filled from the
		// application map alone.
		if (convertView == null) {
			mViewHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.arealive_item_child, null);
			mViewHolder.mLiveIcon = (ImageView) convertView
					.findViewById(R.id.live_item_tv_icon_imageView);
			mViewHolder.mLine = (ImageView) convertView
					.findViewById(R.id.iv_line);
			mViewHolder.mCurrProgram = (TextView) convertView
					.findViewById(R.id.live_item_tv_station_current_name_textView);
			mViewHolder.mLiveName = (TextView) convertView
					.findViewById(R.id.live_item_tv_station_name_textView);
			mViewHolder.mLiveProgram = (ImageButton) convertView
					.findViewById(R.id.tv_order_list);

			// 用频道ID作TAG，下载完成后据此找回对应的TextView
			mViewHolder.mCurrProgram.setTag(channelID);
			// The text stays blank until the fetch callback fills it in.
			mViewHolder.mCurrProgram.setText("");

			PlayAnalysis.getInstance(mActivity).analysis(channelID,
					mViewHolder.mCurrProgram, new OnPlayAnalysis() {
						@Override
						public void onDownloadSucc(String play, String uuid,
								TextView view) {
							// The lookup here uses the uuid passed to the callback, and the map is
							// written only when a view with that tag is still attached.
							TextView mTextView = (TextView) mExpandableListView
									.findViewWithTag(uuid);
							if (mTextView != null) {
								mTextView.setText(play);
								mApp.getmCurProgramMap().put(channelID, play);
							}

						}
					}, false);
			
	
			convertView.setTag(mViewHolder);
		} else {
			// Re-tagging a recycled row with the new channel ID means a late callback searching by
			// the old ID no longer matches this view.
			mViewHolder = (ChildViewHolder) convertView.getTag();
			
			// 缓存中有数据时从缓存中取
			if (mApp.getmCurProgramMap().containsKey(channelID)) {
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
				DebugUtil.debug("1-从缓存中取数据设置：频道名："+mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName()+ " 节目："+ mApp.getmCurProgramMap().get(channelID));
					
			}
			// 缓存中无数据
			else{
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText("");
				DebugUtil.debug("1-缓存中无数据：频道名："+mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName());
			
			}
			
		}

		// Both stored positions must match; mChildLocation is unboxed here, after mGroupLocation
		// has been checked for null.
		if (mGroupLocation != null && mGroupLocation == groupPosition
				&& mChildLocation == childPosition) {
			mViewHolder.mLine.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mLine.setVisibility(View.INVISIBLE);
		}

		// A playback value of exactly 1 selects the playback button image; null or any other value
		// selects the default image.
		if (channel != null && channel.getPlayback() != null
				&& channel.getPlayback() == 1) {
			mViewHolder.mLiveProgram
					.setBackgroundResource(R.drawable.playback_bt);
		} else {
			mViewHolder.mLiveProgram
					.setBackgroundResource(R.drawable.arealive_bt_jmd);
		}
		mViewHolder.mLiveName.setText(channel.getName());
		// The downloader is created lazily on the first child bind and then reused for every row.
		if (mImageDownloader == null) {
			mImageDownloader = new ImageDownloader();
		}

		// Tagging the icon with its URL lets the download callback find the right ImageView even
		// if rows have been recycled meanwhile.
		String tvIconUrl = channel.getImage().getUrl();
		if (!StringUtils.isEmpty(tvIconUrl)) {
			mViewHolder.mLiveIcon.setTag(tvIconUrl);
			// Clearing the drawable keeps a recycled row from showing the previous channel's icon
			// while the new one loads.
			mViewHolder.mLiveIcon.setImageDrawable(null);
			mImageDownloader.imageDownload(tvIconUrl, mViewHolder.mLiveIcon,
					"/com.elritia.mobiletv/TV_ICONS/", mActivity,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView view) {
							try {
								ImageView imageView = (ImageView) mExpandableListView
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setBackgroundDrawable(null);
									// Resetting the tag stops a repeated callback for the same URL
									// from finding this view again.
									imageView.setTag("");
								}
							} catch (ClassCastException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, null);
		}
		
		// A link download is requested for the channel on every bind of its row.
		ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);

		// The listener is replaced on each bind so the click always opens the channel currently
		// shown in this row.
		mViewHolder.mLiveProgram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("channel", channel);
				intent.setClass(mActivity, MyPrograListActivity.class);
				mActivity.startActivity(intent);
				// When hosted in a tab, the transition has to be set on the parent activity.
				if (isTab) {
					mActivity.getParent().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					mActivity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}

				// 友盟统计数据
				MobclickAgent.onEvent(mActivity, "live_program_browse", channel.getName());
			}
		});

		// 缓存当前的ChildView
		mCacheView.put(groupPosition + "" + childPosition, convertView);
		// The view is stored under the position key after every bind, overwriting whatever row
		// previously held that key.
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition)
				.getChannelList().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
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

	/**
	 * Group rows use the same holder pattern as child rows, with mGroupHolder holding the holder
	 * of the group row being bound.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mGroupHolder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.arealive_item_parent, null);
			mGroupHolder.areaName = (TextView) convertView.findViewById(R.id.area_name);
			mGroupHolder.clearHistory = (ImageView) convertView.findViewById(R.id.clean_history);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (GroupHolder) convertView.getTag();
		}
		// Text and button setup are skipped when the list is null or empty.
		if (null != mAreaLiveList && mAreaLiveList.size() > 0) {
			mGroupHolder.areaName.setText(mAreaLiveList.get(groupPosition).getName());
			// The clear-history button is shown only on the group whose name equals this literal
			// and is hidden on every other group.
			if (mAreaLiveList.get(groupPosition).getName().equals("最近观看")) {
				mGroupHolder.clearHistory.setVisibility(View.VISIBLE);
				mGroupHolder.clearHistory.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the stored recent channels and the application's recent list,
						// then removes the matching group from the adapter's list.
						LiveListService.getInstance(mActivity).deleteChannelRecent();
						mApp.getmRecentPlayChannel().clear();
						for (AreaLive areaLive : mAreaLiveList) {
							if (areaLive.getName().equals("最近观看")) {
								mAreaLiveList.remove(areaLive);
								DebugUtil.error("===删除播放历史频道1====");
								notifyDataSetChanged();
								// Breaking right after the removal keeps the for-each loop from
								// stepping its iterator over the list it just modified.
								break;
							}
						}
					}
				});
			} else {
				mGroupHolder.clearHistory.setVisibility(View.GONE);
			}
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
	 * Swaps in a new list reference and redraws; the holders and cached views are reused against
	 * the new data.
	 */
	public void setmAreaLiveList(List<AreaLive> mAreaLiveList) {
		this.mAreaLiveList = mAreaLiveList;
		notifyDataSetChanged();
	}

	/**
	 * Holds the child row views found once at inflation and stored as the row's tag.
	 */
	public final class ChildViewHolder {
		public TextView mLiveName;
		public TextView mCurrProgram;
		public ImageView mLine;
		public ImageView mLiveIcon;
		public ImageButton mLiveProgram;
		
	}
	
	/**
	 * Holds the group header views, which are stored as the tag of the header row.
	 */
	class GroupHolder{
		private TextView areaName;
		private ImageView clearHistory;
	}
}
