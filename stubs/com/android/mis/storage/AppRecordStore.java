// Stand-in for the app-wall ad SDK's lost click records: the extra data of each clicked ad, by package name.
package com.android.mis.storage;

import android.content.Context;

public final class AppRecordStore {
    private static final String storeName = "app_records";

    public static void put(Context context, String packageName, String extra) {
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().putString(packageName, extra).commit();
    }

    public static String get(Context context, String packageName) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(packageName, "");
    }

    public static void remove(Context context, String packageName) {
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().remove(packageName).commit();
    }
}
