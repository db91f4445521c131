package com.brivaza.android.sdk.bg.observer;

/**
 * Meter events, implemented by the app and attached to a control's Subject_BG.
 */
public interface Interface_Observer_BG {
	void msgUserStatus(int status);

	void msgDeviceReady();

	void msgError(int error);

	void msgStripIn();

	void msgGetBlood();

	void msgResult(int result);

	void msgStripOut();

	void msgPowerOff();
}
