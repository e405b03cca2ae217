/*
 * Static helpers that fetch XML or raw text from the server and turn it into the app's info
 * objects, plus a few local conversions. Most loaders share one flow: clear DownloadUtil.isExit,
 * build a URL, run a type-specific handler through TVXmlUtil.xmlParser, read the result with
 * getParseData and attach the caller's Handler. On any exception they log, send empty message 0 to
 * the Handler when one is given, and return null. Http_Get and Get_Url return at most the first
 * 1024 bytes of a response, getDownloadVideoInfoByParam rebuilds a list from SharedPreferences,
 * and isNetworkAvailable checks connectivity.
 */
package com.elritia.mobiletv.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.elritia.mobiletv.entity.ADVideo;
import com.elritia.mobiletv.entity.ADVideoInfo;
import com.elritia.mobiletv.entity.DVD;
import com.elritia.mobiletv.entity.DVDInfo;
import com.elritia.mobiletv.entity.Liver;
import com.elritia.mobiletv.entity.OriginalVideoInfo;
import com.elritia.mobiletv.entity.SearchResult;
import com.elritia.mobiletv.entity.SubDVDInfo;
import com.elritia.mobiletv.entity.TVCategoryInfo;
import com.elritia.mobiletv.entity.TVLiveInfo;
import com.elritia.mobiletv.entity.TVVideo;
import com.elritia.mobiletv.entity.TVVideoInfo;
import com.elritia.mobiletv.xmlparser.ADXmlParser;
import com.elritia.mobiletv.xmlparser.DVDXmlParser;
import com.elritia.mobiletv.xmlparser.LiverXmlParser;
import com.elritia.mobiletv.xmlparser.OriginalPubVideoXmlParser;
import com.elritia.mobiletv.xmlparser.OriginalVideoXmlParser;
import com.elritia.mobiletv.xmlparser.SearchResultHandler;
import com.elritia.mobiletv.xmlparser.SubDVDXmlParser;
import com.elritia.mobiletv.xmlparser.TVCategoryXmlParser;
import com.elritia.mobiletv.xmlparser.TVLiveXmlParser;
import com.elritia.mobiletv.xmlparser.TVVideoXmlParser;
import com.elritia.mobiletv.xmlparser.TVXmlUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * comment:服务执行公共类
 */
public class ServiceUtil {
	/**
	 * 获得单个视频引导信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @param mHandler
	 *            Handler
	 * @return TVVideoInfo
	 */
	public static TVVideoInfo getVideoInfoByParam(String urlString, Handler mHandler) {
		// Stays null if any step below throws, so callers must null-check the result.
		TVVideoInfo videoInfo = null;
		// Resets the shared static DownloadUtil.isExit flag before fetching; every XML loader here
		// except getSearchResultList and getLiverByParam does this first.
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			TVVideoXmlParser handler = new TVVideoXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			videoInfo = handler.getParseData();
			// The handler is attached only when given; with null the parsed object keeps no
			// handler and failures send no message.
			if (mHandler != null) {
				videoInfo.setmHandler(mHandler);
			}
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getVideoInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
		return videoInfo;
	}

	/**
	 * 从服务器端获取更新时间戳（返回内容的第一行）
	 * 
	 * @param link
	 *            服务地址
	 * @return 时间戳，失败时为null
	 */
	public static String getUpdateTimeStamp(String link) {
		// Null is returned on a malformed link, an I/O error or timeout, or an empty body, since
		// readLine then yields null.
		String result = null;
		try {
			// 创建url对象
			URL url = new URL(link);
			// 创建HttpURLConnection对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Connect and read are each limited to 3000 ms; a timeout surfaces as an IOException
			// and yields null.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// 数据连接
			conn.connect();
			InputStream is = conn.getInputStream();
			// Decodes with the platform default charset; only the first line is read and the rest
			// of the body is ignored.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String timestamp = br.readLine();

			is.close();
			result = timestamp;
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches search results; unlike the other loaders it takes no Handler and does not touch
	 * DownloadUtil.isExit.
	 */
	public static List<SearchResult> getSearchResultList(String urlString) {
		// Starts as an empty list, so a malformed URL or failed parse returns an empty list
		// instead of null.
		List<SearchResult> resultList = new ArrayList<SearchResult>();
		try {
			URL url = new URL(urlString);
			SearchResultHandler handler = new SearchResultHandler();
			TVXmlUtil.xmlParser(url, handler);
			resultList = handler.getResults();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * 获得广告视频引导信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @return ADVideoInfo
	 */
	public static ADVideoInfo getADInfoByParam(String urlString) {
		// Takes no Handler, so a failure only logs and returns null.
		ADVideoInfo advInfo = null;
		DownloadUtil.isExit = false;
		Log.v("getADInfoByParam", "urlString:" + urlString);
		try {
			URL url = new URL(urlString);
			ADXmlParser handler = new ADXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			advInfo = handler.getParseData();

		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getVideoInfoByParam", ex.getMessage());
		}
		return advInfo;
	}

	/**
	 * 获得DVD视频引导信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @return DVDInfo
	 */
	public static DVDInfo getDVDInfoByParam(String urlString, Handler mHandler) {
		// Returns null on failure; the handler is set on the result without a null check, so a
		// null handler is passed through as is.
		DVDInfo mDvdInfo = null;
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			DVDXmlParser handler = new DVDXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			mDvdInfo = handler.getParseData();
			mDvdInfo.setmHandler(mHandler);
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getVideoInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
		return mDvdInfo;
	}

	/**
	 * 获得子DVD视频引导信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @return SubDVDInfo
	 */
	public static SubDVDInfo getSubDVDInfoByParam(String urlString, Handler mHandler) {
		SubDVDInfo mSubDvdInfo = null;
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			SubDVDXmlParser handler = new SubDVDXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			mSubDvdInfo = handler.getParseData();
			mSubDvdInfo.setmHandler(mHandler);
			// setmHandler runs before start(), so the handler is already attached when start runs;
			// getDVDInfoByParam does not call start().
			mSubDvdInfo.start();
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getVideoInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
		return mSubDvdInfo;
	}

	/**
	 * 获得分类视频分类信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @param mHandler
	 *            Handler
	 * @return TVCategoryInfo
	 */
	public static TVCategoryInfo getCategoryInfoByParam(String urlString, Handler mHandler) {
		// Same flow as getVideoInfoByParam, but the handler is attached with setmMainHandler.
		TVCategoryInfo categoryInfo = null;
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			TVCategoryXmlParser handler = new TVCategoryXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			categoryInfo = handler.getParseData();
			if (mHandler != null) {
				categoryInfo.setmMainHandler(mHandler);
			}
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getCategoryInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
		return categoryInfo;
	}

	/**
	 * 获得频道信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @param mHandler
	 *            Handler
	 * @return TVLiveInfo
	 */
	public static TVLiveInfo getLiveInfoByParam(String urlString, Handler mHandler) {
		// The Handler parameter is never used: nothing is attached and a failure only logs and
		// returns null.
		TVLiveInfo liveInfo = null;
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			TVLiveXmlParser handler = new TVLiveXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			liveInfo = handler.getParseData();

		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getLiveInfoByParam", ex.getMessage());
		}
		return liveInfo;
	}

	/**
	 * 通过参数获得视频引导信息
	 * 
	 * @param videoInfo
	 *            TVVideoInfo
	 * @param urlString
	 *            String
	 * @return TVVideoInfo
	 */
	public static TVVideoInfo getLoadMoreVideoInfoByParam(TVVideoInfo videoInfo, String urlString) {
		// Appends one more page to the existing videoInfo instead of returning a new object; the
		// caller's object is returned whether or not the fetch worked.
		DownloadUtil.isExit = false;
		try {
			URL url = new URL(urlString);
			TVVideoXmlParser handler = new TVVideoXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			TVVideoInfo videoInfoTemp = handler.getParseData();
			// The new page inherits the current handler and is offset by the number of videos
			// already held, so with 20 loaded the new page gets offset 20.
			videoInfoTemp.setmHandler(videoInfo.getmHandler());
			videoInfoTemp.setOffsetSize(videoInfo.getVideoCount());
			// start() runs on the new page before it is merged; if any step up to here throws,
			// nothing is added.
			videoInfoTemp.start();
			videoInfo.addVideoInfo(videoInfoTemp);
		} catch (Exception ex) {
			ex.printStackTrace();
			DebugUtil.debug("ServiceUtil_getVideoInfoByParam", ex.getMessage());
		}
		return videoInfo;
	}

	/**
	 * 组装视频引导的TVVideo信息类
	 * 
	 * @return TVVideoInfo
	 */
	public static TVVideoInfo getDownloadVideoInfoByParam(SharedPreferences settings) {
		DownloadUtil.isExit = false;

		TVVideoInfo videoInfo = new TVVideoInfo();
		// VideoIndex is the number of stored slots to scan; when absent it is 0 and the list stays
		// empty.
		int count = settings.getInt("VideoIndex", 0);
		String path = null;

		for (int i = 0; i < count; i++) {
			path = settings.getString(i + "_VideoPath", null);

			// Slots without a path are skipped and each id is the slot index, so ids can have
			// gaps: with VideoIndex 3 and slot 1 cleared, the list holds ids "0" and "2".
			if (path != null) {
				TVVideo video = new TVVideo();
				video.set_localPath(path);
				video.set_id(String.valueOf(i));
				video.set_title(settings.getString(i + "_VideoTitle", null));
				video.set_imageURL(settings.getString(i + "_VideoImage", null));
				// Missing size, length and status fall back to 0, 0 and false.
				video.set_size(settings.getInt(i + "_VideoSize", 0));
				video.set_conLen(settings.getInt(i + "_VideoLen", 0));
				video.set_downloadStatus(settings.getBoolean(i + "_VideoStatus", false));
				videoInfo.addVideo(video);
			}
		}

		// All downloaded videos go on one page, so the current page is fixed at 1.
		videoInfo.setCurrentPage(1);

		return videoInfo;
	}

	/**
	 * 提取视频地址的xml文件内容（最多1024字节）
	 * 
	 * @param mVideoPath
	 *            视频地址
	 * @return String
	 */
	public static String Get_Url(String mVideoPath) {
		// A null path returns null; on a malformed URL or I/O error the original path string is
		// returned rather than content.
		if (mVideoPath != null) {
			try {
				URL url = new URL(mVideoPath); // 创建一个URL对象
				DataInputStream dis = new DataInputStream(url.openStream());
				byte[] buf = new byte[1024]; // 建立一个临时的缓存
				int n = 0;
				// read may return fewer bytes than asked, so the loop fills until the buffer is
				// full or the stream ends: a 300-byte body gives n = 300, while a 2000-byte body
				// stops at n = 1024 and the rest is dropped.
				while (n < buf.length) {
					int read = dis.read(buf, n, buf.length - n);
					if (read == -1) {
						break;
					}
					n += read;
				}

				mVideoPath = null;
				// Bytes are decoded with the platform default charset.
				mVideoPath = new String(buf, 0, n);

				dis.close();
				return mVideoPath;
			} catch (MalformedURLException mue) {
				mue.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return mVideoPath;
	}

	/**
	 * 通过参数获得实际访问的视频地址
	 * 
	 * @param mHttp_url
	 * @return 地址内容，失败("2000")、无法链接("7000")、超时("0000")
	 */
	public static String Http_Get(String mHttp_url) {
		// Null input returns null; on success the first 1024 bytes of the body come back as text,
		// and on failure one of the status strings from the Javadoc.
		try {
			if (mHttp_url != null) {
				DebugUtil.debug("mHttp_url:", mHttp_url);
				URL _url = new URL(mHttp_url);
				HttpURLConnection con = (HttpURLConnection) _url.openConnection();
				// A connect taking longer than 5000 ms throws SocketTimeoutException, which is
				// mapped to "0000" below.
				con.setConnectTimeout(5000);
				con.connect();
				// The body is read through the connection just made, so its connect timeout applies.
				DataInputStream dis = new DataInputStream(con.getInputStream());
				byte[] buf = new byte[1024]; // 建立一个临时的缓存
				int n = 0;
				// Same fill loop as Get_Url: it stops at 1024 bytes or at end of stream, whichever
				// comes first.
				while (n < buf.length) {
					int read = dis.read(buf, n, buf.length - n);
					if (read == -1) {
						break;
					}
					n += read;
				}

				mHttp_url = null;
				mHttp_url = new String(buf, 0, n);
				dis.close();
				con.disconnect();
			}
			return mHttp_url;
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and UnknownHostException are subclasses of IOException, so
			// they must be caught before it; placed after it they would be unreachable and fail to
			// compile.
			mHttp_url = "0000";
		} catch (MalformedURLException e) {
			// A malformed URL maps to "2000".
			mHttp_url = "2000";
			e.printStackTrace();
		} catch (UnknownHostException e) {
			// An unknown host and any other I/O error both map to "7000".
			mHttp_url = "7000";
			e.printStackTrace();
		} catch (IOException e) {
			mHttp_url = "7000";
			e.printStackTrace();
		}
		return mHttp_url;
	}

	/**
	 * 将ADV视频对象转化为视频对象
	 * 
	 * @param mADVideo
	 * @return TVVideo
	 */
	public static TVVideo GetTVVideoFromADVideo(ADVideo mADVideo) {
		// Copies the display and ad fields, then builds the play path from a fixed request address
		// plus the ad's uuid, deviceType=1 and cfFlag=WTV.
		TVVideo adv = new TVVideo();
		adv.set_uuid(mADVideo.get_uuid());
		adv.set_title(mADVideo.get_name());
		adv.set_imageURL(mADVideo.get_pictureURL());
		adv.set_image(mADVideo.get_image());
		adv.set_description(mADVideo.get_videoDesc());
		adv.set_uploadTime(mADVideo.get_uploadTime());
		adv.set_duration(mADVideo.get_playTime());
		adv.set_grade(mADVideo.get_grade());
		adv.set_advertiseId(mADVideo.get_advertiseId());
		adv.set_advertiseType(mADVideo.get_advertiseType());
		adv.set_path("http://video.example:8077/p/req_video?mv=a3" + "&" + "videoUuid=" + mADVideo.get_uuid() + "&"
				+ "deviceType=" + "1" + "&" + "cfFlag=" + "WTV");
		// Side effect: the uuid is also stored through Constant.setIdValue, so each conversion
		// overwrites that shared value; GetDVDFromADVideo does not do this.
		Constant.setIdValue(mADVideo.get_uuid());
		return adv;
	}

	/**
	 * 将ADV视频对象转化为DVD对象
	 * 
	 * @param mADVideo
	 * @return DVD
	 */
	public static DVD GetDVDFromADVideo(ADVideo mADVideo) {
		// Field-by-field copy into a DVD; unlike GetTVVideoFromADVideo it sets no play path.
		DVD adv = new DVD();
		adv.set_uuid(mADVideo.get_uuid());
		adv.set_name(mADVideo.get_name());
		adv.set_area(mADVideo.get_area());
		adv.set_language(mADVideo.get_language());
		adv.set_director(mADVideo.get_director());
		adv.set_protagonist(mADVideo.get_protagonist());
		adv.set_type(mADVideo.get_type());
		adv.set_playTime(mADVideo.get_playTime());
		adv.set_createTime(mADVideo.get_createTime());
		DebugUtil.debug("onClick", "GetDVDFromADVideo------------" + mADVideo.get_definition());
		adv.set_definition(mADVideo.get_definition());
		adv.set_coverPic(mADVideo.get_coverPic());
		adv.set_image(mADVideo.get_image());
		adv.set_dvdDesc(mADVideo.get_dvdDesc());
		adv.set_advertiseId(mADVideo.get_advertiseId());
		adv.set_advertiseType(mADVideo.get_advertiseType());
		return adv;
	}
	
	/**
	 * 通过参数获得视频创作信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @param mHandler
	 *            Handler
	 * @return OriginalVideoInfo
	 */
	public static OriginalVideoInfo getOriginalVideoInfoByParam(String urlString,
			Handler mHandler) {
		// Same flow as getVideoInfoByParam using OriginalVideoXmlParser, with the request URL
		// logged first.
		OriginalVideoInfo videoInfo = null;
		DownloadUtil.isExit = false;
		DebugUtil.debug("OriginalVideoInfo", "urlString:" + urlString);
		try {
			URL url = new URL(urlString);
			OriginalVideoXmlParser handler = new OriginalVideoXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			videoInfo = handler.getParseData();
			if (mHandler != null) {
				videoInfo.setmHandler(mHandler);
			}
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getOriginalVideoInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}

		return videoInfo;
	}
	
	/**
	 * 通过参数获得公共视频创作信息类
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @param mHandler
	 *            Handler
	 * @return OriginalVideoInfo
	 */
	public static OriginalVideoInfo getOriginalPubVideoInfoByParam(String urlString,
			Handler mHandler) {
		// Same as getOriginalVideoInfoByParam but parsed with OriginalPubVideoXmlParser.
		OriginalVideoInfo videoInfo = null;
		DownloadUtil.isExit = false;
		DebugUtil.debug("OriginalVideoInfo", "urlString:" + urlString);
		try {
			URL url = new URL(urlString);
			OriginalPubVideoXmlParser handler = new OriginalPubVideoXmlParser();
			TVXmlUtil.xmlParser(url, handler);
			videoInfo = handler.getParseData();
			if (mHandler != null) {
				videoInfo.setmHandler(mHandler);
			}
		} catch (Exception ex) {
			DebugUtil.debug("ServiceUtil_getOriginalVideoInfoByParam", ex.getMessage());
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
			return videoInfo;
		}
		// Unlike the other loaders, empty message 0 is also sent after a successful parse, so here
		// what=0 alone does not signal failure.
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
		return videoInfo;
	}
	

	/**
	 * 获得Liver信息
	 * 
	 * @param urlString
	 *            服务地址和参数
	 * @return Liver
	 */
	public static Liver getLiverByParam(String urlString) {
		DebugUtil.debug("getLiverByParam", "urlString:" + urlString);
		Liver liver = null;
		try {
			URL url = new URL(urlString);
			// Unlike the TVXmlUtil loaders, LiverXmlParser reads the opened stream itself, and
			// parseData must run before getParseData has a result.
			LiverXmlParser parser = new LiverXmlParser(url.openStream());
			parser.parseData();
			liver = parser.getParseData();
		} catch (Exception e) {
			DebugUtil.debug("getLiverByParam", "get account--xml error");
			e.printStackTrace();
		}
		return liver;
	}

	/**
	 * 查看网络是否开启
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED; a null context, a missing
		// ConnectivityManager or a null network array all give false.
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
