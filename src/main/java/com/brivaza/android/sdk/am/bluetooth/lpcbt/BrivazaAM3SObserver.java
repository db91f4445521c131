package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * What an AM3SControl reports to the app: licence status, acknowledgements and the watch's
 * replies, the data ones as JSON text.
 */
public interface BrivazaAM3SObserver {
	void msgUserStatus_AM3s(int status);

	void msgUserId_AM3s(int userId);

	void msgMode_AM3s(boolean ok);

	void msgSetHour_AM3s(boolean ok);

	void msgReset_AM3s(boolean ok);

	void msgAlarmId_AM3s(int[] alarmIds);

	void msgAlarmInfo_AM3s(String alarmInfo);

	void msgSetAlarmClock_AM3s(boolean ok);

	void msgDeleteAlarmClock_AM3s(boolean ok);

	void msgSetRemind_AM3s(boolean ok);

	void msgRemindInfo_AM3s(String remindInfo);

	void msgStateInfo_AM3s(String stateInfo);

	void msgSetUserId_AM3s(boolean ok);

	void msgUserinfo_AM3s(String userInfo);

	void msgSetUserInfo_AM3s(boolean ok);

	void msgRealData_AM3s(String realData);

	void msgStageReportData_AM3s(String stageReport);

	void msgRandom_AM3s(boolean ok);

	void msgActivityData_AM3s(String activityData);
}
