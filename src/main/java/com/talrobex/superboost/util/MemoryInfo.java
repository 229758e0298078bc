/*
 * Reads total RAM from /proc/meminfo and formats it for display.
 */
package com.talrobex.superboost.util;

import android.text.TextUtils;

import com.talrobex.framework.util.StreamUtils;

public class MemoryInfo {

	static final String PROC_MEMINFO_PATH = "/proc/meminfo";
	static final String MEM_TOTAL_KEY     = "MemTotal:";
	static final String MEM_FREE_KEY      = "MemFree:";

	public static int getTotalMemoryMb() {
		long size = 0;
		try {
			String findValue = StreamUtils.readValueByKey(PROC_MEMINFO_PATH, MEM_TOTAL_KEY);
			if (!TextUtils.isEmpty(findValue)) {
				// Takes the text between ':' and "kB" as kilobytes; any read or parse failure
				// leaves size 0, giving 0 MB.
				size = Long.parseLong(findValue.substring(findValue.indexOf(':') + 1, findValue.indexOf("kB")).trim());
			}
		} catch (Throwable ignore) {

		}
		return (int) (size / 1024);
	}

	public static String formatTotalMemory() {
		int memoryMb = getTotalMemoryMb();
		if (memoryMb < 768) {
			return memoryMb + "M";
		} else if (memoryMb < 1024) {
			return "1G";
		} else {
			// Example: 3824 MB gives 3.734375 and "3.73G"; every value from 768 to 1023 MB shows
			// "1G".
			return String.format("%.2fG", memoryMb / 1024f);
		}
	}
}
