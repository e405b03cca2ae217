/*
 * Maps a URL to one of the numeric site constants by plain substring matching. getInstance keeps a
 * single instance and stores the context it is created with in a static field.
 */
package com.elritia.mobiletv.urlParse;

import android.content.Context;

import java.util.List;

public class ParseUrl {

    public static final int NON = 0;
    public static final int IQIYI = 1;
    public static final int LETV = 2;
    public static final int QQ = 3;
    public static final int YOUKU = 4;
    public static final int TUDOU = 5;
    public static final int FENGXING = 6;

    /**
     * Entry i maps to constant i + 1, so this order must stay aligned with IQIYI through FENGXING.
     */
    private static final String[] souce = {"iqiyi.com/", "letv.com", "v.qq.com", "youku.com", "tudou.com", "funshion.com"};

    static ParseUrl instance;
    static Context context;

    /**
     * Created lazily on the first call; later calls return that instance and ignore their context
     * argument.
     */
    public static ParseUrl getInstance(Context context) {
        if (instance == null) {
            instance = new ParseUrl(context);
        }
        return instance;
    }

    private ParseUrl(Context context) {
        ParseUrl.context = context;
    }

    public static List<String> parse(String url) {
        List<String> urls = null;
        int type = getWebsite(url);
        switch (type) {
            case IQIYI:
                break;
            case YOUKU:
                break;
        }
        return urls;
    }

    public static int getWebsite(String url) {
        for (int i = 0; i < souce.length; i++) {
            if (url.contains(souce[i])) {
                return i + 1;
            }
        }
        return 0;
    }

}
