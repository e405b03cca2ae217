/*
 * Turns one channel's program list into list rows. Each row's colours and its "playing",
 * "playback" and reminder controls depend on the week offset, the date comparison and the current
 * clock time. Callers supply the list with setList and set week and date with setWeek and setdate;
 * getView reads these fields on every draw. Clicks start PlayerActivity for catch-up or live play,
 * fetching the channel's live link first if the application has none cached, or toggle a reminder
 * through ScheduleProgramManager. checkIsSchelude matches each row's reminder icon and the
 * Program's reserve flag to the stored schedule and deletes entries whose time has passed.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.StringUtils;
import org.melvetor.danmaku.util.TimeFormat;

public class ProgramListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holder of the row bound most recently by getView, kept as a field so checkIsSchelude sets
	 * the icon on that same row.
	 */
	ViewHolder viewHolder;
	private Channel channel ;
	private List<Program>programLists;

	private int mWeekindex;
	private String channelId;
	private String channelName;
	private int week;// <0是上一周，=0是当前周，>0是下一周  
	private int date; //<0是以前的节目单，=0是当天节目单，>0是以后天节目单

	private GloabApplication mApp ;
	private static final String Tag = "MyPrograListActivity";
	private ScheduleProgramManager manager ;
	private  String currentDate;
	/**
	 * The channel must be non-null because its id and name are read at once; the schedule manager
	 * is fetched once and shared by all rows.
	 */
	public ProgramListAdapter(Activity activity,Channel channel,GloabApplication mapp){
		this.context = activity;
		this.channel = channel;
		this.channelId = this.channel.getId();
		this.channelName = this.channel.getName();
		this.inflater = LayoutInflater.from(context);
		this.mApp = mapp;
		this.manager = ScheduleProgramManager.getInstance(activity);
		
	}
	public void setWeekIndex(int weekindex){
		mWeekindex = weekindex;
	}
	public void setList(List<Program> programs){
		this.programLists = programs;
	}
	

	public void setWeek(int w){// <0是上一周，=0是当前周，>0是下一周  
		this.week = w;
	}
	/**
	 * Compares the two date strings as text, which orders them by date only if both share one
	 * fixed-width, most-significant-first format. A currentDate earlier than setDate gives 1 (a
	 * later day), equal gives 0 and later gives -1.
	 */
	public void setdate(String currentDate,String setDate){ //<0是以前的节目单，=0是当天节目单，>0是以后天节目单  
		this.currentDate = currentDate;
        if (currentDate.compareTo(setDate) < 0 ){  
            date = 1;  
        }else if (currentDate.equals(setDate) ){  
            date = 0;  
        }else if (currentDate.compareTo(setDate) > 0  ){  
            date = -1;  
        }  
      
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view draws no rows before setList is called.
		return programLists == null ? 0 : programLists.size();
	}
	@Override
	public Object getItem(int position) {
		// Gives null for a null or empty list; otherwise an out-of-range position throws from
		// List.get.
		return (programLists == null || programLists.size() ==0) ? null :programLists.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflates and looks up child views only for a new row; recycled rows get their holder
		// back from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.play_list_detail_item, null);
			viewHolder.time = (TextView)convertView.findViewById(R.id.live_tv_list_item_time_current_textView);
			viewHolder.showName = (TextView)convertView.findViewById(R.id.live_tv_list_item_show_name_textView);
			viewHolder.orderImageView = (ImageView)convertView.findViewById(R.id.live_tv_list_item_flag_imageView);
			viewHolder.playing = (TextView)convertView.findViewById(R.id.program_playing);
			viewHolder.playback = (TextView)convertView.findViewById(R.id.playback);
			convertView.setTag(viewHolder);
				
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
			// Rows are recycled, so every branch below sets the visibility of the playing label,
			// reminder icon and playback label again rather than trusting the old state.
			if(programLists!=null&&programLists.size()>0){
				
				final Program p = programLists.get(position);
				// Compared as text against the program's start and end strings, so both must use
				// the same fixed-width time format.
				String currentTime = TimeFormat.formatSystemCurrentTime();
				viewHolder.showName.setText(p.getTitle());	
				viewHolder.time.setText(p.getPlayTime());
				

				// Any program from an earlier week has ended: only playback can show, and only if
				// at least one of the two playback URLs is non-empty.
				if(week < 0){		//播放过的，一律置灰
					viewHolder.playing.setVisibility(View.GONE);
					viewHolder.orderImageView.setVisibility(View.GONE);
				    if(StringUtils.isEmpty(p.getPlayback())&&StringUtils.isEmpty(p.getPlayback_cntv())){
						viewHolder.playback.setVisibility(View.GONE);
					}else{
						viewHolder.playback.setVisibility(View.VISIBLE);
					}
				    viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_finish));
				}else if(week == 0){
					if(date < 0){ //<0是以前的节目单，=0是当天节目单，>0是以后天节目单  
						viewHolder.playing.setVisibility(View.GONE);
						viewHolder.orderImageView.setVisibility(View.GONE);
					    if(StringUtils.isEmpty(p.getPlayback())&&StringUtils.isEmpty(p.getPlayback_cntv())){
							viewHolder.playback.setVisibility(View.GONE);
						}else{
							viewHolder.playback.setVisibility(View.VISIBLE);
						}
					    viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_finish));					
						viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_finish));					
					}else if(date == 0){
						
//						(2)取得当前时间
	//					(3)若“当前时间>节目start  并且  当前时间<节目end” 则显示正在播放
	//					(4)低于当前时间---灰色，不可点提醒
	//					(5)高于当前时间---白色，可点提醒
	
						//播放过的，一律置灰	比较节目时间
						if(p.getPlayTime().compareTo(currentTime)<0&&p.getPlayEndTime().compareTo(currentTime)<0){	
							// Start and end both lie before now. For example, at 20:15 a
							// 19:00–20:00 program is finished.
							viewHolder.playing.setVisibility(View.GONE);
							viewHolder.orderImageView.setVisibility(View.GONE);
						    if(StringUtils.isEmpty(p.getPlayback())&&StringUtils.isEmpty(p.getPlayback_cntv())){
								viewHolder.playback.setVisibility(View.GONE);
							}else{
								viewHolder.playback.setVisibility(View.VISIBLE);
							}
						    
							viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_finish));					
							viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_finish));					
						
						}else if(p.getPlayTime().compareTo(currentTime)<0&&p.getPlayEndTime().compareTo(currentTime)>0){
							// Start is before now and end is after now: for example, 20:00–21:00
							// at 20:15 is on air, so only the playing label shows.
							viewHolder.playing.setVisibility(View.VISIBLE);//正在播放
							viewHolder.orderImageView.setVisibility(View.GONE);
							viewHolder.playback.setVisibility(View.GONE);
							viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_color));					
							viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_color));					
							viewHolder.playing.setTextColor(context.getResources().getColor(R.color.program_play_color));							
						}else{
							// Catches programs starting now or later, and also one whose end
							// equals the current time exactly; these are treated as upcoming and
							// can be reserved.
							viewHolder.playback.setVisibility(View.GONE);
							viewHolder.playing.setVisibility(View.GONE);
							viewHolder.orderImageView.setVisibility(View.VISIBLE);
							viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_future));					
							viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_future));
						}
					}else{
						// A later day of the current week: every program is upcoming.
						viewHolder.playback.setVisibility(View.GONE);
						viewHolder.playing.setVisibility(View.GONE);
						viewHolder.orderImageView.setVisibility(View.VISIBLE);
						viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_future));					
						viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_future));
					}
				}else{
					// Any program in a later week is upcoming.
					viewHolder.playback.setVisibility(View.GONE);
					viewHolder.playing.setVisibility(View.GONE);
					viewHolder.orderImageView.setVisibility(View.VISIBLE);
					viewHolder.time.setTextColor(context.getResources().getColor(R.color.program_play_future));					
					viewHolder.showName.setTextColor(context.getResources().getColor(R.color.program_play_future));
				}


				// Runs after the branches above, so it changes only the reminder image and reserve
				// flag, not the visibility just chosen.
				checkIsSchelude(viewHolder,channel,p);
				// Catch-up play: file_type 4 carries both playback URLs, the channel is recorded
				// as recently played, and an analytics event logs program and channel names.
				viewHolder.playback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//播放回看
						DebugUtil.error(p.getPlayback());
						mApp.processRecentPlay(channel);
						Intent intent = new Intent(context, PlayerActivity.class);
						intent.putExtra("title", channelName+"："+p.getTitle());
						intent.putExtra("file_type", 4);
						intent.putExtra("playback_url_cntv", p.getPlayback_cntv());
						intent.putExtra("playback_url_hs", p.getPlayback());
						context.startActivity(intent);
						HashMap<String, String> mHashMap = new HashMap<String, String>();
					    mHashMap.put("节目名称", p.getTitle());
					    mHashMap.put("频道名称", channelName);
						MobclickAgent.onEvent(context, "live_playback",mHashMap );
						
					}
				});
				// Live play with file_type 1. It needs the channel's first live link, taken from
				// the application's cached map or, if absent, downloaded before the player starts;
				// a failed download starts nothing.
				viewHolder.playing.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//播放当前
		
						final Intent intent = new Intent(context, PlayerActivity.class);
						intent.putExtra("title", channel.getName());
						intent.putExtra("file_type", 1);
						intent.putExtra("channeI_id",channel.getId());
						intent.putExtra("image_url", channel.getImage().getUrl());
						LiveLink mLiveLink = mApp.getmLinkMap().get(channel.getId());
						mApp.processRecentPlay(channel);
						if (mLiveLink != null) {
							// Assumes the cached link list has at least one entry, since get(0)
							// throws on an empty list.
							intent.putExtra("live_url_id",mLiveLink.getLinkList().get(0).getId());
							intent.putExtra("quality",mLiveLink.getLinkList().get(0).getQuality());
							intent.putExtra("source",mLiveLink.getLinkList().get(0).getSource());
						    context.startActivity(intent);
						    MobclickAgent.onEvent(context, "live_play", channel.getName());
						}else{
							ChannelLinkDownloader.getInstance().linkDownloader(channel.getId(), new ChannelLinkDownloader.OnLoaded(){

								@Override
								public void loadSuccessed(LiveLink mLiveLink) {
									intent.putExtra("live_url_id",mLiveLink.getLinkList().get(0).getId());
									intent.putExtra("quality",mLiveLink.getLinkList().get(0).getQuality());
									intent.putExtra("source",mLiveLink.getLinkList().get(0).getSource());
									context.startActivity(intent);
								    MobclickAgent.onEvent(context, "live_play", channel.getName());

								}
								
								@Override
								public void loadFailed() {
								}
							}, mApp);
					
						}
											
					}
				});
				// The click view is the reminder icon itself, which scheduleProgram looks up again
				// by its id.
				viewHolder.orderImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						scheduleProgram(v,p);
					}
				});
			}

		
		return convertView;
		
	}
    /* 判断是否已预约此节目，已过期的预约会被删除
     */ 
    public void checkIsSchelude(final ViewHolder viewHolde,final Channel channel,Program p){    	
    	// A code of 0 keeps the unreserved icon. Any other code is checked against the date and
    	// time, and the reserve flag is reset first so that only still-future reminders end up
    	// true.
    	int code = manager.checkSchedule(channel, p);
    	p.setReserve(false);
    	if(code == 0){
			viewHolder.orderImageView.setImageResource(R.drawable.ydbt1);
    	}else{
    		// Drops everything from the last ':' of the start time, so "20:30:00" becomes "20:30";
    		// a start time with no ':' makes substring throw.
    		String dbTimeString = p.getPlayTime().substring(0, p.getPlayTime().lastIndexOf(":"));
    		String dateFromList = p.getPlayDate();
    		String dateString =TimeFormat.forMatDate();
    		String time= TimeFormat.formatSystemCurrentTime();
			// A reminder for an earlier day is removed from the store.
			if(dateFromList.compareTo(dateString)< 0){//两个时间，相差时间分别低于，等于和大于当前时间  
				//小于当前日期---取消提醒  
				manager.deleteSchedule(channel,p);
			}else if(dateFromList.compareTo(dateString) == 0){  
				//=-------比较时间
				if(dbTimeString.compareTo(time)>=0&&!dbTimeString.equals(time)){
					viewHolder.orderImageView.setImageResource(R.drawable.ydbt2);
					p.setReserve(true);
				}else{
					manager.deleteSchedule(channel,p);
				}
			}else if(dateFromList.compareTo(dateString) > 0){
				viewHolder.orderImageView.setImageResource(R.drawable.ydbt2);
				p.setReserve(true);
			}			
    	}
	}

	
	
	/* 切换预约状态：已预约则取消预约，否则添加预约
	 */ 

	private void scheduleProgram(View v,Program program) {
		TimeFormat.formatSystemCurrentTime();		
		TimeFormat.forMatDate();

		ImageView imageview =  (ImageView)v.findViewById(R.id.live_tv_list_item_flag_imageView);
		// Flips the flag first; the new value then picks both the icon and whether the schedule
		// entry is added or deleted.
		program.setReserve(!program.isReserve());
		if(program.isReserve()){
			imageview.setImageResource(R.drawable.ydbt2);
			manager.scheduleProgram(channel,program);
		}else{
			imageview.setImageResource(R.drawable.ydbt1);
			manager.deleteSchedule(channel,program);
		}
	}

	
	
	/**
	 * Caches the row's child views in the row's tag so binding skips findViewById.
	 */
	class ViewHolder{
		public ImageView orderImageView;
		public TextView showName ,time,playing,playback;
	}
	
}
