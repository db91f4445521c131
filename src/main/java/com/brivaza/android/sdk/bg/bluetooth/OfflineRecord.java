package com.brivaza.android.sdk.bg.bluetooth;

/**
 * One reading from the meter's memory: time "yyyy-MM-dd HH:mm:ss" and value.
 */
final class OfflineRecord {
	String time;
	int value;

	OfflineRecord(String time, int value) {
		this.time = time;
		this.value = value;
	}
}
