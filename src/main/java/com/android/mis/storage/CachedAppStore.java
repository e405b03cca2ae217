/*
 * Keeps entries in one private SharedPreferences file whose name is built from storeNameBytes.
 * Every method opens that same file by name, so they all share one set of entries. loadApps turns
 * each stored value into an AdItem and keeps the ones AppFilter accepts. put writes a value
 * according to its runtime type, while getValue and remove read or drop single keys. Writes use
 * commit, so they finish before the call returns.
 */
package com.android.mis.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.imageloader.AppFilter;
import com.android.mis.model.AdItem;

import java.util.ArrayList;
import java.util.Map;

public final class CachedAppStore {
    /**
     * The array is public so other code can open the same file; changing these bytes points every
     * method here at a different file, which starts out empty.
     */
    public static final byte[] storeNameBytes = {115, 112, 97, 100, 116, 117, 114, 110};
    private static final String storeName = new String(storeNameBytes);

    public static String getValue(Context context, String key, String def) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, def);
    }

    // Returns at most four stored items that pass the app filter.
    public static ArrayList loadApps(Context context) {
        Map<String, ?> installs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getAll();
        ArrayList<AdItem> list = new ArrayList<>();
        for (String id : installs.keySet()) {
            // Each value is turned into text with String.valueOf, so a non-string entry still
            // yields an item, and a null value becomes the text "null".
            AdItem adItem = new AdItem(String.valueOf(installs.get(id)), (byte) 0);
            if (AppFilter.isAccepted(context, adItem.getAppKey())) {
                list.add(adItem);
            }
            // The size check runs after every key, whether or not the item was added, so the loop
            // stops once four items are accepted; getAll's map has no fixed order, so which four
            // are returned is not defined.
            if (list.size() == 4) break;
        }
        return list;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // The edit is skipped when the key is absent, so removing a missing key writes nothing.
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).commit();
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
        // Each known type goes to its matching typed setter; a null value matches no branch and
        // throws NullPointerException at toString in the last branch.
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
            // Double, Short and other types land here and are saved as toString text, so they read
            // back only through getValue.
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public static Map getAll(Context context) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getAll();
    }
}
