/*
 * Reads two figures from the system services: the memory that ActivityManager.MemoryInfo reports
 * as available to the whole system, and the display density in dots per inch from the resources'
 * display metrics.
 */
package com.evlanix.android.gui.gallery;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory and screen figures that SafeBitmap sizes its bitmaps by.
 */
public class Utility {

	/**
	 * The memory the system has available, in bytes.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	public static int geScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
