package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * Receives the PO3's events. The data strings are the JSON built by PO3DataHelper; a null
 * history means the device holds none.
 */
public interface BrivazaPO3Observer {
	void msgUserStatus(int status);

	void msgBattery(int battery);

	void msgRealtimeData(String realtimeData);

	void msgResultData(String resultData);

	void msgHistroyData(String historyData);
}
