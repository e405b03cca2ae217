// Stand-in for the app-wall ad SDK's lost download states.
package com.android.mis.download;

public final class DownloadStatus {
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_PAUSED = 2;
    public static final int DOWNLOAD_STATUS_DONE = 3;
}
