/*
 * Holds settings in a private SharedPreferences file named from storeNameBytes, with typed getters
 * that take a caller's default and a put that stores a value by its runtime type. The public
 * String fields are key names for that file, and callers pass them as the key argument. A setting
 * must be read and written through the same field, and with the same stored type, for the keys to
 * match. Each write opens the file, edits it and commits synchronously.
 */
package com.android.mis.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ShareConfig {
    public static final byte[] storeNameBytes = {97, 112, 112, 115, 104, 97, 114, 101};
    private static String storeName = new String(storeNameBytes);
    /**
     * The key fields are public and not final, so assigning one changes the key for every later
     * caller and hides any value stored under the old name.
     */
    public static String channelId = "channelid";
    public static String appId = "appid";
    public static String downloadType = "dltype";
    public static String downloadIntType = "dlint_type";
    public static String closeType = "closetype";
    public static String hideType = "hidetype";
    public static String noticeType = "noticleantype";
    public static String isNum = "isnum";
    public static String currentAd = "curad";
    public static String listType = "listtype";
    public static String etFlag = "etflag";
    public static String psFlag = "psflag";
    public static String csFlag = "csflag";
    public static String ospotType = "ospotype";
    public static String ospotNum = "ospotnum";
    public static String geoCoord = "jwd";
    public static String location = "location";
    public static String postTime = "posttime";
    public static String nosTime = "nos_time";
    public static String osTotal = "ostotal";
    public static String lamTime = "lam_time";
    public static String lpmTime = "lpm_time";
    public static String swFlag = "swflag";
    public static String adName = "aname";
    public static String rName = "rname";
    public static String sName = "sname";
    public static String openFlag = "openflag";
    public static String fsTime = "fs_time";
    public static String psTime = "ps_time";
    public static String initTime = "init_time";
    public static String fcstTime = "fcst_time";
    public static String filterPkgs = "filter_pkgs";
    public static String preTime = "pretime";
    public static String scosFlag = "scosflag";
    public static String zmosTime = "zmostime";
    public static String curDay = "curday";
    public static String curTotal = "curtotal";
    public static String zoclBtn = "zoclbtn";
    public static String intervalTime = "intervaltime";
    public static String affirmAgain = "affirmagain";
    public static String infoTime = "infotime";
    public static String fcAutoHideFlag = "fcautohideflag";
    public static String osDelayedTime = "osdelayedtime";
    public static String osFsTime = "osfstime";
    public static String assName = "ass_name";

    public static int getInt(Context context, String key, int def) {
        // A value of another type under this key throws ClassCastException instead of returning
        // def; put with an Integer is the path that makes getInt work, while a Long would not.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static long getLong(Context context, String key, long def) {
        // Only keys written as Long can be read here; an Integer stored through put throws
        // ClassCastException, so writers must pass a long value such as 5L.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getLong(key, def);
    }

    public static String getString(Context context, String key, String def) {
        // def is returned only when the key is absent; a non-string value under the key throws
        // ClassCastException.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
        } else if (value instanceof Float) {
            editor.putFloat(key, Float.parseFloat(value.toString()));
        } else if (value instanceof Integer) {
            editor.putInt(key, Integer.parseInt(value.toString()));
        } else if (value instanceof Long) {
            editor.putLong(key, Long.parseLong(value.toString()));
        } else {
            // Any other type, such as Double, is saved as its toString text and can be read back
            // only through getString.
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // This reads keys written by putBoolean or by put with a Boolean; the String "true" stored
        // through put throws ClassCastException here.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This stores the same value as put's Boolean branch, but without the round trip through
        // toString and parseBoolean.
        editor.putBoolean(key, value);
        editor.commit();
    }
}
