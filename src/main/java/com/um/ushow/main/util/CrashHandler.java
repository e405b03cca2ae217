/*
 * Replaces the process-wide default uncaught-exception handler and passes each crash on to the
 * handler that was there before. On a crash it first dumps the heap to an hprof file on external
 * storage if an OutOfMemoryError is in the cause chain. If debugFlags allows, it then appends the
 * exception and its direct cause to a text log. Only after that does it call the previous handler.
 */
package com.um.ushow.main.util;

import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.um.ushow.main.UShow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String hprofPath;

	static {
		hprofPath = Environment.getExternalStorageDirectory().getPath() + "/data.hprof";
	}

	// crash logs are written only when at least the value 2 is set
	private static final int debugFlags = (UShow.enabled ? 2 : 0)
			| (UShow.disabled ? 4 : 0);

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Captures the handler current at construction; install captures it again only if this was
	 * null.
	 */
	private CrashHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * After this call, uncaught exceptions on threads without their own handler reach
	 * uncaughtException.
	 */
	public void install() {
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Walks the cause chain and returns true at the first link whose class name is exactly
	 * java.lang.OutOfMemoryError. The throwable passed in must not be null.
	 */
	private static boolean isOutOfMemory(Throwable t) {

		do {
			if ("java.lang.OutOfMemoryError".equals(t.getClass().getName())) {
				return true;
			}
			t = t.getCause();
		} while (t != null);
		return false;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		if (isOutOfMemory(throwable)) {
			try {
				Debug.dumpHprofData(hprofPath);
			} catch (Exception ignored) {
				Log.e("CrashHandler", "couldn’t dump hprof", ignored);
			}
		}
		// debugFlags can only be 0, 2, 4 or 6, so this test passes whenever either UShow flag is
		// true.
		if (throwable != null && debugFlags >= 2) {
			if (null != throwable) {
				final StackTraceElement[] stackTrace = throwable.getStackTrace();

				final String message = throwable.getMessage();
				final String name = throwable.getClass().getName();

				final Throwable cause = throwable.getCause();
				// The latch lets the crashing thread block in await until the writer thread counts
				// down after both writes, even if a write throws.
				final CountDownLatch written = new CountDownLatch(1);
				// Writing happens on a new thread that runs its own Looper; the previous default
				// handler is called only after the file has been written.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();

						try {
							writeCrashLog("usdk_trash_exception.txt", message, name,
									stackTrace);
							if (cause != null) {
								writeCrashLog("usdk_trash_exception.txt",
										cause.getMessage(), cause.getClass()
												.getName(), cause.getStackTrace());
							}
						} finally {
							written.countDown();
						}

						// Looper.loop runs after countDown, so the waiting crash thread is
						// released before this thread starts looping.
						Looper.loop();
					};
				}.start();
				try {
					written.await();
				} catch (InterruptedException interrupted) {
					// If interrupted while waiting, the thread restores its interrupt flag and
					// moves on to the previous handler.
					Thread.currentThread().interrupt();
				}

			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}

	 /**
	  * Appends one block per call to filename under CommonUtil's external storage path, in UTF-8
	  * with CRLF line ends. The block holds a timestamped header, the class name, the message, one
	  * line per stack frame prefixed with the same time, and an end marker. An empty or null path
	  * writes nothing, and any exception is printed and swallowed.
	  */
	 static void writeCrashLog(String filename,
			String message, String throwableName,
			StackTraceElement[] stackTraceElements) {
		String path = CommonUtil.getExternalStoragePath();

		boolean isEmpty = TextUtils.isEmpty(path);
		try {

			if (!isEmpty) {
				FileOutputStream out = new FileOutputStream(path
						+ File.separator + filename, true);
				Writer w = new BufferedWriter(new OutputStreamWriter(out,
						"UTF-8"));

				String time = CommonUtil.formatDate(
						System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
				w.write("++++++++++++++++  exception " + time
						+ "  ++++++++++++++++ \r\n");
				w.write("exception          " + throwableName);
				w.write("\r\n");
				w.write("description           " + message);
				w.write("\r\n");
				if (stackTraceElements != null && stackTraceElements.length > 0) {
					for (int i = 0; i < stackTraceElements.length; i++) {
						w.write(time);
						w.write("    ");
						w.write(stackTraceElements[i].toString());
						w.write("\r\n");
					}
				}
				w.write("----------------  exception end  ----------------");
				w.write("\r\n \r\n");

				w.flush();
				// Syncing the descriptor forces the bytes onto the device before the process goes
				// on to die.
				out.getFD().sync();
				w.close();
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
