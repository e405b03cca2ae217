/*
 * Resolves a video page URL to a list of play addresses through three chained HTTP GET requests.
 * The id cut from the URL gives a hash id, the same id gives a token, and the hash id plus token
 * give a playlist whose url strings are returned with every slash removed. loadStringUrl performs
 * each request and returns the body, or null on any exception. getUrlFengXing returns an empty
 * list whenever a step yields nothing or throws.
 */
package com.elritia.mobiletv.urlParse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FXUrlParseUtil {
	
	public static List<String> getUrlFengXing(String url,int item){
		List<String> url_list = new ArrayList<String>();

		String id = url.substring(url.indexOf("-")+1, url.lastIndexOf("/"));
		if(id.contains(".")){
			id = id.substring(0, id.indexOf("."));
		}
		String getHashIdURL = "http://api.funshion.com/ajax/vod_panel/%s/w-1";
		Log.v("print", "id   :"+id);
		String str = loadStringUrl(String.format(getHashIdURL, id));

		Log.v("print", "str    :"+str);
		try {
            String hashId = null;
            if (str != null) {
                JSONObject json = new JSONObject(str);
                JSONObject data = json.getJSONObject("data");
                JSONObject fsps = data.getJSONObject("fsps");
                JSONArray mults = fsps.getJSONArray("mult");
                // getString never returns null, so the first element's hashid is always taken. A
                // missing key throws and ends in the catch with an empty list.
                for (int i = 0; i < mults.length(); i++) {
                    JSONObject mult = (JSONObject) mults.get(i);
                    hashId = mult.getString("hashid");
                    if (hashId != null) {
                        break;
                    }
                }
            }

            String getTokenURL = "http://api.funshion.com/ajax/get_webplayinfo/%s/%s/mp4?user=funshion";
            // The token request uses the same page id and a fixed 1 as its second path value.
            String strs = loadStringUrl(String.format(getTokenURL, id, 1));

            Log.v("print", "strs    :"+strs);
            String token = null;
            if (strs != null) {
                JSONObject json = new JSONObject(strs);
                token = json.getString("token");
            }

            // Both values are needed for the play request; if either is missing, control falls
            // through to the empty list at the end.
            if (hashId != null && token != null) {
                String getPlayUrl = "http://jobsfe.funshion.com/query/v1/mp4/%s.json?clifz=fun&mac=&tm=1395365896&token=%s";
                String playUrl = String.format(getPlayUrl, hashId, token);
                Log.v("print", "PlayUrl   :"+playUrl);
                String playInfo = loadStringUrl(playUrl);
                if (playInfo != null) {
                    JSONObject json = new JSONObject(playInfo);
                    boolean isSucc = json.getString("return").equals("succ");
                    if (isSucc) {
                        JSONArray playlist = json.getJSONArray("playlist");
                        // Only the first playlist entry's urls are read.
                        JSONObject playlists = (JSONObject) playlist.get(0);
                        JSONArray urls = playlists.getJSONArray("urls");
                        if (urls != null && urls.length() > 0) {
                            for (int j = 0; j < urls.length(); j++) {
                                String channel = urls.getString(j);

                                Log.v("print", "    1   "+channel);
                                // replaceAll removes every '/', e.g. "x/y/z" becomes "xyz".
                                channel = channel.replaceAll("/","");
                                url_list.add(channel);
                                Log.v("print", "   2   "+channel);
                            }
                        }
                        // The filled list is returned only when "return" is "succ"; any other
                        // value leads to the empty list below.
                        return url_list;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
				
	    return url_list;
	}
	
	/**
	 * Uses 5-second connect and read timeouts and reads the body with the platform default
	 * charset. Lines are appended without separators, so line breaks are dropped. Any exception
	 * gives null, including the IOException HttpURLConnection throws from getInputStream for an
	 * error status.
	 */
	public static String loadStringUrl(String address) {
        try {

                URL url = new URL(address);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                conn.connect();
                conn.getContentEncoding();
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String readLine = null;
                while ((readLine = br.readLine()) != null) {
                    response.append(readLine);
                }
                is.close();
                return response.toString();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                return  null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

}
