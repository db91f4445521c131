package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * What an AM3Control reports to the app: licence status, acknowledgements and the device's
 * replies, the data ones as JSON text.
 */
public interface BrivazaAM3Observer {
	void msgUserStatus_AM3(int status);

	void msgSetUserInfo_AM3(boolean ok);

	void msgSetMode_AM3(boolean ok);

	void msgUserId_AM3(int userId);

	void msgSetUserId_AM3(boolean ok);

	void msgUserinfo_AM3(String userInfo);

	void msgStateInfo_AM3(String stateInfo);

	void msgRealData_AM3(String realData);

	void msgReset_AM3(boolean ok);

	void msgAlarmId_AM3(int[] alarmIds);

	void msgSetAlarmClock_AM3(boolean ok);

	void msgDeleteAlarmClock_AM3(boolean ok);

	void msgAlarmInfo_AM3(String alarmInfo);

	void msgSetRemind_AM3(boolean ok);

	void msgRemindInfo_AM3(String remindInfo);

	void msgActivityData_AM3(String activityData);

	void msgSleepData_AM3(String sleepData);
}
