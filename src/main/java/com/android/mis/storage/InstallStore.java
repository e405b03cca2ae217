/*
 * Keeps records in a private SharedPreferences file named from storeNameBytes, where each value is
 * a saved time and item text joined by "#". loadInstalls parses every entry into an AdItem, sets
 * its saved time from the prefix, and keeps only items whose getRemaining is positive. Skipped
 * entries stay in the file until remove drops them. put and remove write or delete single keys and
 * commit synchronously.
 */
package com.android.mis.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.mis.model.AdItem;

import java.util.ArrayList;
import java.util.Map;

public final class InstallStore {
    public static final byte[] storeNameBytes = {105, 110, 115, 116, 97, 108, 108, 97, 100};
    private static String storeName = new String(storeNameBytes);

    // Each stored value has the form "<number>#<item data>".
    public static ArrayList loadInstalls(Context context) {
        Map<String, ?> installs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getAll();
        ArrayList<AdItem> list = new ArrayList<>();
        for (String id : installs.keySet()) {
            // Only a value with exactly one "#" gives two parts: "5000#abc" yields ["5000", "abc"]
            // and is kept, while "a#b#c" yields three parts and "abc" yields one, so both are
            // skipped.
            String[] split = String.valueOf(installs.get(id)).split("#");
            if (split.length == 2) {
                AdItem adItem = new AdItem(split[1], (byte) 0);
                // The prefix must parse as a long; a non-numeric prefix throws
                // NumberFormatException, which is not caught here and ends the whole load.
                adItem.setSavedTime(Long.parseLong(split[0]));
                // The saved time is set before this check, so the check runs on the restored item;
                // items at or below zero are left out of the list.
                if (adItem.getRemaining() > 0) {
                    list.add(adItem);
                }
            }
        }
        return list;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).commit();
        }
    }

    /**
     * For loadInstalls to read an entry, callers must pass text in number#data form; a Boolean or
     * Integer value is stored, but its text has no "#", so it is skipped on load.
     */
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
            editor.putString(key, value.toString());
        }
        editor.commit();
    }
}
