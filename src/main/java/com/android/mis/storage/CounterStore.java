/*
 * Keeps counters in a private SharedPreferences file of its own, named from storeNameBytes and
 * separate from the other stores. getInt reads a key with 0 as the default, put stores a value by
 * its runtime type, and clear wipes every key of this file at once.
 */
package com.android.mis.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class CounterStore {
    public static final byte[] storeNameBytes = {100, 116, 110, 117, 109};
    private static String storeName = new String(storeNameBytes);

    public static int getInt(Context context, String key) {
        // A key that was never set and a key wiped by clear both read as 0; a key stored with a
        // non-int type, such as a Long, throws ClassCastException.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // Clears this file only; entries in the other stores are untouched.
        sharedPreferences.edit().clear().commit();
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
            // A Long stored here cannot be read back through getInt, so counters should be written
            // as Integer.
            editor.putLong(key, Long.parseLong(value.toString()));
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }
}
