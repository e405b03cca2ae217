/*
 * Wraps one private SharedPreferences file named from listShareBytes. It also exposes two public
 * strings, listAppsName and closeTimeName, built from their own byte arrays but not used inside
 * this class. getString and getLong read single keys, put writes a value by its runtime type, and
 * remove deletes a key only when it is present; every write commits synchronously.
 */
package com.android.mis.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ListStore {
    public static final byte[] listShareBytes = {108, 105, 115, 116, 95, 115, 104, 97, 114, 101};
    public static final byte[] listAppsBytes = {108, 105, 115, 116, 95, 97, 112, 112, 115};
    public static final byte[] closeTimeBytes = {99, 108, 111, 115, 101, 116, 105, 109, 101};
    private static String storeName = new String(listShareBytes);
    /**
     * These two names are public and not final, so any code may reassign them, and later readers
     * see the new value.
     */
    public static String listAppsName = new String(listAppsBytes);
    public static String closeTimeName = new String(closeTimeBytes);

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // Nothing is written when the key is absent.
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).commit();
        }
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
            // Only values passed as Long reach putLong, and that is the only type getLong here can
            // read back.
            editor.putLong(key, Long.parseLong(value.toString()));
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // A missing key returns 0; a key holding another type, such as an Integer stored through
        // put, throws ClassCastException.
        return sharedPreferences.getLong(key, 0);
    }
}
