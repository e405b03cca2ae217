/*
 * Builds an m3u8 address for a video page URL. It cuts an id out of the URL and requests play-list
 * JSON up to three times to read a numeric videoid. That id then goes into one of two fixed
 * address patterns chosen by defination. The result is null when no nonzero id is obtained.
 */
package com.elritia.mobiletv.urlParse;

import android.util.Log;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.urlParse.FXUrlParseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukuParse {

    public static String parse(String url, int defination) {
        String url_m3u8 = null;
        // Takes the text between the last '_' and the last '.', e.g. "show_XYZ.html" gives "XYZ".
        String VideoIDS = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
        String getVideoIDS = "http://v.youku.com/player/getPlayList/VideoIDS/%s";
        getVideoIDS = String.format(getVideoIDS, VideoIDS);

        Integer uid = null;
        int i = 0;
        // At most three attempts are made. A result of 0 is reset to null so the loop retries,
        // because parseId returns 0 on failure.
        while (i < 3 && uid == null) {
            try {
                uid = parseId(getVideoIDS);
                if (uid == 0) {
                    uid = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;

        }
        if (uid != null) {

            // defination 1 selects the mp4 getM3U8 path; any other value selects the hd2
            // getRealM3U8 path.
            if (defination == 1) {

                DebugUtil.debug("print", "http://v.youku.com/player/getM3U8/vid/" + uid + "/type/mp4/v.m3u8");
                url_m3u8 = "http://v.youku.com/player/getM3U8/vid/" + uid + "/type/mp4/v.m3u8";

            } else {
                DebugUtil.debug("print", "http://v.youku.com/player/getRealM3U8/vid/" + uid + "/type/hd2/v.m3u8");
                url_m3u8 = "http://v.youku.com/player/getRealM3U8/vid/" + uid + "/type/hd2/v.m3u8";

            }
        }

        return url_m3u8;
    }

    /**
     * Returns the videoid of the first element of "data". optInt yields 0 when the key is absent,
     * and a JSONException also leaves 0. Other exceptions, such as a null body or missing "data",
     * propagate to the caller, where parse's retry loop catches them.
     */
    public static int parseId(String url) {
        int id = 0;
        try {
            JSONObject json = new JSONObject(FXUrlParseUtil.loadStringUrl(url));
            JSONArray data = json.optJSONArray("data");
            JSONObject object = data.optJSONObject(0);
            id = object.optInt("videoid");

            Log.v("print", "   id  " + id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;

    }

}
