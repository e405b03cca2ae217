package com.elritia.mobiletv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
