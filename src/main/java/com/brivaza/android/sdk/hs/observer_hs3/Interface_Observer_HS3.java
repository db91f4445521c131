package com.brivaza.android.sdk.hs.observer_hs3;

/**
 * What an HS3 scale reports to the app: link state, licence status, error codes and weights as
 * JSON ({"onLineData":[...]} for a result, {"offlineData":[...]} for history).
 */
public interface Interface_Observer_HS3 {
	void msgConnectResult(boolean connected);
	void msgUserStatus(int userStatus);
	void msgError(int errorCode);
	void msgResult(String resultJson);
	void msgOffLineData(String offlineJson);
}
