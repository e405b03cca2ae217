// Stand-in for the app-wall ad SDK's lost download task: downloads url to dir/file on a thread and sends
// the handler 10002 (progress) and 10001 (done) with the keys DownloadHandler reads; a failure pauses it.
package com.android.mis.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

public final class DownloadTask {
    private final String url;
    private final String dir;
    private final String packageName;
    private final String fileName;
    private final Handler handler;
    private final String title;
    private volatile int status;

    public DownloadTask(Context context, String url, String dir, String packageName, String fileName,
            Handler handler, int onSdcard, String title) {
        this.url = url;
        this.dir = dir;
        this.packageName = packageName;
        this.fileName = fileName;
        this.handler = handler;
        this.title = title;
    }

    public void init() {
        new File(dir).mkdirs();
    }

    // the SDK's own download service registration; the stand-in needs none
    public static void register(Context context) {
    }

    public int getStatus() {
        return status;
    }

    public void resume() {
        if (status == DownloadStatus.DOWNLOAD_STATUS_PAUSED) start();
    }

    public void start() {
        status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
        new Thread() {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    private void send(int what, int completed, int total) {
        Message message = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("package_name", packageName);
        data.putString("title", title);
        data.putString("file_name", fileName);
        data.putInt("completed", completed);
        data.putInt("total", total);
        message.setData(data);
        handler.sendMessage(message);
    }

    private void download() {
        File tmp = new File(dir, fileName + ".tmp");
        try {
            URLConnection conn = new URL(url).openConnection();
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int completed = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                completed += n;
                if (total > 0 && completed < total) send(10002, completed, total);
            }
            out.close();
            in.close();
            tmp.renameTo(new File(dir, fileName));
            status = DownloadStatus.DOWNLOAD_STATUS_DONE;
            send(10001, completed, completed);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            status = DownloadStatus.DOWNLOAD_STATUS_PAUSED;
        }
    }
}
