/*
 * Full-screen activity that plays a video ad described by an S2sEntity passed in the intent under
 * "s2s", together with a send-count string. onCreate rejects a missing entity or count, then
 * setupVideoLayout builds a container holding the video view, a hidden info text and an optional
 * close button, and picks the video source. When the entity gives a file extension, a cached file
 * under the SD card folder is played if present. Otherwise the URL is streamed while a background
 * thread downloads the file. Focus changes pause the video and resume it at the saved position.
 * onDestroy notifies InterstitialRegistry and removes this send count from its instance map.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.encryption.MD5;
import com.adsmogo.interstitial.InterstitialRegistry;
import com.adsmogo.model.obj.S2sEntity;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsMogoInterstitialActivity extends Activity {

	/** 广告项 */
	private S2sEntity s2sEntity;

	/** 广告发送次数 */
	String sendCount;

	/** 视频播放组件 */
	AdsMogoVideoView videoView = null;

	/** 广告信息显示文本框 */
	TextView infoView = null;

	/** 关闭按钮 */
	ImageView closeButton = null;

	/** 是否已开始播放 */
	boolean started = false;

	/**
	 * Sentinel: -2 means focus has never been lost, so regaining focus must not start playback. A
	 * value of 0 or more is the position saved on focus loss, and -1 means that position was
	 * already restored.
	 */
	private int seekPosition = -2;

	boolean paused = false;
	/**
	 * Matches one CJK unified ideograph; setupVideoLayout uses it to percent-encode such
	 * characters in the video URL.
	 */
	private String chineseCharRegex = "[\\u4e00-\\u9fa5]";
	boolean ready = true;

	/**
	 * Empty when streaming; otherwise the cache file path.
	 */
	public String videoPath = "";
	Handler handler = new Handler();

	/**
	 * 方法说明：http文件下载
	 * 
	 * @param urlString
	 *            String httpurl
	 * @return boolean
	 */
	public static boolean downloadFile(String urlString, String filename) {
		// Stays false unless the whole response body was copied; any IOException leaves it false.
		boolean result = false;
		try {
			// 构造URL
			URL url = new URL(urlString);
			// 打开连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Connect and read each time out after 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();

			// 输入流
			InputStream is = conn.getInputStream();
			// 输出流
			FileOutputStream fos = new FileOutputStream(filename);

			byte[] buf = new byte[1024];

			int c;
			// Copies in 1 KB chunks until read signals end of stream.
			while ((c = is.read(buf)) > 0) {
				fos.write(buf, 0, c);
			}

			fos.close();
			is.close();

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设定播放组件，方法为私有方法内部调用
	 */
	private void setupVideoLayout() {
		/** 视频地址 */
		String v = s2sEntity.getVideoUrl();
		// The pattern has no groups, so only group 0 is used. Each match is replaced by its UTF-8
		// percent form, for example "中" becomes "%E4%B8%AD".
		Pattern pattern = Pattern.compile(chineseCharRegex);
		Matcher matcher = pattern.matcher(v);

		while (matcher.find()) {
			for (int i = 0; i <= matcher.groupCount(); i++) {
				try {
					v = v.replaceAll(matcher.group(i),
							URLEncoder.encode(matcher.group(i), "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/** 播放地址格式化 */
		Uri videoUri = Uri.parse(v);

		infoView = new TextView(this);
		infoView.setVisibility(View.GONE);
		infoView.setBackgroundColor(Color.argb(100, 128, 155, 173));
		infoView.setTextColor(Color.WHITE);

		/** 根据是否可关闭设置关闭按钮 */
		if (s2sEntity.getVideoClosable() == 1) {
			// Created only when closable equals 1, and kept hidden until playback starts.
			closeButton = new ImageView(this);
			closeButton.setVisibility(View.GONE);
			String imageFileName = "/com/adsmogo/assets/adsmogo_fullad_close.png";
			// The icon is looked up on the classpath first and falls back to the app assets when
			// that lookup returns null.
			InputStream imageStream = getClass().getResourceAsStream(
					imageFileName);
			if (imageStream == null) {
				imageFileName = "adsmogo_fullad_close.png";
				imageStream = AdsMogoUtilTool.openAsset(this, imageFileName);
			}
			BitmapDrawable drawable = new BitmapDrawable(imageStream);
			try {
				imageStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			closeButton.setBackgroundDrawable(drawable);
			closeButton.setOnClickListener(new CloseClickListener(this));
		}

		videoView = new AdsMogoVideoView(this);
		RelativeLayout containerView = new RelativeLayout(this);
		MediaController mv = new MediaController(this);
		mv.hide();

		// 有视频扩展名时缓存到SD卡
		if (!TextUtils.isEmpty(s2sEntity.getVideoExt())) {
			File folder = new File("/sdcard/MOGO_VIDEO");
			if (!folder.exists()) {
				folder.mkdir();
			}
			// Naming the file by the MD5 of the encoded URL plus the extension means the same URL
			// reuses one cache file.
			videoPath = "/sdcard/MOGO_VIDEO/" + MD5.MD5Encode(v) + "."
					+ s2sEntity.getVideoExt();

			File videoFile = new File(videoPath);
			// The extension comes from the entity; if the resolved path lands outside the folder,
			// the video is streamed and nothing is cached.
			if (!isInsideFolder(folder, videoFile)) {
				videoPath = "";
				videoView.setVideoURI(videoUri);
			} else if (!videoFile.exists()) {
				// 未缓存时先播放网络地址，同时后台下载
				videoView.setVideoURI(videoUri);
				// Streams now while the download fills the cache file, so a later showing plays
				// the local copy.
				Thread downLoadThread = new Thread(new VideoDownloadRunnable(this, v, videoPath));
				downLoadThread.start();
			} else {
				videoView.setVideoPath(videoPath);
			}
		} else {
			videoView.setVideoURI(videoUri);
		}

		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnTouchListener(new VideoTouchListener(this));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.setMargins(0, 2, 2, 0);

		RelativeLayout.LayoutParams videoViewLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		videoViewLp.setMargins(0, 0, 0, 0);

		containerView.addView(videoView);
		if (closeButton != null) {
			containerView.addView(closeButton, videoViewLp);
		}
		containerView.addView(infoView, params);
		setContentView(containerView);
	}

	/**
	 * Appending the separator keeps a sibling path such as /sdcard/MOGO_VIDEO2 from matching the
	 * prefix; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public final void startPlayback() {
		// The started flag makes this run once; later calls return immediately.
		if (videoView == null || infoView == null || started) {
			return;
		}
		started = true;
		new PlaybackThread(this).start();
		videoView.start();
		infoView.setVisibility(View.VISIBLE);
		if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// 从 intent 中获取广告项
		Intent intent = getIntent();
		try {
			// A wrong type makes the cast throw, which closes the activity.
			s2sEntity = (S2sEntity) intent.getSerializableExtra("s2s");
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"AdsMogoInterstitialActivity getS2s err:" + e);
			finish();
			return;
		}
		sendCount = getIntent().getStringExtra("adsMogoInterstitialSendCount");
		if (s2sEntity == null || TextUtils.isEmpty(sendCount)) {
			finish();
			L.e("AdsMOGO SDK",
					"AdsMogoInterstitialActivity s2s:" + s2sEntity
							+ " and adsMogoInterstitialSendCount:" + sendCount);
			return;
		}
		/** 初始化视频广告显示布局 */
		setupVideoLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InterstitialRegistry.onActivityDestroyed();
		HashMap managerMap = InterstitialRegistry
				.getInstanceMap();
		if (managerMap != null && managerMap.containsKey(sendCount)) {
			managerMap.remove(sendCount);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Before the first focus loss there is nothing to resume.
			if (videoView == null || seekPosition == -2) {
				return;
			}
			if (seekPosition >= 0) {
				videoView.seekTo(seekPosition);
				seekPosition = -1;
			}
			infoView.setVisibility(View.VISIBLE);
			if (closeButton != null) {
				closeButton.setVisibility(View.VISIBLE);
			}
			videoView.start();
			paused = false;
		} else {
			if (videoView == null) {
				return;
			}
			infoView.setVisibility(View.GONE);
			if (closeButton != null) {
				closeButton.setVisibility(View.GONE);
			}
			// Saving the position lets the next focus gain seek back before restarting.
			seekPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}
}
