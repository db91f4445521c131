package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * The one manager the AM controls share.
 */
public class AMCommManager {
	private static AMCommManager instance = null;

	private AMCommManager() {
	}

	public static AMCommManager getInstance() {
		if (null == instance) {
			instance = new AMCommManager();
		}
		return instance;
	}
}
