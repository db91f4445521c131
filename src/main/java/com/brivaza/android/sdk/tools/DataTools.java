package com.brivaza.android.sdk.tools;

import java.util.Date;
import java.util.TimeZone;

/**
 * Time and id helpers for the measurement records.
 */
public final class DataTools {
	/**
	 * Now, in whole seconds.
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Device id, time and value joined: "001122334455" at 1400000000 with 123 gives
	 * "0011223344551400000000123".
	 */
	public static String buildDataId(String deviceId, long time, int value) {
		return deviceId + time + value;
	}

	/**
	 * Offset of the default time zone in hours, daylight saving included.
	 */
	public static float getTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		float offset = zone.getRawOffset() / 3600000.0F;
		if (zone.inDaylightTime(new Date()))
			offset += zone.getDSTSavings() / 3600000.0F;
		return offset;
	}
}
