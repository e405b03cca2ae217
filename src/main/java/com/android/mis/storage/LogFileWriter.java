/*
 * Appends timestamped text lines to a log file named after the app's package. The constructor
 * chooses the folder once: a directory on external storage when that storage is mounted, created
 * if absent, or else the app's cache directory. writeLog then opens the file, writes one line and
 * closes it on each call, so no stream is held between calls.
 */
package com.android.mis.storage;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogFileWriter {
    public static final byte[] logDirBytes = {47, 100, 100, 97, 100, 47, 111, 115, 108, 111, 103};
    private File logDir;

    public LogFileWriter(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = new File(Environment.
                    getExternalStorageDirectory().
                    getPath() +
                    new String(logDirBytes));
            if (!logDir.exists()) {
                // The result of mkdirs is ignored; if creation fails, the later open in writeLog
                // throws FileNotFoundException, which is caught and printed.
                logDir.mkdirs();
            }
        } else {
            logDir = context.getCacheDir();
        }
    }

    public final void writeLog(String content, Context context) {
        BufferedWriter bufferedWriter = null;
        try {
            String format = "";
            try {
                // The pattern uses "hh", a 12-hour clock with no am/pm marker, so 1 am and 1 pm
                // print alike; if formatting fails, the stamp stays empty.
                format = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.CHINA).format(new Date());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Append while the file is at most 256 KiB, otherwise start it over.
            boolean append = true;
            // For a package "a.b", the file is "a.b.txt" in the chosen folder.
            File file = new File(this.logDir, String.valueOf(context.getPackageName()) + ".txt");
            if (file.exists()) {
                // A file of 262144 bytes is still appended to, while one of 262145 bytes is
                // truncated so the new line becomes its first; the last append can push a file
                // past the limit.
                append = file.length() <= 262144;
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
            // The content comes first, then a space and the timestamp.
            bufferedWriter.write(content + " " + format);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close runs even after a failed write; if opening the stream failed, the writer is
            // still null and there is nothing to close.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
