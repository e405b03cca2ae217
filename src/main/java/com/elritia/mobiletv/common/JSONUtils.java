/*
 * Fetches data from the application's HTTP servers and maps the JSON replies onto entity objects:
 * channels, groups, programmes, live links, video details, source weights, update timestamps and
 * configuration values. Most methods prepend mApp.getProtocol_header() to a relative path, read
 * the whole body, decrypt it with StringEncrypter where the endpoint needs it, and copy fields
 * with opt* lookups. Many parsers call getRspnArray, getRspnObj or getJsonString up to three times
 * while the result is still null. The shared GloabApplication learns each outcome through
 * resetProtocel or switchProtocalHeader. Most failures are caught and returned as null, an empty
 * string or a partial collection.
 */
package com.elritia.mobiletv.common;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.elritia.mobiletv.DES3.StringEncrypter;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.GroupChannelTimestamp;
import com.elritia.mobiletv.entity.HotChannel;
import com.elritia.mobiletv.entity.Image;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LinkInfo;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.PlaybackVideo;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.entity.VideoPart;
import com.elritia.mobiletv.entity.VideoSegment;
import com.elritia.mobiletv.entity.VideoSegmentCompator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.util.StringUtils;

/**
 * Holds only static methods and no fields, so calls share state only through the GloabApplication
 * argument and the process-wide cookie handler that parseM3U8 installs.
 */
@SuppressLint("UseSparseArrays")
public class JSONUtils {

    /**
     * Downloads the absolute URL in path and builds a PlaybackVideo from the reply's "video"
     * object: totalLength plus one VideoSegment, with its duration and url, per "chapters" entry.
     * No protocol header is prepended and mApp is not used. The result is null when the request or
     * JSON parsing fails or the body is empty. Lines are joined without separators because
     * readLine strips line endings.
     */
    public static PlaybackVideo parsePlayback(String path, GloabApplication mApp) {
        PlaybackVideo mPlaybackVideo = null;
        try {
            URL url = new URL(path);
            DebugUtil.debug(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Both connect and read give up after 5000 ms; a timeout surfaces as an IOException,
            // so the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream mInputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);
            }
            mInputStream.close();
            // Only a non-empty body creates the PlaybackVideo; an empty reply leaves the result
            // null instead of an object with no segments.
            if (responseBuffer != null && responseBuffer.toString().length() > 0) {
                mPlaybackVideo = new PlaybackVideo();
                List<VideoSegment> mSegmentList = new ArrayList<VideoSegment>();
                JSONObject mjsonObject = new JSONObject(responseBuffer.toString());
                JSONObject videoObject = mjsonObject.optJSONObject("video");
                // optInt yields 0 when totalLength is absent or cannot be read as a number.
                mPlaybackVideo.setTotalLength(videoObject.optInt("totalLength"));
                JSONArray mjsonArray = videoObject.optJSONArray("chapters");
                // The null test in the loop condition makes a missing "chapters" array produce an
                // empty segment list instead of an exception.
                for (int i = 0; (mjsonArray != null) && (i < mjsonArray.length()); i++) {
                    VideoSegment segment = new VideoSegment();
                    segment.setDuration(mjsonArray.optJSONObject(i).optInt("duration"));
                    segment.setUrl(mjsonArray.optJSONObject(i).optString("url"));
                    mSegmentList.add(segment);
                }
                // Segments are reordered by VideoSegmentCompator before being stored, so the
                // stored order follows that comparator and not necessarily the order the server
                // listed the chapters in.
                Collections.sort(mSegmentList, new VideoSegmentCompator());
                mPlaybackVideo.setSegmentList(mSegmentList);
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return mPlaybackVideo;
    }

    /**
     * Returns the URL that the HTTP exchange for path finally ended on. Addresses containing
     * "rtsp" or "rtmp" return null with no request. Any Exception or Error is printed, followed by
     * mApp.switchProtocalHeader(), and null is returned; on success mApp.resetProtocel() runs
     * before the final URL is read. Callers still have to handle the declared
     * ClassNotFoundException, although the catch below absorbs every Exception.
     */
    public static String parseM3U8(String path, GloabApplication mApp) throws ClassNotFoundException {

        String playLocation = null;
        try {

            // The test is a substring match anywhere in path, not a check of the scheme; a
            // matching address returns null without contacting any server.
            if (path.contains("rtsp") || path.contains("rtmp")) {// rtmp 不需要访问

                return playLocation;
            }
            DebugUtil.debug(path);
            URL url = new URL(path);
            // Installs a CookieManager that accepts all cookies as the process-wide default
            // handler, so cookies set during this request, including its redirects, are stored and
            // sent back by this and every later HttpURLConnection in the process.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream mInputStream = conn.getInputStream();

            conn.setInstanceFollowRedirects(false);// 禁止自动跳转

            // The body is drained only to complete the exchange; its text is collected but never
            // used.
            BufferedReader br = new BufferedReader(new InputStreamReader(mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);
            }
            mInputStream.close();
            mApp.resetProtocel();
            // getURL reports the address after any redirects the connection followed, so a
            // playlist URL answered with a redirect yields the redirect target; without a redirect
            // it equals the requested URL.
            playLocation = conn.getURL().toString();// 获取实际地址
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.debug(" parseM3U8 访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        } catch (Error e) {
            e.printStackTrace();
            DebugUtil.debug("parseM3U8 访问网络异常，切换服务器");
            mApp.switchProtocalHeader();

        }
        return playLocation;
    }

    /**
     * 添加热点频道、片源综合请求
     *
     * @param channelId
     * @param mApp
     * @return
     */
    public static String addHotChannel(String channelId, GloabApplication mApp) {
        try {
            String path = mApp.getProtocol_header() + channelId;

            DebugUtil.debug(path);

            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            URL url = new URL(path);
            DebugUtil.debug(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream mInputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);
            }
            mInputStream.close();
            if (responseBuffer != null && responseBuffer.toString().length() > 0) {
                String responseJson = descrypt.decrypt(responseBuffer.toString(), 1);
                if (responseJson != null && responseJson.length() > 0) {

                    JSONObject mjsonObject = new JSONObject(responseJson.toString());
                    return mjsonObject.optString("id");

                }

            }
            // Reached only when the body or its decrypted text is empty. A successful parse
            // returns at the "id" lookup above before this line, so here resetProtocel runs and
            // the method still returns null.
            mApp.resetProtocel();

        } catch (Exception e) {

            DebugUtil.debug("addHotChannel  访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }
        return null;
    }

    /**
     * 获取流媒体路径
     *
     * @param path
     * @return
     */
    public static LiveLink parseLiveLink(String path, GloabApplication mApp) {

        DebugUtil.debug("直播链接地址协议：" + path);
        LiveLink liveLink = null;
        try {
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            // path now holds the full URL, so the empty-link log further down prints the absolute
            // address, while the first log printed the relative one.
            path = mApp.getProtocol_header() + path;

            URL url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream mInputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);
            }
            mInputStream.close();

            String rspnDecrypted = descrypt.decrypt(responseBuffer.toString(),
                    Constant.CN);
            if (rspnDecrypted != null
                    && rspnDecrypted.toString().length() > 0) {
                liveLink = new LiveLink();

                JSONArray mjsonArray = new JSONArray(rspnDecrypted.toString());
                // resetProtocel runs as soon as the array parses, before any element is mapped, so
                // a later mapping failure then calls switchProtocalHeader as well.
                mApp.resetProtocel();
                for (int i = 0; i < mjsonArray.length(); i++) {
                    JSONObject mObject = mjsonArray.getJSONObject(i);
                    LinkDetail mLinkDetail = new LinkDetail();
                    mLinkDetail.setId(mObject.optString("id"));
                    mLinkDetail.setQuality(mObject.optInt("quality"));
                    mLinkDetail.setStream_type(mObject.optInt("stream_type"));
                    mLinkDetail.setSource(mObject.optString("source"));
                    mLinkDetail.setUrl(mObject.optString("url"));

                    // A URL shorter than 5 characters is only logged; the LinkDetail is still
                    // added to the list.
                    if (mLinkDetail.getUrl() == null
                            || mLinkDetail.getUrl().length() < 5) {
                        DebugUtil.error("===链接为空===" + path);
                    }
                    liveLink.getLinkList().add(mLinkDetail);
                    // optJSONObject returns null for a missing key, so an element without
                    // "tv_liveurl_source", or without its "image", throws within the next lines.
                    // The catch then ends the loop and leaves the remaining elements unmapped.
                    JSONObject objInner = mObject.optJSONObject("tv_liveurl_source");
                    LinkInfo mLinkInfo = new LinkInfo();
                    mLinkInfo.setId(objInner.optString("id"));
                    mLinkInfo.setName(objInner.optString("name"));
                    JSONObject mImageObj = objInner.optJSONObject("image");
                    Image image = new Image();
                    image.setUrl(mImageObj.optString("url"));
                    mLinkInfo.setmImage(image);
                    mLinkDetail.setmLinkInfo(mLinkInfo);

                }

            }
        } catch (Exception e) {

            DebugUtil.debug(" parseLiveLink  访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }
        return liveLink;
    }

    /**
     * 返回服务器端配置参数
     *
     * @param path
     * @param mApp
     * @return
     */
    public static String parseServerConfig(String path, GloabApplication mApp) {


        path = mApp.getProtocol_header() + path;

        DebugUtil.debug("ad control:" + path);

        String str = null;
        String responseJson = "";
        try {
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.connect();
            InputStream mInputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);
            }
            mInputStream.close();
            if (responseBuffer != null && responseBuffer.toString().length() > 0) {

                responseJson = descrypt.decrypt(responseBuffer.toString(), 1);
            }
            // A decrypted body that spells "null" is treated as no entry and skips parsing;
            // resetProtocel below still runs in that case.
            if (responseJson != null && !responseJson.equals("null")) {
                JSONObject mjsonObject = new JSONObject(responseJson);
                str = mjsonObject.optString("value");
            }

            mApp.resetProtocel();
        } catch (Exception e) {

            DebugUtil.debug(" parseAdvertiseControl 访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }
        return str;

    }

    /**
     * 访问flvcd
     *
     * @param path
     * @param url
     * @return
     */
    public static String readEncryString(String path, String url) {

        try {
            DebugUtil.error("FLVCD", path);
            URL mUrl;
            mUrl = new URL(path);
            HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();
            con.setDoInput(true);

            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            con.addRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 4.2.2; en-us; sdk Build/JB_MR1.1) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

            con.setRequestProperty("Cache-Control", "no-cache");

            con.setRequestProperty("Pragma", "no-cache");
            con.setRequestProperty("Referer", url);

            con.connect();

            InputStream mInputStream = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    mInputStream));
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            // The response code is read after getInputStream, so it reports the status of the
            // request already made and does not start a new one.
            DebugUtil.debug("FLVCD", "    con   " + con.getResponseCode());

            while ((line = br.readLine()) != null) {
                responseBuffer.append(line);

            }
            mInputStream.close();

            if (responseBuffer != null && responseBuffer.toString().length() > 0) {
                DebugUtil.error("FLVCD", responseBuffer.toString());
                return responseBuffer.toString();
            }
        } catch (Exception e) {

            DebugUtil.debug(" parseAdvertiseControl 访问网络异常，切换服务器");
            e.printStackTrace();

        }

        DebugUtil.error("FLVCD", "NULL");
        return null;
    }

    /**
     * 返回所有分组、频道、轮播更新时间戳
     *
     * @param mApp
     * @return
     */
    public static GloabTimestamp parseGloabTimestamp(GloabApplication mApp) {

        GloabTimestamp mGloabTimestamp = null;
        JSONObject object = null;
        try {
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            // Retries only while object is null. An empty reply leads to another attempt, three at
            // most, but an exception while decrypting or parsing leaves the loop through the catch
            // and ends the attempts at once.
            for (int i = 0; i < 3 && object == null; i++) {
                String responseJson = JSONUtils
                        .getJsonString(
                                "p2/tv/global_update/1.json?client_version=android_wtv_5.2.2",
                                mApp);
                if (responseJson != null && responseJson.length() > 0) {
                    responseJson = descrypt.decrypt(responseJson, 1);
                    object = new JSONObject(responseJson);
                }

            }
            if (object != null) {
                mGloabTimestamp = new GloabTimestamp();
                // The three values are copied as text; optString stores a missing key as an empty
                // string rather than null.
                mGloabTimestamp.setGroupChannelTimestamp(object.optString("group_channels_updated"));
                mGloabTimestamp.setHotChannelTimestamp(object.optString("hot_channels_updated"));
                mGloabTimestamp.setProgramTimestamp(object.optString("plays_liveurls_updated"));
            }

        } catch (Exception e) {


            DebugUtil.debug(" parseGloabTimestamp 解析异常");

        }
        return mGloabTimestamp;

    }

    /**
     * 返回所有分组下频道更新时间戳
     *
     * @param GTag
     * @param mApp
     * @return
     */
    public static Map<String, GroupChannelTimestamp> parseGroupChannelTimestampMap(
            String GTag, GloabApplication mApp) {

        Map<String, GroupChannelTimestamp> mGCTMap = new HashMap<String, GroupChannelTimestamp>();
        JSONArray mjsonArray = null;
        for (int i = 0; i < 3 && mjsonArray == null; i++) {
            // Appends the current time in milliseconds as a query parameter, so each request URL
            // differs from earlier ones.
            GTag = GTag + "?time=" + System.currentTimeMillis();
            mjsonArray = JSONUtils.getRspnArray(GTag, mApp);
        }

        if (mjsonArray != null && mjsonArray.length() > 0) {
            for (int i = 0; i < mjsonArray.length(); i++) {
                GroupChannelTimestamp mGroupChannelTimestamp = new GroupChannelTimestamp();
                JSONObject object = mjsonArray.optJSONObject(i);
                mGroupChannelTimestamp.setGroup_id(object.optString("group_id"));
                mGroupChannelTimestamp.setChannels_updated(object.optString("channels_updated"));
                // Keys come from group_id, so a group_id that appears twice keeps only the later
                // element's timestamp.
                mGCTMap.put(mGroupChannelTimestamp.getGroup_id(), mGroupChannelTimestamp);
            }
        }

        return mGCTMap;

    }

    /**
     * 返回所有频道更新时间戳
     *
     * @param mApp
     * @return
     */
    public static Map<String, ChannelTimestamp> parseChannelTimestampMap(
            GloabApplication mApp) {
        Map<String, ChannelTimestamp> mTimestamps = new HashMap<String, ChannelTimestamp>();
        JSONArray mjsonArray = null;

        try {
            // An empty reply means another attempt, three at most; a reply that is not a JSON
            // array throws and ends the attempts through the catch.
            for (int i = 0; i < 3 && mjsonArray == null; i++) {
                String responseJson = JSONUtils
                        .getJsonString(
                                "p/tv/plays_liveurls_update/1.json?client_version=android_wtv_5.2.2",
                                mApp);
                if (responseJson != null && responseJson.length() > 0) {
                    mjsonArray = new JSONArray(responseJson);
                }

            }

            if (mjsonArray != null && mjsonArray.length() > 0) {
                int len = mjsonArray.length();
                for (int i = 0; i < len; i++) {

                    JSONObject obj = mjsonArray.getJSONObject(i);
                    ChannelTimestamp mTimestamp = new ChannelTimestamp();
                    mTimestamp.setChannelId(obj.getString("channel_id"));
                    mTimestamp.setLinkTimestamp(obj.getString("liveurls_updated"));
                    mTimestamp.setProgramTimestamp(obj.getString("plays_updated"));
                    mTimestamps.put(obj.getString("channel_id"), mTimestamp);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();
            DebugUtil.debug(" parseChannelTimestampMap  访问网络异常，切换服务器");
        } catch (OutOfMemoryError e) {

            // An OutOfMemoryError raised while downloading or parsing is caught too, and the
            // entries collected so far are still returned.
            e.printStackTrace();
            DebugUtil.error("OutOfMemoryError");
        }
        DebugUtil.debug("频道链接远程时间戳大小：" + mTimestamps.size());
        return mTimestamps;

    }

    /**
     * Fetches the hot channel list for path through getJsonString and decrypts it with mode
     * argument 2, unlike the mode argument 1 used for the global timestamps. Returns one
     * HotChannel per element. The list is empty when every attempt gives an empty reply, and it
     * holds only the elements mapped so far when decryption, parsing or mapping throws.
     */
    public static List<HotChannel> parseHotChannels(String path,
                                                    GloabApplication mApp) {
        List<HotChannel> list = new ArrayList<HotChannel>();
        JSONArray mJsonArray = null;

        try {
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            for (int i = 0; i < 3 && mJsonArray == null; i++) {
                String responseJson = JSONUtils.getJsonString(path, mApp);
                if (responseJson != null && responseJson.length() > 0) {
                    responseJson = descrypt.decrypt(responseJson, 2);
                    mJsonArray = new JSONArray(responseJson);
                }

            }

            if (mJsonArray != null && mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject object = mJsonArray.getJSONObject(i);
                    HotChannel mChannel = new HotChannel();
                    mChannel.setChannelId(object.optString("channel_id"));
                    mChannel.setChannelName(object.optString("channel_name"));
                    mChannel.setCount(object.optString("count"));
                    mChannel.setImage(object.optString("image"));
                    // Every hot channel starts with its down flag false; nothing in this method
                    // sets it true.
                    mChannel.setDown(false);
                    list.add(mChannel);
                }
            }

        } catch (Exception e) {


            DebugUtil.debug(" parseHotChannels   访问网络异常，切换服务器");
        }

        return list;
    }

    /**
     * get请求
     *
     * @param path
     * @return
     */
    public static String getJsonString(String path, GloabApplication mApp) {
        path = mApp.getProtocol_header() + path;
        String returnJsonString = "";
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Setting Accept-Encoding explicitly turns off the transparent decompression
            // HttpURLConnection otherwise performs on Android, which is why the gzip branch below
            // inflates the stream by hand.
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)
                    && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Bytes are collected in 1024-byte chunks and decoded only once at the end, so
                    // a multi-byte UTF-8 character split across two chunks still decodes
                    // correctly.
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    returnJsonString = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    returnJsonString = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            mApp.resetProtocel();
        } catch (Exception e) {
            e.printStackTrace();
            mApp.switchProtocalHeader();
        } catch (Error e) {
            e.printStackTrace();
        }


        return returnJsonString;
    }

    /**
     * 根据网络请求得到返回JSONOBject对象
     *
     * @return JSONObject
     */
    public static JSONObject getRspnObj(String path, GloabApplication mApp) {
        try {
            path = mApp.getProtocol_header() + path;
            DebugUtil.error(path);
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            String responseBody = "";
            URL url;

            url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)
                    && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            String rspnDecrypted = descrypt.decrypt(responseBody.toString(), Constant.CN);
            if (rspnDecrypted != null && rspnDecrypted.length() > 0) {
                JSONObject object = new JSONObject(rspnDecrypted.toString());
                // resetProtocel is reached only after the object parses, so a reply that decrypts
                // but is not a JSON object counts as a failure and switches the header.
                mApp.resetProtocel();
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();

            DebugUtil.debug("访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }

        return null;

    }

    /**
     * 根据网络请求得到返回JSONOBject对象
     *
     * @return JSONObject
     */
    public static JSONObject getRspnObjNoEncrypt(String path, GloabApplication mApp) {
        try {
            path = mApp.getProtocol_header() + path;
            DebugUtil.error(path);
            String responseBody = "";
            URL url;

            url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)
                    && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            JSONObject object = new JSONObject(responseBody.toString());
            mApp.resetProtocel();
            return object;
        } catch (Exception e) {
            e.printStackTrace();

            DebugUtil.debug("访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }

        return null;

    }

    /**
     * 初始化域名列表，包括主备数据
     */
    public static List<String> parseServerList(String url, GloabApplication mApp) {


        List<String> mServerList = new ArrayList<String>();// 全局请求服务器地址数组

        try {
            String returnString = "";
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            URL server = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) server.openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode) && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    returnString = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    returnString = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            // Decryption uses Constant.EN, where the data endpoints above use Constant.CN.
            String rspnDecrypted = descrypt.decrypt(returnString.toString(), Constant.EN);
            if (rspnDecrypted != null && rspnDecrypted.length() > 0) {
                JSONObject object = new JSONObject(rspnDecrypted.toString());
                String server_list = object.optString("value");
                if (server_list != null && server_list.length() > 0) {
                    // The raw value is saved under "server_list" in the preferences file named
                    // after the package before it is split, so it stays saved even when splitting
                    // fails. commit writes synchronously.
                    SharedPreferences.Editor mEditor = mApp.getSharedPreferences(
                            mApp.getPackageName(), 0).edit();
                    mEditor.putString("server_list", server_list);
                    mEditor.commit();
                    String[] array = server_list.split("\\|");
                    // split takes a regular expression, hence the escaped '|'. A value without '|'
                    // has no array[1]; the exception is caught below and the list comes back
                    // empty, although the value has already been saved.
                    String[] mainArray = array[0].split(",");
                    String[] backArray = array[1].split(",");

                    // Main entries are added in the index order that Util.getDiffNO returns for
                    // the array length, so its values must lie between 0 and length-1. For
                    // "h1,h2|h3" the result holds h1 and h2 in that order, then h3.
                    for (Integer j : Util.getDiffNO(mainArray.length)) {
                        mServerList.add(mainArray[j]);
                    }

                    for (Integer j : Util.getDiffNO(backArray.length)) {
                        mServerList.add(backArray[j]);
                    }
                }
            }
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mServerList;

    }

    /**
     * 根据网络请求得到返回JSONArray对象
     *
     * @return JSONArray
     */

    public static JSONArray getRspnArray(String path, GloabApplication mApp) {

        try {

            path = mApp.getProtocol_header() + path;


            String responseBody = "";

            DebugUtil.error(path);
            StringEncrypter descrypt = new StringEncrypter("YOUR_DES_KEY");
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)
                    && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            // An empty decrypted text returns null with neither resetProtocel nor
            // switchProtocalHeader called.
            String rspnDecrypted = descrypt.decrypt(responseBody.toString(),
                    Constant.CN);
            if (rspnDecrypted != null && rspnDecrypted.length() > 0) {
                JSONArray object = new JSONArray(rspnDecrypted.toString());

                mApp.resetProtocel();
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();

            DebugUtil.debug("访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }

        return null;

    }

    /**
     * 根据网络请求得到返回JSONArray对象
     *
     * @return JSONArray
     */

    public static JSONArray getRspnArrayNoEncript(String path,
                                                  GloabApplication mApp) {

        try {
            path = mApp.getProtocol_header() + path;

            String responseBody = "";

            DebugUtil.error(path);
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String content_encode = conn.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)
                    && content_encode.equals("gzip")) {
                GZIPInputStream in = new GZIPInputStream(conn.getInputStream());
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            } else {
                InputStream in = conn.getInputStream();
                if (in != null) {

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        arrayOutputStream.write(buffer, 0, len);
                    }
                    in.close();
                    arrayOutputStream.close();
                    conn.disconnect();
                    responseBody = new String(arrayOutputStream.toByteArray(), "utf-8");
                }
            }
            JSONArray object = new JSONArray(responseBody.toString());

            mApp.resetProtocel();
            return object;
        } catch (Exception e) {
            e.printStackTrace();

            DebugUtil.debug("访问网络异常，切换服务器");
            mApp.switchProtocalHeader();
        }

        return null;

    }

    /**
     * 初始化视频源权重
     */
    public static Map<String, SourceWeight> parseSourceList(String url,
                                                            GloabApplication mApp) {
        Map<String, SourceWeight> mSourceMap = new HashMap<String, SourceWeight>();

        JSONArray mJSONArray = null;
        JSONObject jsonObject;
        for (int i = 0; i < 3 && mJSONArray == null; i++) {

            mJSONArray = JSONUtils.getRspnArray(url, mApp);

        }
        try {
            if (mJSONArray != null && mJSONArray.length() > 0) {
                for (int i = 0; i < mJSONArray.length(); i++) {
                    jsonObject = mJSONArray.optJSONObject(i);
                    SourceWeight sourceWeight = new SourceWeight();
                    sourceWeight.setId(jsonObject.optInt("id"));
                    sourceWeight.setName(jsonObject.optString("name"));
                    sourceWeight.setSequence(jsonObject.optInt("sequence"));
                    sourceWeight.setState(jsonObject.optInt("state"));
                    sourceWeight.setWebplay(jsonObject.optInt("webplay"));
                    JSONObject imageObj = jsonObject.optJSONObject("image");
                    Image image = new Image();
                    image.setUrl(imageObj.optString("url"));
                    sourceWeight.setImage(image);
                    mSourceMap.put(sourceWeight.getName(), sourceWeight);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.error("W.TV", "parseSourceList  解析异常");
        }
        System.out.println("视频源大小===========>" + mSourceMap.size());
        return mSourceMap;

    }

    /**
     * Fetches one video's details with up to three getRspnObj attempts and fills a VideoDetail:
     * its own fields, image, category type, source name, related videos, and the playable parts
     * grouped by source. Returns null when every attempt fails. If image, video_cate, video_source
     * or a related video's image is missing, the exception is caught and the partly filled
     * VideoDetail is returned.
     */
    public static VideoDetail parseVideoDetail(String path,
                                               GloabApplication mApp) {

        // The weight map is read once, up front; each part's "source" name is looked up in it.
        Map<String, SourceWeight> mWeightMap = mApp.getSourceWeightMap();
        VideoDetail mVideoDetail = null;
        JSONObject mJsonObject = null;
        for (int i = 0; i < 3 && mJsonObject == null; i++) {

            mJsonObject = getRspnObj(path, mApp);

        }

        if (mJsonObject != null) {
            try {
                mVideoDetail = new VideoDetail();
                mVideoDetail.setScore(mJsonObject.optDouble("score"));
                mVideoDetail.setDuration(mJsonObject.optString("duration"));
                mVideoDetail.setArea(mJsonObject.optString("area"));
                mVideoDetail.setDirector(mJsonObject.optString("director"));
                mVideoDetail.setId(mJsonObject.optString("id"));
                mVideoDetail.setLatest_number(mJsonObject
                        .optInt("latest_number"));
                mVideoDetail.setIntro(mJsonObject.optString("intro"));
                mVideoDetail.setViews(mJsonObject.optString("views"));
                mVideoDetail.setName(mJsonObject.optString("name"));
                mVideoDetail.setNumber(mJsonObject.optInt("number"));
                mVideoDetail.setRelease_time(mJsonObject
                        .optString("release_time"));
                mVideoDetail.setStarring(mJsonObject.optString("starring"));

                Image mImage = new Image();
                JSONObject mImageObject = mJsonObject.optJSONObject("image");
                mImage.setUrl(mImageObject.optString("url"));
                mVideoDetail.setImage(mImage);

                JSONObject mVideo_type = mJsonObject.optJSONObject("video_cate");
                // The type comes from video_cate.cate_type here, whereas parseVideoDetailList
                // reads a top-level "video_type".
                String video_type = mVideo_type.optString("cate_type");
                mVideoDetail.setVideo_type(video_type);
                JSONObject videoSource = mJsonObject
                        .optJSONObject("video_source");
                mVideoDetail.setSource(videoSource.optString("name"));

                JSONArray relativeArray = mJsonObject
                        .optJSONArray("video_relates");
                List<VideoDetail> videos = new ArrayList<VideoDetail>();
                // Related videos get only the listed text fields, number and image; score, views,
                // type, source and parts are not copied for them.
                for (int i = 0; relativeArray != null
                        && i < relativeArray.length(); i++) {
                    VideoDetail videoDetail = new VideoDetail();
                    JSONObject object = relativeArray.getJSONObject(i);
                    videoDetail.setArea(object.optString("area"));
                    videoDetail.setDirector(object.optString("director"));
                    videoDetail.setId(object.optString("id"));
                    videoDetail.setIntro(object.optString("intro"));
                    videoDetail.setName(object.optString("name"));
                    videoDetail.setNumber(object.optInt("number"));
                    videoDetail.setRelease_time(object
                            .optString("release_time"));
                    videoDetail.setStarring(object.optString("starring"));

                    Image image = new Image();
                    JSONObject imageObject = object.optJSONObject("image");
                    image.setUrl(imageObject.optString("url"));
                    videoDetail.setImage(image);
                    videos.add(videoDetail);
                }
                mVideoDetail.setVideoDetailList(videos);

                JSONArray videoPartsArray = mJsonObject
                        .optJSONArray("video_urls");
                for (int j = 0; videoPartsArray != null
                        && j < videoPartsArray.length(); j++) {
                    // The part map is created only when the first video_urls entry is reached and
                    // getSourcePartMap returns null. A video with no entries keeps whatever map
                    // the VideoDetail started with.
                    Map<SourceWeight, List<VideoPart>> mMap = mVideoDetail
                            .getSourcePartMap();
                    if (mMap == null) {
                        mMap = new HashMap<SourceWeight, List<VideoPart>>();
                        mVideoDetail.setSourcePartMap(mMap);
                    }
                    JSONObject object = videoPartsArray.getJSONObject(j);
                    VideoPart videoPart = new VideoPart();
                    videoPart.setLiveurl(object.optString("liveurl"));
                    videoPart.setNumber(object.optString("number"));
                    videoPart.setSection(object.optString("section"));
                    videoPart.setTitle(object.optString("title"));

                    videoPart.setSourceWeight(mWeightMap.get(object
                            .optString("source")));
                    // weburl is set only when the key is present, so a part without it keeps its
                    // default instead of receiving an empty string.
                    if (object.has("weburl")) {

                        videoPart.setWeburl(object.optString("weburl"));
                    }

                    SourceWeight weight = mWeightMap.get(object.optString("source"));
                    // Only parts whose source is in the weight map with state 1 are kept. Example:
                    // a part from source "A" whose weight has state 1 and sequence 3 gets sequence
                    // 3 and joins A's list. A part whose source is missing from the map, or has
                    // state 0, is dropped.
                    if (weight != null && (weight.getState() == 1) == true) { // 不是被禁用视频源


                        if (weight != null) {

                            videoPart.setSequence(weight.getSequence());
                        }

                        // Parts are grouped under the SourceWeight instance taken from the weight
                        // map, so parts naming the same source share one list; three parts from
                        // "A" give one key with a three-element list.
                        if (mMap.containsKey(videoPart.getSourceWeight())) {

                            mMap.get(videoPart.getSourceWeight())
                                    .add(videoPart);
                        } else {
                            List<VideoPart> sList = new ArrayList<VideoPart>();
                            sList.add(videoPart);
                            mMap.put(videoPart.getSourceWeight(), sList);
                        }
                    }

                }
            } catch (Exception e) {

                DebugUtil.debug(" parseVideoDetail  解析异常");
            }
        }

        return mVideoDetail;

    }

    /**
     * 根据视频ID获取视频详情获取信息列表
     *
     * @param url
     * @return
     */
    public static List<VideoDetail> parseVideoDetailList(String url,
                                                         GloabApplication mApp) {
        List<VideoDetail> list = new ArrayList<VideoDetail>();
        JSONArray mJSONArray = null;
        for (int i = 0; i < 3 && mJSONArray == null; i++) {

            mJSONArray = JSONUtils.getRspnArray(url, mApp);

        }
        try {
            if (mJSONArray != null && mJSONArray.length() > 0) {
                for (int i = 0; i < mJSONArray.length(); i++) {
                    VideoDetail detail = new VideoDetail();
                    JSONObject mObject = mJSONArray.optJSONObject(i);
                    detail.setScore(mObject.optDouble("score"));
                    detail.setArea(mObject.optString("area"));
                    detail.setDirector(mObject.optString("director"));
                    detail.setLatest_number(mObject.optInt("latest_number"));
                    detail.setId(mObject.optString("id"));
                    detail.setIntro(mObject.optString("intro"));
                    detail.setName(mObject.optString("name"));
                    detail.setNumber(mObject.optInt("number"));
                    detail.setViews(mObject.optString("views"));
                    detail.setRelease_time(mObject.optString("release_time"));
                    detail.setStarring(mObject.optString("starring"));
                    Image mImage = new Image();
                    mImage.setUrl(mObject.optJSONObject("image").optString(
                            "url"));
                    detail.setImage(mImage);
                    String type = mObject.optString("video_type");
                    detail.setVideo_type(type);
                    JSONArray relativeArray = mObject
                            .optJSONArray("video_relates");
                    List<VideoDetail> videos = new ArrayList<VideoDetail>();
                    for (int j = 0; relativeArray != null
                            && j < relativeArray.length(); j++) {
                        VideoDetail videoDetail = new VideoDetail();
                        JSONObject object = relativeArray.getJSONObject(j);
                        videoDetail.setArea(object.optString("area"));
                        videoDetail.setDirector(object.optString("director"));
                        videoDetail.setId(object.optString("id"));
                        videoDetail.setIntro(object.optString("intro"));
                        videoDetail.setName(object.optString("name"));
                        videoDetail.setNumber(object.optInt("number"));
                        videoDetail.setRelease_time(object
                                .optString("release_time"));
                        videoDetail.setStarring(object.optString("starring"));
                        Image image = new Image();
                        image.setUrl(object.optJSONObject("image").optString(
                                "url"));
                        videoDetail.setImage(image);
                        videos.add(videoDetail);
                    }
                    detail.setVideoDetailList(videos);
                    list.add(detail);
                }
                DebugUtil.debug("视频详情大小：" + list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.error("W.TV", "parseVideoDetailList  解析异常");
        }

        return list;
    }

    /**
     * 获取顶级分组
     *
     * @param parent_id
     * @return
     */
    public static List<ChannelGroup> parseChannelGroup(String parent_id,
                                                       GloabApplication mApp) {
        List<ChannelGroup> channelGroupList = new ArrayList<ChannelGroup>();
        // This path starts with '/', unlike the other relative paths here, and is appended to the
        // protocol header exactly as written.
        String url = "/p3/tv/groups/:parent_id/1/:device.json?client_version=android_wtv_5.2.2";

        url = url.replace(":parent_id", parent_id);
        url = url.replace(":device", "1");
        JSONArray mjsonArray = null;
        for (int i = 0; i < 3 && mjsonArray == null; i++) {

            mjsonArray = JSONUtils.getRspnArray(url, mApp);

        }

        if (mjsonArray != null && mjsonArray.length() > 0) {
            for (int i = 0; i < mjsonArray.length(); i++) {
                ChannelGroup mChannelGroup = new ChannelGroup();

                JSONObject mJSONObject = mjsonArray.optJSONObject(i);
                mChannelGroup.setId(mJSONObject.optString("id"));
                // has_node is stored as the child indicator; optInt yields 0 when it is absent.
                mChannelGroup.setChildIndicator(mJSONObject.optInt("has_node"));
                mChannelGroup.setParentId(parent_id);
                mChannelGroup.setName(mJSONObject.optString("name"));

                Image image = new Image();
                JSONObject imageObj = mJSONObject.optJSONObject("image");

                image.setUrl(imageObj.optString("url"));
                mChannelGroup.setImage(image);
                channelGroupList.add(mChannelGroup);
            }
            DebugUtil.debug("顶级分组大小：" + channelGroupList.size());
        }

        return channelGroupList;
    }

    /**
     * 获取分组频道列表
     *
     * @param group_id
     * @return
     */
    public static List<Channel> parseChannelList(String group_id,
                                                 GloabApplication mApp) {

        String url = "p2/tv/group_channels/:group_id/:device.json?client_version=android_wtv_5.2.2";
        url = url.replace(":group_id", group_id);
        url = url.replace(":device", "1");
        DebugUtil.error("分组频道" + url);
        List<Channel> channelList = new ArrayList<Channel>();
        JSONArray mjsonArray = null;
        for (int i = 0; i < 3 && mjsonArray == null; i++) {

            mjsonArray = JSONUtils.getRspnArray(url, mApp);

        }
        if (mjsonArray != null && mjsonArray.length() > 0) {
            for (int i = 0; i < mjsonArray.length(); i++) {
                Channel mChannel = new Channel();

                JSONObject obj = mjsonArray.optJSONObject(i);

                mChannel.setId(obj.optString("id").toString());
                mChannel.setHot(obj.optInt("hot"));
                mChannel.setPlayback(obj.optInt("playback"));
                mChannel.setName(obj.optString("name").toString());

                Image img = new Image();
                img.setUrl(obj.optJSONObject("image").optString("url"));
                mChannel.setImage(img);
                mChannel.setGroup_id(group_id);
                channelList.add(mChannel);

            }
            DebugUtil.debug("顶级分组大小：" + channelList.size());
        }

        return channelList;
    }

    /**
     * 根据ID获取频道
     *
     * @param channel_id
     * @return
     */
    public static Channel parseChannelByID(String channel_id,
                                           GloabApplication mApp) {

        String url = "p2/tv/channel/:channel_id/:device.json?client_version=android_wtv_5.2.2";
        url = url.replace(":channel_id", channel_id);
        url = url.replace(":device", "1");
        Log.v("print", "parseChannelByID   :" + url);
        Channel mChannel = null;
        JSONObject obj = null;
        for (int i = 0; i < 3 && obj == null; i++) {

            DebugUtil.debug("  parseChannelByID  ");
            obj = JSONUtils.getRspnObj(url, mApp);
        }

        if (obj != null) {

            mChannel = new Channel();
            mChannel.setId(obj.optString("id").toString());
            mChannel.setHot(obj.optInt("hot"));
            mChannel.setName(obj.optString("name").toString());
            mChannel.setPlayback(obj.optInt("playback"));
            Image img = new Image();
            img.setUrl(obj.optJSONObject("image").optString("url"));
            mChannel.setImage(img);

        }

        return mChannel;
    }

    /**
     * 获取推荐频道列表
     *
     * @param url
     * @return
     */
    public static List<Channel> parseRecommendChannelList(String url,
                                                          GloabApplication mApp) {
        List<Channel> channelList = new ArrayList<Channel>();
        JSONArray mjsonArray = null;
        for (int i = 0; i < 3 && mjsonArray == null; i++) {
            mjsonArray = JSONUtils.getRspnArray(url, mApp);
        }
        if (mjsonArray != null && mjsonArray.length() > 0) {
            for (int i = 0; i < mjsonArray.length(); i++) {
                Channel mChannel = new Channel();
                JSONObject obj = mjsonArray.optJSONObject(i);
                mChannel.setId(obj.optString("id").toString());
                mChannel.setHot(obj.optInt("hot"));
                mChannel.setPlayback(obj.optInt("playback"));
                mChannel.setName(obj.optString("name").toString());
                Image img = new Image();
                img.setUrl(obj.optJSONObject("image").optString("url"));
                mChannel.setImage(img);
                channelList.add(mChannel);
            }
            DebugUtil.debug("顶级分组大小：" + channelList.size());
        }
        return channelList;
    }


    /**
     * Fetches programmes for url with up to three getRspnArray attempts and maps each element into
     * a Program. The channel id and name are filled only when a tv_channel object is present, and
     * playback_cntv is not read here.
     */
    public static List<Program> parseSearchProgram(String url,
                                                   GloabApplication mApp) {
        List<Program> programs = new ArrayList<Program>();
        JSONArray mjsonArray = null;
        try {
            // 请求服务器 返回JSONArray对象
            for (int i = 0; i < 3 && mjsonArray == null; i++) {

                mjsonArray = JSONUtils.getRspnArray(url, mApp);

            }

            if (mjsonArray != null && mjsonArray.length() > 0) {
                for (int i = 0; i < mjsonArray.length(); i++) {

                    Program pro = new Program();
                    JSONObject object = mjsonArray.optJSONObject(i);

                    // The id is read as a number and turned into text, so 57 becomes "57", and a
                    // missing or non-numeric id becomes "0".
                    pro.setId(object.optInt("id") + "");
                    pro.setTitle(object.optString("title"));
                    pro.setPlayDate(object.optString("play_date"));
                    pro.setPlayTime(object.optString("play_time"));
                    pro.setPlayEndTime(object.optString("end_time"));
                    pro.setPlayback(object.optString("playback"));
                    pro.setState(object.optInt("state"));
                    JSONObject ch_obj = object.optJSONObject("tv_channel");
                    if (ch_obj != null) {

                        pro.setChannel_id(ch_obj.optInt("id"));
                        pro.setChannel_Name(ch_obj.optString("name"));
                    }
                    programs.add(pro);
                }
                return programs;
            }

        } catch (Exception e) {

            // This catch is the only place that returns null. A mapping failure is therefore
            // distinct from the empty list returned when no array arrived.
            e.printStackTrace();
            return null;
        }
        return programs;

    }

    /**
     * 节目播放限制开关请求
     *
     * @param mApp
     * @return
     */
    public static boolean getPlayLimits(GloabApplication mApp) {
        // String.format is called with no arguments, so the path is used literally.
        String url = String.format("/p3/app/app_config/wtv_program_state/0.json");

        boolean flag = false;
        JSONObject mJSONObject = null;
        for (int i = 0; i < 3 && mJSONObject == null; i++) {

            mJSONObject = JSONUtils.getRspnObj(url, mApp);

        }

        if (mJSONObject != null) {
            // optString turns a numeric 1 into "1" as well, so both a number and a string value
            // switch the flag on.
            flag = mJSONObject.optString("value").equals("1") == true ? true
                    : false;
        }

        return flag;
    }

    /**
     * Formats the programme path from the channel and the two time bounds, inserted unchanged;
     * "5", "S" and "E" give "p3/tv/plays/5/S/E/1.json?client_version=android_wtv_5.2.2". Unlike
     * the other loops, it also retries when the server returns an empty array, so an empty
     * schedule takes three requests before the empty list is returned. Each Program also gets
     * playback_cntv and, when present, its channel data.
     */
    public static List<Program> getDatesProgramList(String channelID,
                                                    String startTime, String endTime, GloabApplication mApp) {
        String url = String
                .format("p3/tv/plays/%s/%s/%s/1.json?client_version=android_wtv_5.2.2",
                        channelID, startTime, endTime);
        JSONArray mjsonArray = null;
        List<Program> list = new ArrayList<Program>();
        // 最多循环三次
        for (int i = 0; i < 3 && (mjsonArray == null || mjsonArray.length() == 0); i++) {

            mjsonArray = JSONUtils.getRspnArray(url, mApp);

        }

        if (mjsonArray != null && mjsonArray.length() > 0) {
            for (int i = 0; i < mjsonArray.length(); i++) {

                Program pro = new Program();
                JSONObject object = mjsonArray.optJSONObject(i);
                pro.setId(object.optInt("id") + "");
                pro.setTitle(object.optString("title"));
                pro.setPlayDate(object.optString("play_date"));
                pro.setPlayTime(object.optString("play_time"));
                pro.setPlayEndTime(object.optString("end_time"));

                pro.setState(object.optInt("state"));
                pro.setPlayback(object.optString("playback"));
                pro.setPlayback_cntv(object.optString("playback_cntv"));

                JSONObject ch_obj = object.optJSONObject("tv_channel");
                if (ch_obj != null) {

                    pro.setChannel_id(ch_obj.optInt("id"));
                    pro.setChannel_Name(ch_obj.optString("name"));
                }

                list.add(pro);
            }

            return list;
        }

        return list;

    }


    /**
     * 频道一周的节目单 (path relative to the server, e.g. p2/tv/plays/<id>/1.json)
     *
     * @return the programmes, or null when the server gives none
     */
    public static List<Program> parseProgram(String path, GloabApplication mApp) {
        JSONArray mjsonArray = null;
        for (int i = 0; i < 3 && mjsonArray == null; i++) {
            mjsonArray = JSONUtils.getRspnArray(path, mApp);
        }
        if (mjsonArray == null) {
            return null;
        }
        List<Program> list = new ArrayList<Program>();
        for (int i = 0; i < mjsonArray.length(); i++) {
            Program pro = new Program();
            JSONObject object = mjsonArray.optJSONObject(i);
            pro.setId(object.optInt("id") + "");
            pro.setTitle(object.optString("title"));
            pro.setPlayDate(object.optString("play_date"));
            pro.setPlayTime(object.optString("play_time"));
            pro.setPlayEndTime(object.optString("end_time"));
            pro.setState(object.optInt("state"));
            pro.setPlayback(object.optString("playback"));
            pro.setPlayback_cntv(object.optString("playback_cntv"));
            JSONObject ch_obj = object.optJSONObject("tv_channel");
            if (ch_obj != null) {
                pro.setChannel_id(ch_obj.optInt("id"));
                pro.setChannel_Name(ch_obj.optString("name"));
            }
            list.add(pro);
        }
        return list;
    }

    /**
     * 上传自定义链接
     *
     * @param mApp
     * @param name 名字
     * @param url  连接
     */

    public static void upLoadUrl(GloabApplication mApp, String device_id,
                                 String name, String url) {
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(url)) {
            return;
        }

        try {
            new StringEncrypter("YOUR_DES_KEY");
            // url goes into the path as Base64 text, while name is percent-encoded by
            // encodeSegment; device_id is inserted as given.
            url = changebase64(url);

            String addr = "p3/user/add_liveurl/%s/%s/%s/1.json?client_version=android_wtv_5.2.2";
            addr = String.format(addr, device_id, encodeSegment(name), url);
            addr = mApp.getProtocol_header() + addr;

            DebugUtil.debug("自定义连接上传  ：" + addr);
            URL myurl = new URL(addr);

            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // Reading the response code waits for the server's answer, which is only logged.
            DebugUtil.debug("自定义连接上传结果  ：" + conn.getResponseCode());
        } catch (Exception e) {

            e.printStackTrace();
            mApp.switchProtocalHeader();

        }


    }

    /**
     * Percent-encodes a path segment as UTF-8. URLEncoder applies form encoding, where a space
     * becomes '+', so each '+' is replaced with "%20". A literal '+' in the input was already
     * encoded as "%2B" and is not affected. Example: "my tv" gives "my%20tv".
     */
    private static String encodeSegment(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /**
     * Returns standard Base64 of the string's bytes in the platform's default charset, on one line
     * because NO_WRAP leaves out line breaks; "abc" gives "YWJj". A null argument returns an empty
     * string.
     */
    public static String changebase64(String str) {
        if (str == "" || str == null) return "";
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

}
