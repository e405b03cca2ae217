// Stand-in for the app-wall ad SDK's lost ad item: one ad, read from a JSON object
// (keys below); getCacheValue gives that text back, so an item can be stored and rebuilt.
package com.android.mis.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class AdItem implements Serializable {
    private final String data;
    private String imageUrl = "";
    private String url = "";
    private String packageName = "";
    private String extra = "";
    private String ps = "";
    private String appKey = "";
    private int colorType;
    private int userFlag;
    private int buttonPosition;
    private int adType;
    private int downloadFlag;
    private int forceFlag;
    // how long a saved item stays valid, in ms
    private long life;
    private long savedTime;

    public AdItem(String data, byte format) {
        this.data = data;
        try {
            JSONObject o = new JSONObject(data);
            imageUrl = o.optString("img");
            url = o.optString("url");
            packageName = o.optString("pkg");
            extra = o.optString("extra");
            ps = o.optString("ps");
            appKey = o.optString("appkey");
            colorType = o.optInt("color", 1);
            userFlag = o.optInt("uflag", colorType);
            buttonPosition = o.optInt("btnpos", 2);
            adType = o.optInt("type", 1);
            downloadFlag = o.optInt("dl");
            forceFlag = o.optInt("force");
            life = o.optLong("life", 3L * 24 * 3600 * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImageUrl() { return imageUrl; }
    public String getUrl() { return url; }
    public String getPackageName() { return packageName; }
    public String getExtra() { return extra; }
    public String getPs() { return ps; }
    public String getAppKey() { return appKey; }
    public int getColorType() { return colorType; }
    public int getUserFlag() { return userFlag; }
    public int getButtonPosition() { return buttonPosition; }
    public int getAdType() { return adType; }
    public int getDownloadFlag() { return downloadFlag; }
    public int getForceFlag() { return forceFlag; }

    public String getCacheKey() { return packageName; }

    public String getCacheValue() { return data; }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public long getRemaining() {
        return savedTime + life - System.currentTimeMillis();
    }
}
