package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;

/**
 * The activity monitors' side of DeviceManager: the BLE service connects them, and msgSubject
 * carries their connects and disconnects to the app.
 */
public class AMCommManager {
	private static AMCommManager instance = null;

	public AmMsgSubject msgSubject;
	Context context;

	private AMCommManager() {
	}

	public static AMCommManager getInstance() {
		if (null == instance) {
			instance = new AMCommManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		msgSubject = new AmMsgSubject();
	}
}
