/*
 * Turns a chosen episode of a VideoDetail into playback. It picks the VideoPart named by the
 * "source" and "selected" extras, then either opens its web URL in WebViewActivity or asks
 * VideoUrlParserManager to resolve it, with this activity as listener. parseSuccessed strips the
 * 暴风 and PPTV sources from the part map and launches PlayerActivity with the resolved URL,
 * restoring saved progress from LiveListService where it applies. parseFailed falls back to the
 * web page, and the parser is released on success, in playHtml and in onDestroy.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.ParcebleVideoPart;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.entity.VideoPart;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.urlParse.VideoUrlParserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.StringUtils;

public class ResovlerActivity extends Activity implements VideoUrlParserManager.ParserUrlListener {

	private VideoDetail mVideoDetail;
	private VideoPart mPart;
	private String source;
	private String from;
	private int file_type;
	private TextView mTxt;
	private TextView mHtml;
	private String url;
	private Context mContext = this;
	private int selected = 0;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.resolve);
		mVideoDetail = (VideoDetail) getIntent().getSerializableExtra(
				VideoDetail.class.getName());
		selected = getIntent().getIntExtra("selected", 0);
		from = getIntent().getStringExtra("from");
		source = getIntent().getStringExtra("source");
		// 3 is the default; parseSuccessed launches a player only for 2 or 3, so any other value
		// leaves this screen open after a successful parse.
		file_type = getIntent().getIntExtra("file_type",
				3);
		mTxt = (TextView) findViewById(R.id.mtxt);
		mHtml = (TextView) findViewById(R.id.mhtml);
		if (mVideoDetail != null) {
			// The source extra must equal one of the key names exactly, because mPart is read
			// right after the loop; that source's list is then indexed by selected.
			Iterator<SourceWeight> tmpKeys = mVideoDetail.getSourcePartMap()
					.keySet().iterator();
			while (tmpKeys.hasNext()) {
				SourceWeight key = tmpKeys.next();
				if (key.getName().equals(source)) {
					mPart = mVideoDetail.getSourcePartMap().get(key)
							.get(selected);
					break;
				}
			}

			url = mPart.getWeburl();
			title = mVideoDetail.getName();
		}
		mTxt.setText("正在努力加载......");
		mHtml.setText("视频来源：" + url);
		// 如果为pptv源或者为暴风源，直接使用网页播放
		if (source.toUpperCase().contains("PPTV")
				|| source.contains("暴风")) {
			playHtml();
		} else {// 使用解析接口进行解析
			VideoUrlParserManager.getInstance(this).ParseUrl(source, url, this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void parseSuccessed(String result) {
		VideoUrlParserManager.release();
		// 去掉暴风和PPTV源
		try {
			// Keys are gathered first and removed after the loop so the map is not changed while
			// its key set is being iterated; any failure is only printed, so the launch still goes
			// ahead.
			List<SourceWeight> tmpList = new ArrayList<SourceWeight>();
			Iterator<SourceWeight> tmpKeys = mVideoDetail.getSourcePartMap()
					.keySet().iterator();
			while (tmpKeys.hasNext()) {
				SourceWeight key = tmpKeys.next();
				if (key.getName().contains("暴风")||key.getName().toUpperCase().contains("PPTV")) {
					tmpList.add(key);
				}
			}
			for (SourceWeight key : tmpList) {
				mVideoDetail.getSourcePartMap().remove(key);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (file_type == 3) {
			try {
				Intent intent = new Intent(ResovlerActivity.this,
						PlayerActivity.class);
				ParcebleVideoPart parcebleVideoPart = new ParcebleVideoPart();
				parcebleVideoPart.setSourcePartMap(mVideoDetail
						.getSourcePartMap());

				
				// Saved progress for this video id; a null result leaves the default position.
				Map<String,String> map = LiveListService.getInstance(mContext).loadTeleplayLatestById(mVideoDetail.getId());
				// From the play button, the caller's own play_position is passed on; otherwise the
				// start is 0 unless the saved record is for this very episode.
				if (from.equals("from_play_button")) {
					intent.putExtra("selected", selected);
					intent.putExtra("play_position", getIntent()
							.getIntExtra("play_position", 0));
				} else {
					intent.putExtra("selected", selected);
					intent.putExtra("play_position", 0);

					// 选中的正是上次播放的那一集时，恢复上次播放的位置
					if(map != null){
						String teleplay_index = map.get("teleplay_index");
						String index = map.get("teleplay_position");
						if(teleplay_index != null){
						    int i = Integer.parseInt(teleplay_index);
						    // teleplay_index is compared 1-based against the 0-based selected: a
						    // saved "3" matches selected 2, and then the saved teleplay_position
						    // becomes the start position.
						    if(i - 1 == selected){
						    	intent.putExtra("selected", i - 1);
						        if(index !=null){
						    	 int p = Integer.parseInt(index);
						    	 intent.putExtra("play_position", p);
						        }
						    }
							
						}
					}
					
					
					
				}
				intent.putExtra("source", source);
				intent.putExtra("video_part", parcebleVideoPart);
				intent.putExtra("title", title);
				intent.putExtra("file_type", file_type);
				intent.putExtra("video_link", url);
				intent.putExtra("video_id", mVideoDetail.getId());
				intent.putExtra("file_type", 3);
				intent.putExtra("image_url", mVideoDetail.getImage().getUrl());
			 	intent.putExtra("resolved_url", result);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left); 
				finish();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				finish();
			}

		} else if (file_type == 2) {
			try {

				Map<String,String> map = LiveListService.getInstance(mContext).loadTeleplayLatestById(mVideoDetail.getId());
				ParcebleVideoPart parcebleVideoPart = new ParcebleVideoPart();
				parcebleVideoPart.setSourcePartMap(mVideoDetail
						.getSourcePartMap());
				Intent intent = new Intent(ResovlerActivity.this,
						org.melvetor.danmaku.activity.PlayerActivity.class);
				// 记录了上次播放的位置
		  
                if(map != null &&map.size()>0){
		        	String p = map.get("teleplay_position");
		        	if (!StringUtils.isEmpty(p)) {
			          intent.putExtra("play_position", Integer.parseInt(p));
		        	 }
		        }
				 
				intent.putExtra("selected", 0); // 默认选中第一集
				
				intent.putExtra("video_part", parcebleVideoPart);
				intent.putExtra("title", mVideoDetail.getName());
				intent.putExtra("file_type", 2);
				intent.putExtra("video_link", url);
				intent.putExtra("video_id", mVideoDetail.getId());
				intent.putExtra("image_url", mVideoDetail.getImage().getUrl());
				intent.putExtra("source", source);
				intent.putExtra("resolved_url", result);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				finish();
			}
		}

	}

	@Override
	public void parseFailed() {
		// A failed resolution falls back to the web page for the same URL.
		playHtml();
	}

	@Override
	protected void onDestroy() {
		// Calling release here also covers leaving the screen before the parser has answered.
		VideoUrlParserManager.release();
		super.onDestroy();
	}

	protected void playHtml() {
		// Finishing after the start means Back from the web page skips this loading screen.
		VideoUrlParserManager.release();
		Intent intent = new Intent();
		intent.setClass(ResovlerActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
		finish();
	} 
}
