/*
 * Binds area groups and their channels to an ExpandableListView, plus one special group (id
 * "40000") whose children are an "add" row followed by the user's own links. getChildView fills
 * each channel row from the application-wide current-program map, or asks PlayAnalysis for the
 * program, loads the channel icon through ImageDownloader and starts a link download. Each bound
 * row view is stored in mCacheView by group and child index. When scrolling stops, the listener
 * set in the constructor reads those cached views back to refresh the program text. setLocation
 * marks the playing row, and the "最近观看" group header carries a button that clears the
 * recent-channel history.
 */
package com.elritia.mobiletv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.AddUrlActivity;
import com.elritia.mobiletv.activity.MyPrograListActivity;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.ImageDownloader;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.UserLink;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.util.StringUtils;

/**
 * 
 * 功能：频道列表适配器
 */
@SuppressLint("InflateParams")
public class AreaLiveExpandAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	/**
	 * Group and child index of the playing row, both null until setLocation runs; getChildView
	 * only null-checks the group index before unboxing the child index, so the two must be set
	 * together.
	 */
	private Integer mGroupLocation;
	private Integer mChildLocation;
	private List<AreaLive> mAreaLiveList;
	/**
	 * Shared holder reassigned on every getChildView call, so it only describes the row being
	 * bound in that call.
	 */
	private ChildViewHolder mViewHolder;
	private LayoutInflater mInflater;
	private GroupHolder mGroupHolder;
	private ImageDownloader mImageDownloader ;
	private ExpandableListView mExpandableListView;
	private Boolean isTab = false;
	private GloabApplication mApp;
	/**
	 * Bound child views keyed by the decimal group index followed by the decimal child index, e.g.
	 * group 3 child 5 gives "35"; filled by getChildView and read by the scroll listener.
	 */
	private Map<String,View> mCacheView = new HashMap<String,View>();   //缓存cacheView
	
	/**
	 * Wires the activity, data and list view, and installs the scroll listener; the list view must
	 * be non-null because the listener is set on it immediately.
	 */
	public AreaLiveExpandAdapter(Activity context, List<AreaLive> areaLiveList,ExpandableListView mExpandableListView,Boolean isTab) {
		this.mActivity = context;
		this.mAreaLiveList = areaLiveList;
		this.mInflater = (LayoutInflater)mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
		this.mExpandableListView = mExpandableListView;
		this.isTab = isTab;
		mApp = (GloabApplication)context.getApplication();			
		// 添加滑动监听器
		this.mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

						// Work is done only once scrolling settles, so program lookups are not
						// fired for rows that merely fly past.
						if (scrollState == SCROLL_STATE_IDLE) {//显示节目
							// 获取当前可见的子元素索引
							int start_index = view.getFirstVisiblePosition();
							// 获取当前可见的最后一个子元素索引
							int end_index = view.getLastVisiblePosition();

							//循环遍历当前可见元素对象,更新频道节目名称
							for (int i = start_index; i <= end_index; i++) {
								// Flat list positions are converted to packed positions and split
								// into group and child index; header rows yield a child index of
								// -1.
								int groupID = ExpandableListView.getPackedPositionGroup(mExpandableListView
										.getExpandableListPosition(i));
								int childID = ExpandableListView.getPackedPositionChild(mExpandableListView
										.getExpandableListPosition(i));
								// The user-link group has no channel children, so its rows are
								// skipped.
								if (mAreaLiveList.get(groupID).getId().equals("40000")) {
									continue;
								}
								if (childID == -1) {
									continue;
								}
								final String channelID = mAreaLiveList.get(groupID).getChannelList().get(childID).getId();
								
								// 从缓存map里获取该view对象
								View v = mCacheView.get(groupID+""+childID);
								// Returns rather than continuing, so the first visible row that
								// was never bound ends the whole pass.
								if (v == null) {
									return;
								}
								
								// The channel id is put on the text view as its tag so the async
								// callback can find the row with findViewWithTag even after it has
								// been recycled.
								TextView tv = (TextView) v.findViewById(R.id.live_item_tv_station_current_name_textView);
								tv.setTag(channelID);
								if(mApp.getmCurProgramMap().containsKey(channelID)){	
									tv.setText(mApp.getmCurProgramMap().get(channelID));
									DebugUtil.debug("2-从缓存中取数据设置：频道名：" + mAreaLiveList.get(groupID).getChannelList().get(childID).getName() + " 节目：" + mApp.getmCurProgramMap().get(channelID));
								}else{			
									tv.setText("");
									DebugUtil.debug("2-缓存中无数据：频道名：" + mAreaLiveList.get(groupID).getChannelList().get(childID).getName());
								}
								
								// 重新分析
								PlayAnalysis.getInstance(mActivity).analysis(channelID, tv, new OnPlayAnalysis() {
									// Looks the view up by tag instead of using the passed view,
									// so a row recycled to another channel is not overwritten; the
									// map is updated even when no view matches.
									@Override
									public void onDownloadSucc(String play,	String c_url, TextView mTextView) {
										TextView mTv = (TextView) mExpandableListView.findViewWithTag(channelID);
										if (mTv != null) {
											mTv.setText(play);
										}
										mApp.getmCurProgramMap().put(channelID, play);								
									}
								}, true);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
	}


	/**
	 * Marks the playing row and redraws so only that row shows its line indicator.
	 */
	public void setLocation(Integer groupLocation, Integer childLocation) {
		this.mGroupLocation = groupLocation;
		this.mChildLocation = childLocation;
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mAreaLiveList != null?mAreaLiveList.get(groupPosition).getChannelList().get(childPosition):null;
	}

	/**
	 * Child ids are just positions within the group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Reuses the holder stored on convertView, shows the line indicator only for the setLocation
	 * row, then binds either the add/link layout or the channel layout, and finally records the
	 * view in mCacheView.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		AreaLive areaLive = getGroup(groupPosition);

		if (convertView == null) {
			mViewHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.arealive_item_child, null);
			mViewHolder.childLayout = (RelativeLayout) convertView.findViewById(R.id.childlayout);
			mViewHolder.addLayout = (RelativeLayout) convertView.findViewById(R.id.addLayout);
			mViewHolder.mLiveIcon = (ImageView) convertView.findViewById(R.id.live_item_tv_icon_imageView);
			mViewHolder.mLine = (ImageView) convertView.findViewById(R.id.iv_line);
			mViewHolder.mCurrProgram = (TextView) convertView.findViewById(R.id.live_item_tv_station_current_name_textView);
			mViewHolder.mLiveName = (TextView) convertView.findViewById(R.id.live_item_tv_station_name_textView); 
			mViewHolder.mLiveProgram = (ImageButton) convertView.findViewById(R.id.tv_order_list);
			mViewHolder.addBtn = (ImageView) convertView.findViewById(R.id.addurlBtn);
			mViewHolder.addlinkName = (TextView) convertView.findViewById(R.id.addlinkname);
			mViewHolder.addlinkEdit = (ImageView) convertView.findViewById(R.id.addlinkedit);
			mViewHolder.addeditLayout = (RelativeLayout) convertView.findViewById(R.id.addlinkeditLayout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		//判断项背景
		if (mGroupLocation != null && mGroupLocation.intValue() == groupPosition
				&& mChildLocation.intValue() == childPosition) {
			//当前播放项
			mViewHolder.mLine.setVisibility(View.VISIBLE);
		} else {
			//非当前播放项
			mViewHolder.mLine.setVisibility(View.INVISIBLE);
		}
		
		// The user-link group reuses the child layout but shows only the add-link part.
		if (areaLive.getId().equals("40000")) {
			//隐藏频道布局
			mViewHolder.childLayout.setVisibility(View.GONE);
			//显示添加链接布局
			mViewHolder.addLayout.setVisibility(View.VISIBLE);
			//显示添加按钮
			if (childPosition == 0) {
				// Child 0 is always the add button row.
				mViewHolder.addBtn.setVisibility(View.VISIBLE);
				//隐藏DIY链接布局
				mViewHolder.addeditLayout.setVisibility(View.GONE);
			} else {
				//隐藏添加按钮
				List<UserLink> links = areaLive.getUserlinkList();
				// Children from 1 onward map to links at index child-1, e.g. child 2 shows
				// links.get(1); the guard keeps the index within the list.
				if (links.size() >= childPosition) {
					final UserLink link = links.get(childPosition-1);
					mViewHolder.addlinkName.setText(link.name);
					mViewHolder.addlinkName.setVisibility(View.VISIBLE);
					mViewHolder.addeditLayout.setVisibility(View.VISIBLE);
					mViewHolder.addBtn.setVisibility(View.GONE);
					// Editing opens AddUrlActivity with the link's name and URL as extras.
					mViewHolder.addlinkEdit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, AddUrlActivity.class);
							intent.putExtra("title", link.name);
							intent.putExtra("user_define_url", link.link);
							mActivity.startActivity(intent);
						}
					});
				}
			}
		} else {
			//频道
			//显示频道布局
			mViewHolder.childLayout.setVisibility(View.VISIBLE);
			//隐藏添加链接布局
			mViewHolder.addLayout.setVisibility(View.GONE);
			
			final Channel channel = areaLive.getChannelList().get(childPosition);
			final String channelID = channel.getId();
			mViewHolder.mCurrProgram.setTag(channelID);
			// A cached program name is shown at once and no lookup is made.
			if(mApp.getmCurProgramMap().containsKey(channelID)){				
				mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
				DebugUtil.debug("1-从缓存中取数据设置：频道名：" + mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName() + " 节目：" + mApp.getmCurProgramMap().get(channelID));	
			}else{
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText("");
				
				// On a cache miss the text is blanked first so a recycled row does not show
				// another channel's program; the callback writes only to a view whose tag equals
				// c_url and caches the result only when such a view exists.
				PlayAnalysis.getInstance(mActivity).analysis(channelID,mViewHolder.mCurrProgram,new OnPlayAnalysis() {
					
					@Override
					public void onDownloadSucc(String play, String c_url,
							TextView mTextView) {
						final TextView mTextView2 = (TextView) mExpandableListView
								.findViewWithTag(c_url);
	
						if (mTextView2 != null) {
							mTextView2.setText(play);
							mApp.getmCurProgramMap().put(channelID, play);
						}						
					}
				},false);
				
				
			}			
			
			// A playback value of 1 selects the playback button image; null or anything else
			// selects the program-list image.
			if(channel!=null && channel.getPlayback()!=null && channel.getPlayback()==1){
	            mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.playback_bt);
			}
			else{
				mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.arealive_bt_jmd);
			}
			mViewHolder.mLiveName.setText(channel.getName());		
	
			
			// One downloader is created lazily and shared by all rows.
			if (mImageDownloader == null) {
				mImageDownloader = new ImageDownloader();
			}
			// 频道图片
			final String tvIconUrl = channel.getImage().getUrl();
			// Tagging the icon with its URL and clearing the image means a recycled row shows
			// nothing until its own icon arrives.
			if (!StringUtils.isEmpty(tvIconUrl)) {
				mViewHolder.mLiveIcon.setTag(tvIconUrl);
				mViewHolder.mLiveIcon.setImageDrawable(null);
				mImageDownloader.imageDownload(tvIconUrl, mViewHolder.mLiveIcon,
						"/com.elritia.mobiletv/TV_ICONS/",mActivity,new OnImageDownload() {
							@Override
							public void onDownloadSucc(final Bitmap imgMap,
									String c_url, final ImageView mImageView2) {
								try {
									final ImageView mImageView = (ImageView) mExpandableListView
											.findViewWithTag(c_url);
		
									if (mImageView != null) {
										mImageView.setImageBitmap(imgMap);
										mImageView.setBackgroundDrawable(null);
										// Clearing the tag after setting the bitmap stops later
										// lookups for the same URL from matching this view.
										mImageView.setTag("");
									}
								} catch (ClassCastException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},null);
			}
			//开启一个任务去下载数据
			ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);		
			
			// Opens MyPrograListActivity with the channel as an extra, slides it in from the
			// right, and logs an analytics event named with the channel.
			mViewHolder.mLiveProgram.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("channel", channel);
					intent.setClass(mActivity, MyPrograListActivity.class);
					mActivity.startActivity(intent);
					if(isTab){
						mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					else{
						mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
	
					MobclickAgent.onEvent(mActivity, "live_program_browse",channel.getName());
				}
			});
		}
		// Cached after binding so the scroll listener can refresh this row's program text later.
		mCacheView.put(groupPosition+""+childPosition, convertView);

		return convertView;
	}

	/**
	 * The user-link group has one row more than its links (e.g. 3 links give 4 rows, the first
	 * being the add row); other groups have one row per channel; a null list gives 0.
	 */
	public int getChildrenCount(int groupPosition) {
		return mAreaLiveList != null?(mAreaLiveList.get(groupPosition).getId().equals("40000")?mAreaLiveList.get(groupPosition).getUserlinkList().size()+1:mAreaLiveList.get(groupPosition).getChannelList().size()):0;
	}

	public AreaLive getGroup(int groupPosition) {
		return mAreaLiveList != null?mAreaLiveList.get(groupPosition):null;
	}

	public int getGroupCount() {
		return mAreaLiveList != null?mAreaLiveList.size():0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Group headers reuse a GroupHolder on convertView; only the header whose name is "最近观看" shows
	 * the clear-history button.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			mGroupHolder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.arealive_item_parent, null);
			mGroupHolder.areaName = (TextView) convertView.findViewById(R.id.area_name);
			mGroupHolder.clearHistory = (ImageView) convertView.findViewById(R.id.clean_history);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (GroupHolder) convertView.getTag();
		}
		if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
			mGroupHolder.areaName.setText(mAreaLiveList.get(groupPosition).getName());
			// Clearing deletes the recent channels from the database and from the application
			// cache, then drops the group from the list.
			if (mAreaLiveList.get(groupPosition).getName().equals("最近观看")){
				mGroupHolder.clearHistory.setVisibility(View.VISIBLE);
				mGroupHolder.clearHistory.setOnClickListener(new View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								//删除数据库最近观看频道
								LiveListService.getInstance(mActivity).deleteChannelRecent();
								//清空缓存中最近观看频道
								mApp.getmRecentPlayChannel().clear();
								// The break right after remove ensures the for-each iterator is
								// not advanced over the changed list, which would throw
								// ConcurrentModificationException.
								for (AreaLive areaLive : mAreaLiveList) {
									if (areaLive.getName().equals("最近观看")){
										mAreaLiveList.remove(areaLive);
										DebugUtil.error("===删除播放历史频道1====");
										notifyDataSetChanged();
										break ;
										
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

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the backing list and redraws; the list object is used directly by every getter.
	 */
	public void setmAreaLiveList(List<AreaLive> mAreaLiveList) {
		this.mAreaLiveList = mAreaLiveList;
		notifyDataSetChanged();
	}

	/**
	 * One holder per inflated child view, holding both the channel layout views and the add-link
	 * layout views, since either may be shown.
	 */
	public final class ChildViewHolder {
		public RelativeLayout childLayout;
		public RelativeLayout addLayout;
		public TextView mCurrProgram;
		public TextView mLiveName;
		public ImageButton mLiveProgram;
		public ImageView mLiveIcon;
		public ImageView mLine;
		public ImageView addBtn;
		public TextView addlinkName;
		public ImageView addlinkEdit;
		public RelativeLayout addeditLayout;
	}

	/**
	 * Caches the header's name text and clear-history button for reuse of group views.
	 */
	class GroupHolder {
		private TextView areaName;
		private ImageView clearHistory;
	}
	
}
