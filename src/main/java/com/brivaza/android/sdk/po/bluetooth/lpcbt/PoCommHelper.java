package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.po.observer_comm.PoMsgSubject;

/**
 * The oximeters' side of DeviceManager: the BLE service connects them, and msgSubject carries
 * their connects and disconnects to the app.
 */
public class PoCommHelper {
	private static PoCommHelper instance = new PoCommHelper();

	public PoMsgSubject msgSubject;
	Context context;

	public static PoCommHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		msgSubject = new PoMsgSubject();
	}
}
