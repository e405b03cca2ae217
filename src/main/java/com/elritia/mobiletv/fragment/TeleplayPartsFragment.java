/*
 * Shows the episode grid and episode-count summary for a teleplay on the detail screen, and opens
 * the resolver screen for the episode a user taps. The host activity drives it through the
 * NotifyPartChange callbacks: onDataLoaded supplies the VideoDetail, picks the default source and
 * marks the last watched episode, onSourceChange swaps the grid to another source's parts, and
 * onPlayActivityResult moves the marker after playback. initView must have run before any of
 * these, since they write to the adapter, text view and scroll view it creates. The adapter holds
 * the part list and the highlighted position; the fragment only replaces them and asks it to
 * redraw.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.ResovlerActivity;
import com.elritia.mobiletv.activity.TeleplayDetailActivity;
import com.elritia.mobiletv.adapter.TeleplayPartAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.entity.VideoPart;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 电视剧详情page1
 * 
 * 
 */
public class TeleplayPartsFragment extends Fragment implements TeleplayDetailActivity.NotifyPartChange {

	private View mView;
	/* 集数格子 */
	private MyGridView mPartGridView;
	private TeleplayPartAdapter mPartAdapter;
	private Activity mActivity;
	private VideoDetail mTeleplay;
	/**
	 * Initial highlighted part handed to the adapter before any data arrives; later markers are
	 * passed as integer positions.
	 */
	private String lastPlayPart = "0";
	private TextView mPartInfo;
	private ScrollView mScrollView;
	/**
	 * Parts of the currently chosen source, as taken from the detail's source-to-parts map.
	 */
	private List<VideoPart> mPartMap;
	/**
	 * Source whose parts fill the grid; its name is sent with every click so the resolver plays
	 * from the same source.
	 */
	private SourceWeight curSourceWeight;

	@Override
	public void onAttach(Activity mActivity) {
		DebugUtil.debug("LifeCycle", "teleparts fragment onAttach()");
		super.onAttach(mActivity);
		this.mActivity = mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.debug("LifeCycle", "teleparts fragment onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "teleparts fragment onCreateView()");
		initView(inflater);
		return mView;
	}

	protected void initView(LayoutInflater inflater) {
		// Inflated without a parent, so layout params from the container are not applied;
		// onCreateView returns this view for the framework to attach.
		mView = inflater.inflate(R.layout.teleplay_parts, null);
		mScrollView = (ScrollView) mView.findViewById(R.id.sv);
		mPartInfo = (TextView) mView.findViewById(R.id.t_part_info);
		mPartGridView = (MyGridView) mView.findViewById(R.id.gv_teleplay_part);
		// mPartMap is normally still null here, because data arrives later through onDataLoaded,
		// which refills the adapter with setPartMap.
		mPartAdapter = new TeleplayPartAdapter(mActivity, mPartMap, lastPlayPart);
		mPartGridView.setAdapter(mPartAdapter);
		mPartGridView.setOnItemClickListener(new GridViewPartItemOnClick());
	}

	public class GridViewPartItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int parts, long arg3) {
			DebugUtil.debug("电视剧集点击事件：" + parts);
			try {
				LiveListService.getInstance(mActivity).addRecentPlayVideo(mTeleplay);

				Intent intent = new Intent();
				intent.setClass(mActivity, ResovlerActivity.class);
				// parts is the zero-based grid position, so tapping the first cell sends 0.
				intent.putExtra("selected", parts);
				intent.putExtra("from", "from_grid");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("com.elritia.mobiletv.entity.VideoDetail", mTeleplay);
				intent.putExtra("source", curSourceWeight.getName());
				intent.putExtras(mBundle);
				intent.putExtra("file_type", 3);
				mActivity.startActivity(intent);

				// Highlights the tapped cell right away, before any result comes back from
				// playback.
				mPartAdapter.setLastLocation(parts);
				mPartAdapter.notifyDataSetChanged();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "抱歉，该视频暂时无可用视频源", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		DebugUtil.debug("LifeCycle", "teleparts fragment onPause()");
		super.onPause();
		// Paired with onPageStart in onResume so analytics time each visible period of this page.
		MobclickAgent.onPageEnd(TeleplayPartsFragment.class.getName()); 
	}

	@Override
	public void onResume() {
		DebugUtil.debug("LifeCycle", "teleparts fragment onResume()");
		MobclickAgent.onPageStart(TeleplayPartsFragment.class.getName()); 
		super.onResume();
	}

	@Override
	public void onStop() {
		DebugUtil.debug("LifeCycle", "teleparts fragment onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugUtil.debug("LifeCycle", "teleparts fragment onDestroy()");
		super.onDestroy();
	}

	/**
	 * @param teleplay_part
	 *            从播放界面返回后的回调
	 */
	@Override
	public void onPlayActivityResult(Integer teleplay_part) {
		DebugUtil.debug("LifeCycle", "teleparts fragment onPlayActivityResult()");
		// The callback counts episodes from 1 while the adapter counts cells from 0, so returning
		// from episode 3 highlights position 2.
		mPartAdapter.setLastLocation(teleplay_part - 1);
		mPartAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataLoaded(VideoDetail mDetail) {
		DebugUtil.debug("LifeCycle", "teleparts fragment onDataLoaded()");
		mTeleplay = mDetail;
		// A total of 0 is treated as unknown, so only the latest number is shown, for example
		// 更新至12集.
		if (mTeleplay.getNumber() == 0) {
			mPartInfo.setText("更新至" + mTeleplay.getLatest_number() + "集");
		} else {
			// With 40 total and 32 latest this shows 32集/共40集; once latest reaches or passes the
			// total the series is shown as finished.
			if (mTeleplay.getNumber() > mTeleplay.getLatest_number()) {
				mPartInfo.setText(mTeleplay.getLatest_number() + "集/" + "共" + mTeleplay.getNumber() + "集");
			} else {
				mPartInfo.setText(mTeleplay.getNumber() + "集完");
			}
		}
		// The source with the lowest sequence is the default, the one the detail screen plays.
		curSourceWeight = null;
		for (SourceWeight sw : mTeleplay.getSourcePartMap().keySet()) {
			if (curSourceWeight == null || sw.getSequence() < curSourceWeight.getSequence()) {
				curSourceWeight = sw;
			}
		}
		mPartMap = mTeleplay.getSourcePartMap().get(curSourceWeight);
		// 标记上次播放到的集数
		Map<String, String> teleplay_info = LiveListService.getInstance(mActivity).loadTeleplayLatestById(mTeleplay.getId());
		// The stored index is one-based like the playback callback, so a saved 5 highlights
		// position 4; without a record no cell is marked.
		if (teleplay_info != null && teleplay_info.get("teleplay_index") != null) {
			mPartAdapter.setPartMap(mPartMap, Integer.parseInt(teleplay_info.get("teleplay_index")) - 1);
		} else {
			mPartAdapter.setPartMap(mPartMap, null);
		}
		// Scrolls back near the top after the grid content changes.
		mScrollView.smoothScrollTo(0, 10);
	}

	@Override
	public void onSourceChange(String source) {
		// Matches by name; if no source has that name, curSourceWeight keeps its previous value
		// and the grid reloads the same parts.
		for (SourceWeight sw : mTeleplay.getSourcePartMap().keySet()) {
			if (sw.getName().equals(source)) {
				curSourceWeight = sw;
				break;
			}
		}
		// mPartMap is left unchanged; only the adapter gets the new source's parts, with the
		// marker reset by null as in onDataLoaded when no record exists.
		mPartAdapter.setPartMap(mTeleplay.getSourcePartMap().get(curSourceWeight), null);
		mScrollView.smoothScrollTo(0, 10);
	}
}
