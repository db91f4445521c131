package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;

import java.util.ArrayList;

/**
 * For meters with EE "030000": readings of the same minute with the same value are one reading
 * (readOfflineData fills the seconds with the record index), so only the first is kept.
 */
final class OfflineRecordMerger {
	static ArrayList<OfflineRecord> merge(Context context, String mac, ArrayList<OfflineRecord> records) {
		ArrayList<OfflineRecord> merged = new ArrayList<OfflineRecord>();
		for (OfflineRecord record : records) {
			boolean same = false;
			for (OfflineRecord kept : merged)
				if (kept.value == record.value && kept.time.substring(0, 16).equals(record.time.substring(0, 16)))
					same = true;
			if (!same)
				merged.add(record);
		}
		return merged;
	}
}
