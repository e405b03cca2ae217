package com.elritia.mobiletv.common;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU frequencies (kHz, from sysfs) and the architecture of the device.
 */
public class CpuInfo {
	private static final String CPU_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

	public static String getMaxCpuFreq(Context context) {
		return readLine(CPU_DIR + "cpuinfo_max_freq");
	}

	public static String getMinCpuFreq(Context context) {
		return readLine(CPU_DIR + "cpuinfo_min_freq");
	}

	public static String getCurCpuFreq(Context context) {
		return readLine(CPU_DIR + "scaling_cur_freq");
	}

	/**
	 * The processor line of /proc/cpuinfo, else the ABI the system reports.
	 */
	public static String getArchitechture() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Processor") || line.startsWith("model name")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("cpuinfo: " + e);
		} finally {
			close(reader);
		}
		return Build.CPU_ABI == null ? "unknown" : Build.CPU_ABI;
	}

	private static String readLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			return line == null ? "N/A" : line.trim();
		} catch (Exception e) {
			return "N/A";
		} finally {
			close(reader);
		}
	}

	private static void close(BufferedReader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
		}
	}
}
