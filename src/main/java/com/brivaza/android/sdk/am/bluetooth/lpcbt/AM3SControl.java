/*
 * Drives one AM3S watch over the LPCBT link. App calls become commands on an LPCBTProtocol bound
 * to the service and device. The watch's replies come back through the public callback methods,
 * which decode raw bytes into JSON strings for the single registered BrivazaAM3SObserver.
 * connect() must run first, since it stores the Context and account that authentication,
 * preferences and the local database read; authenticate() then sets identified, and the request
 * methods that check it do nothing until then. Bulk activity and sleep sync is a call sequence:
 * start, buffer each packet, last, then end, which sends the next request and dispatches the
 * buffer.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.am.db.ActivitySummary;
import com.brivaza.android.sdk.am.sync.DbHelper;
import com.brivaza.android.sdk.am.sync.SyncManager;
import com.brivaza.android.sdk.am.model.StageSleepData;
import com.brivaza.android.sdk.am.model.StageWorkoutData;
import com.brivaza.android.sdk.auth.Authenticator;
import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;
import com.brivaza.android.sdk.sync.UserInfoSync;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves one BluetoothDevice, supplying both the LPCBTDevice operations and the BaseLpcbtDevice
 * hooks (UUID getters and update steps).
 */
public class AM3SControl extends BaseLpcbtDevice implements LPCBTDevice{
	private boolean isReady = false;
	private LPCBTService service;
	private BluetoothDevice device;
	/**
	 * Carries every protocol command to the watch; only the three-argument constructor creates it,
	 * so an instance from the no-argument constructor has a null command, service and device.
	 */
	LPCBTProtocol command;

	/**
	 * Receives every decoded result; the callbacks use it without a null check, so addObserver
	 * must run before replies arrive.
	 */
	BrivazaAM3SObserver observer;
	/**
	 * Both context and account are set by connect() and feed the preference files, DbHelper,
	 * SyncManager and UserInfoSync.
	 */
	Context context;
	String account;
	private String deviceInfo;
	
	/**
	 * Told of a successful identification through idenOk().
	 */
	private ConnectionCallback authCallback;
	
	String tag = "AM3SControl";
	
	private AMCommManager commManager = AMCommManager.getInstance();
	
	public AM3SControl() {}
	
	public AM3SControl(ConnectionCallback authCallback, LPCBTService service, BluetoothDevice device) {
		super();
		this.authCallback = authCallback;
		this.service = service;
		this.device = device;
		// Passes this so the protocol can route the watch's replies back to the callback methods
		// below.
		command = new LPCBTProtocol(service, device, this);
	}
	
	/**
	 * Static, so every instance shares it; authenticate refreshes it from the account's saved
	 * user_ID, 0 when none is stored.
	 */
	public static int userId;
	boolean identifying = false;
	boolean identified = false;
	/**
	 * setUser combines these most significant first, so {1,2,3,4,5,6} stands for 123456.
	 */
	int[] userIdDigits = new int[6];
	
	@Override
	public void identification() {
		command.sendExtendedInfo();
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public DeviceInfo getIDPS() {
		return service.getiDPS();
	}

	@Override
	public LcbtCommand getLcbtCommand() {
		return command;
	}

	@Override
	public void queryInformation() {
		command.requestSyncSettings();
	}

	@Override
	public void disconnect() {
		service.disconnect(device);
	}

	@Override
	public void discoverService() {
		service.discoverService();
	}
	public int getUserId() {
		return AM3SControl.userId;
	}
	
	/**
	 * Takes seconds since the epoch and formats them in the default time zone; getRealTimeDatas
	 * slices the HH:mm:ss part out of the result.
	 */
	public static String TS2String(long timeStamp) {
		Date date= new Date();
		date.setTime(timeStamp*1000);     //将时间戳转换成时间，（毫秒值）
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=sdf.format(date);
		return time;
	}
	
	/**
	 * Reads back the stage-report time strings at minute precision in the default zone, returning
	 * -1 when the text does not parse; unpadded fields still parse because SimpleDateFormat
	 * ignores pattern widths when reading numbers.
	 */
	private static long parseTimestamp(String timeString) {
		long timeStamp = -1;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try
		{
			timeStamp = sdf.parse(timeString).getTime(); //13位时间戳
			timeStamp = timeStamp / 1000;                //10位时间戳
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return timeStamp;
	}
	
	/**
	 * Shapes the result like {"realData":[{"steps":"1200","calorie":"950"}]}, every value as a
	 * string; a JSONException is only printed, and whatever was already added is returned.
	 */
	private static String buildStepsJson(int step, int caloch) {
		JSONArray itemJSONArray = new JSONArray();
		JSONObject alarmJSONObject = new JSONObject();
		JSONObject itemJSONObject = new JSONObject();
		
		try {
			itemJSONObject.put("steps", step + "");
			itemJSONObject.put("calorie", caloch + "");
			
			itemJSONArray.put(itemJSONObject);
			alarmJSONObject.putOpt("realData", itemJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return alarmJSONObject.toString();
	}
	
	/**
	 * Same one-element-array shape under alarmInfo; the booleans are stored as the strings "true"
	 * or "false".
	 */
	private static String buildAlarmJson(int id, int hour, int min, boolean isRepeat, String week, boolean isOpen) {
		JSONArray itemJSONArray = new JSONArray();
		JSONObject alarmJSONObject = new JSONObject();
		JSONObject itemJSONObject = new JSONObject();
		
		try {
			itemJSONObject.put("id", id + "");
			itemJSONObject.put("hour", hour + "");
			itemJSONObject.put("min", min + "");
			itemJSONObject.put("isRepeat", isRepeat + "");
			itemJSONObject.put("week", week + "");
			itemJSONObject.put("isOpen", isOpen + "");
			
			itemJSONArray.put(itemJSONObject);
			alarmJSONObject.putOpt("alarmInfo", itemJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return alarmJSONObject.toString();
	}
	
	/**
	 * Uses the alarmInfo key as well, so an observer reads reminders under the same name as
	 * alarms.
	 */
	private static String buildRemindJson(int hour, int min, boolean isOpen) {
		JSONArray itemJSONArray = new JSONArray();
		JSONObject alarmJSONObject = new JSONObject();
		JSONObject itemJSONObject = new JSONObject();
		
		try {
			itemJSONObject.put("hour", hour + "");
			itemJSONObject.put("min", min + "");
			itemJSONObject.put("isOpen", isOpen + "");
			
			itemJSONArray.put(itemJSONObject);
			alarmJSONObject.putOpt("alarmInfo", itemJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return alarmJSONObject.toString();
	}
	
	/**
	 * Both bytes are read unsigned, and battery gets a 0 appended, so 7 becomes "70"; a reply
	 * shorter than two bytes throws ArrayIndexOutOfBoundsException, which the JSONException catch
	 * does not stop.
	 */
	private static String buildStateJson(byte[] data) {
		JSONArray itemJSONArray = new JSONArray();
		JSONObject stateJSONObject = new JSONObject();
		JSONObject itemJSONObject = new JSONObject();
		
		try {
			itemJSONObject.put("state", (data[0] & 0xff) + "");
			// 电量，末尾补0即乘10
			itemJSONObject.put("battery", "" + (data[1] & 0xff) + 0);
			
			itemJSONArray.put(itemJSONObject);
			stateJSONObject.putOpt("stateInfo", itemJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stateJSONObject.toString();
	}
	
	private static String buildUserInfoJson(byte[] data) {
		JSONArray itemJSONArray = new JSONArray();
		JSONObject userinfoJSONObject = new JSONObject();
		JSONObject itemJSONObject = new JSONObject();
		
		try {
			// Fixed offsets: 2 age, 4 height, 5 gender, 7 and 6 weight, 8 unit, 9–10 target; bytes
			// 0, 1 and 3 are not read.
			itemJSONObject.put("age", (data[2] & 0xff) + "");
			itemJSONObject.put("height", (data[4] & 0xff) + "");
			itemJSONObject.put("gender", (data[5] & 0xff) + "");
			// Weight is built as text, whole part then byte 6 as written, so 70 and 5 give "70.5"
			// and 70 and 12 give "70.12".
			itemJSONObject.put("weight", "" + (data[7] & 0xff) + "." + (data[6] & 0xff));
			itemJSONObject.put("unit", (data[8] & 0xff) + "");
			// Big-endian 16-bit, so 0x27 and 0x10 give 39*256+16 = 10000.
			itemJSONObject.put("target", "" + ((data[9] & 0xff)*256 + (data[10] & 0xff)));
			
			itemJSONArray.put(itemJSONObject);
			userinfoJSONObject.putOpt("userInfo", itemJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userinfoJSONObject.toString();
	}

	/**
	 * 服务器认证，根据结果通知观察者
	 */
	void authenticate(String userName, String password) {
		identifying = true;
		String[] apiNames = {"OpenApiActivity", "OpenApiSleep"};
		String accountIn = account;
		// The returned code picks the branch below.
		int result = new Authenticator().authenticate(context, apiNames, userName, password, accountIn);
		// Read after the call returns, from the file named by the account plus userinfo.
		userId = context.getSharedPreferences(account + "userinfo", 0).getInt("user_ID", 0);
		switch (result) {
		// Codes 1, 2 and 3 record the identification under the activity API name, set identified
		// so the gated commands work, push the phone's clock to the watch with syncTime, then
		// report the code; code 2 also starts a UserInfoSync first.
		case 1: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			syncTime();
			observer.msgUserStatus_AM3s(1);
			break;
		}
		case 2: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			new UserInfoSync(context, accountIn).sync();
			identified = true;
			syncTime();
			observer.msgUserStatus_AM3s(2);
			break;
		}
		case 3: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			syncTime();
			observer.msgUserStatus_AM3s(3);
			break;
		}
		// Codes 4 to 8 only report the code and leave identified unchanged.
		case 4:
			observer.msgUserStatus_AM3s(4);
			break;
		case 5:
			observer.msgUserStatus_AM3s(5);
			break;
		case 6:
			observer.msgUserStatus_AM3s(6);
			break;
		case 7:
			observer.msgUserStatus_AM3s(7);
			break;
		case 8:
			observer.msgUserStatus_AM3s(8);
			break;
		// Code 33 hands the same credentials to SAuthDialogThread instead of reporting; any other
		// code ends with no observer call.
		case 33:
			new SAuthDialogThread(this, context, userName, password).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Parses 17-byte records into JSON, writes the workout records to the local activity table and
	 * then starts a sync; sleep records go only into the JSON.
	 */
	private String buildStageReportJson(byte[] data) {
		List<StageWorkoutData> stageWorkOutData = new ArrayList<StageWorkoutData>();// 运动阶段上传的数据
		List<StageSleepData> stageSleepData = new ArrayList<StageSleepData>();// 睡眠阶段上传的数据
		// 把二进制数组转换成对象（每条17字节）
		if (data != null && data.length > 0) {
			// k counts whole records only, so trailing bytes short of 17 are ignored; null or
			// empty input yields two empty arrays.
			for (int charNum = 0, k = data.length / 17; charNum < k; charNum++) {
				// Byte 0 picks the kind, 1 workout and 2 sleep; any other value skips the record.
				if (data[0 + charNum * 17] == 1) {
					StageWorkoutData stageWorkOutDataTemp = new StageWorkoutData();
					stageWorkOutDataTemp.setId(1);
					// Bytes 1–5 give "20" plus year, then month, day, hour and minute, unpadded,
					// in the layout parseTimestamp reads back.
					stageWorkOutDataTemp.setOverTime("20"
							+ (data[1 + charNum * 17] & 0xff)
							+ "-"
							+ (data[2 + charNum * 17] & 0xff)
							+ "-"
							+ (data[3 + charNum * 17] & 0xff)
							+ " "
							+ (data[4 + charNum * 17] & 0xff)
							+ ":"
							+ (data[5 + charNum * 17] & 0xff));
					// Use time, steps and calories are big-endian 16-bit, so 0x01 and 0x2C give
					// 300.
					stageWorkOutDataTemp.setUseTime((data[6 + charNum * 17] & 0xff) * 256 + (data[7 + charNum * 17] & 0xff));
					stageWorkOutDataTemp.setSteps((data[8 + charNum * 17] & 0xff) * 256 + (data[9 + charNum * 17] & 0xff));
					// Built as text like weight: 3 and 25 give 3.25, while 3 and 5 give 3.5.
					stageWorkOutDataTemp.setDistance(Float.parseFloat(""
							+ (data[10 + charNum * 17] & 0xff)
							+ "."
							+ (data[11 + charNum * 17] & 0xff)));
					stageWorkOutDataTemp.setCalorie((data[12 + charNum * 17] & 0xff)
							* 256 + (data[13 + charNum * 17] & 0xff));
					// 放入集合
					stageWorkOutData.add(stageWorkOutDataTemp);
				}
				if (data[0 + charNum * 17] == 2) {
					StageSleepData stageSleepDataTemp = new StageSleepData();
					stageSleepDataTemp.setId(2);
					stageSleepDataTemp.setOverTime("20"
							+ (data[1 + charNum * 17] & 0xff)
							+ "-"
							+ (data[2 + charNum * 17] & 0xff)
							+ "-"
							+ (data[3 + charNum * 17] & 0xff)
							+ " "
							+ (data[4 + charNum * 17] & 0xff)
							+ ":"
							+ (data[5 + charNum * 17] & 0xff));
					stageSleepDataTemp.setUseTime((data[6 + charNum * 17] & 0xff) * 256 + (data[7 + charNum * 17] & 0xff));
					// Bytes 8–9 big-endian over 10: 0x03 and 0x52 make 850, giving 85.0.
					stageSleepDataTemp.setSleepEfficiency(Float.parseFloat(""+(((data[8 + charNum * 17] & 0xff) * 256) + (data[9 + charNum * 17] & 0xff)))/10);
					// Bytes 14–16 of a record are never read, and sleep records skip bytes 10, 11
					// and 13 too.
					stageSleepDataTemp.setIsDelayFifty(data[12 + charNum * 17] & 0xff);
					// 放入集合
					stageSleepData.add(stageSleepDataTemp);
				}
			}
		}
		JSONArray stageWorkOutdataJSONArray = new JSONArray();// 分阶段的数据
		JSONArray stageSleepdataJSONArray = new JSONArray();
		JSONObject stageReportJSONObject = new JSONObject();
		for (int i = 0; i < stageWorkOutData.size(); i++) {
			JSONObject json = new JSONObject();//解析每一条数据
			try {
				json.put("id", stageWorkOutData.get(i).getId() + "");
				json.put("overTime", stageWorkOutData.get(i).getOverTime() + "");
				json.put("useTime", stageWorkOutData.get(i).getUseTime() + "");
				json.put("steps", stageWorkOutData.get(i).getSteps() + "");
				json.put("distance", stageWorkOutData.get(i).getDistance() + "");
				json.put("calorie", stageWorkOutData.get(i).getCalorie() + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stageWorkOutdataJSONArray.put(json);// PUT放数组里面
		}
		for (int i = 0; i < stageSleepData.size(); i++) {
			JSONObject json = new JSONObject();//解析每一条数据
			try {
				json.put("id", stageSleepData.get(i).getId() + "");
				json.put("overTime", stageSleepData.get(i).getOverTime() + "");
				json.put("useTime", stageSleepData.get(i).getUseTime() + "");
				json.put("sleepEfficiency", stageSleepData.get(i).getSleepEfficiency() + "");
				json.put("isDelayFifty", stageSleepData.get(i).getIsDelayFifty() + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stageSleepdataJSONArray.put(json);// PUT放数组里面
		}
		try {
			stageReportJSONObject.putOpt("stageWorkOutData",stageWorkOutdataJSONArray);
			stageReportJSONObject.putOpt("stageSleepData",stageSleepdataJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 运动阶段数据写入本地库
		String accountIn = account;
		// Only workout records reach the database, each through its own DbHelper.
		for (int i = 0; i < stageWorkOutData.size(); i++) {
			// Change time and data id come from the current second, not from the record.
			long timestamp = System.currentTimeMillis()/1000;
			ActivitySummary activitySummary = new ActivitySummary();
			activitySummary.setDataType(1);
			activitySummary.setLastChangeTime(timestamp);
			activitySummary.setDataId(timestamp+"");
			// Seconds since the epoch for the record's end time, or -1 when it failed to parse.
			activitySummary.setMeasureTime(parseTimestamp(stageWorkOutData.get(i).getOverTime()));
			activitySummary.setLatitude(0.0);
			activitySummary.setLongitude(0.0);
			// Offset in hours at that instant, e.g. 19800000 ms becomes 5.5; the seconds are
			// turned back into milliseconds for getOffset.
			activitySummary.setTimeZone(TimeZone.getDefault().getOffset(parseTimestamp(stageWorkOutData.get(i).getOverTime()) * 1000L) / 3600000f);
			activitySummary.setUseTime(stageWorkOutData.get(i).getUseTime());
			activitySummary.setSteps(stageWorkOutData.get(i).getSteps());
			// Scaled by 1000 and truncated, so 3.25 becomes 3250.
			activitySummary.setDistance((int) (stageWorkOutData.get(i).getDistance() * 1000));
			activitySummary.setCalorie((float) stageWorkOutData.get(i).getCalorie());
			activitySummary.setNote("");
			activitySummary.setRemark("");
			activitySummary.setExtra("");
			activitySummary.setDeviceType("AM3S");
			activitySummary.setDeviceId(getDevice().getAddress().replaceAll(":", ""));
			activitySummary.setUserName(accountIn);
			activitySummary.setRemark("");
			DbHelper db = new DbHelper(context);
			db.insert("TB_AM_ActivitySummary", activitySummary);
		}
		// 同步本地库
		SyncManager baseSync = new SyncManager(context, account);
		baseSync.sync();
		
		return stageReportJSONObject.toString();
	}
	
	/**
	 * 注册观察者
	 */
	public void addObserver(BrivazaAM3SObserver observer) {
		// Keeps only one observer; a later call replaces the earlier one.
		this.observer = observer;
	}
	
	/**
	 * 发送随机数给手表认证
	 */
	public void sendRandom() {
		if (identified) {
			// Verification runs on its own thread and only once authentication has set identified.
			new UserIdVerifyThread(this).start();
		}
	}
	
	/**
	 * 回调手表的userID
	 * @param userIdin 用户ID
	 */
	public void getUserId_AM3S(int userIdin) {
		observer.msgUserId_AM3s(userIdin);
	}
	
	/**
	 * 数据连接
	 */
	public void connect(Context context, String accountin, String username, String password) {
		this.context = context;
		this.account = accountin;
		// Context and account are stored before the thread starts, because the work it triggers
		// reads them.
		new Thread(new SConnectRunnable(this, username, password)).start();
	}
	
	/**
	 * 获取通用设备信息
	 */
	public void queryDeviceinformation() {
		deviceInfo = service.getiDPS().getSerial();
		ConnectionCallback callback = this.authCallback;
		String info = deviceInfo;
	}
	
	/**
	 * 认证成功
	 */
	public void idenOk() {
		// Reports success for this device to the callback given at construction.
		authCallback.a(true, device);
	}
	
	/**
	 * 手表重置
	 */
	public void reset(int value) {
		if(identified) {
			// ResetThread is started before the request goes out.
			new ResetThread(this).start();
			command.sendDataRequest(value);
		}
	}
	
	public void setFlyMode() {
		if(identified) {
			command.setFlyMode(2);	
		}
	}
	
	public void setFlyModeOK() {
		observer.msgMode_AM3s(true);
	}
	
	/**
	 * 获取24小时或者12小时模式
	 */
	public void queryhour() {
		command.requestFactory();
	}
	
	/**
	 * 接受24小时或者12小时的模式
	 */
	public void gethour(int mode) {
	}
	
	/**
	 * 设置24小时或者12小时模式
	 */
	public void setHour(int enter) {
		if(identified) {
			command.setMode(enter);
		}
	}
	
	/**
	 * 应答手表设置成功
	 */
	public void setHourOK() {
		observer.msgSetHour_AM3s(true);
	}

	/**
	 * 重置完成后调用
	 */
	public void factoryOK(boolean isContect) {
		observer.msgReset_AM3s(isContect);
	}
	
	/**
	 * 查询用户ID
	 */
 	public void queryUserID() {
 		if(identified) {
 			command.requestVersion();
 	 	}
	}
	
	/**
	 * 查询闹钟的数量
	 */
	public void getAlarmClockNum() {
		if(identified) {
			command.requestAlarmList();
		}
	}
	
	/**
	 * 得到闹钟id
	 */
	public void getAlarmNumber(byte[] data) {
		// Byte 2 gives the count and sizes the array; ids are copied from bytes 3, 4 and 5 in
		// order.
		int[] alarmIds = new int[data[2] & 0xff];
		for(int i=0; i<(data[2] & 0xff); i++) {
			if (i == 0) {
				alarmIds[i] = data[3] & 0xff;
			}
			if (i == 1) {
				alarmIds[i] = data[4] & 0xff;
			}
			if (i == 2) {
				alarmIds[i] = data[5] & 0xff;
			}
		}
		observer.msgAlarmId_AM3s(alarmIds);
	}
	
	/**
	 * 获得某个闹钟的信息
	 */
	public void checkAlarmClock(int alarmId) {
		if(identified) {
			command.sendAlarmQuery(alarmId);	
		}
	}
	
	/**
	 * 获取某个闹钟的信息
	 */
	public void getAlarmInfo(byte[] data) {
		int alarmId = data[2] & 0xff;
		int hour = data[3] & 0xff;
		int min = data[4] & 0xff;
		// Only the exact byte 1 counts as true, here and for isOpen.
		boolean isRepeat = (data[5] == 1) ? true : false;
		
		String strWeek = "";
		// Builds a 7-character 0/1 string from bits 7 down to 1 of byte 6, highest first; bit 0 is
		// not used, so 0xA8 gives "1010100".
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				strWeek += (data[6] & 0x80) >> 7;
			}

			if (i == 1) {
				strWeek += (data[6] & 0x40) >> 6;
			}

			if (i == 2) {
				strWeek += (data[6] & 0x20) >> 5;
			}

			if (i == 3) {
				strWeek += (data[6] & 0x10) >> 4;
			}

			if (i == 4) {
				strWeek += (data[6] & 0x08) >> 3;
			}

			if (i == 5) {
				strWeek += (data[6] & 0x04) >> 2;
			}

			if (i == 6) {
				strWeek += (data[6] & 0x02) >> 1;
			}
		}
			
		boolean isOpen = (data[7] == 1) ? true : false;
		observer.msgAlarmInfo_AM3s(buildAlarmJson(alarmId, hour, min, isRepeat, strWeek, isOpen));
	}
	
	/**
	 * 设置闹钟
	 */
	public void setAlarmClock(int alarmId, int hour, int min, boolean isRepeat, int[] weekOrDay, boolean isOpen) {
		if(identified) {
			command.sendWeekAlarm(alarmId, hour, min, isRepeat, weekOrDay, isOpen);
		}
	}
	
	/**
	 * 设置alarm成功
	 */
	public void setAlarmOK() {
		observer.msgSetAlarmClock_AM3s(true);
	}
	
	/**
	 * 删除某个闹钟
	 */
	public void deleteAlarmClock(int alarmId) {
		if(identified) {
			command.deleteAlarm(alarmId);
		}
	}
	
	/**
	 * 删除某个闹钟成功后调用
	 */
	public void deleteAlarmOK() {
		observer.msgDeleteAlarmClock_AM3s(true);
	}
	
	/**
	 * 设置活动提醒
	 */
	public void setActivityRemind(int hour, int min, boolean isOpen) {
		if(identified) {
			command.sendSwitch(hour, min, isOpen);
		}
	}
	
	/**
	 * 活动提醒设置成功
	 */
	public void setRemindOK() {
		observer.msgSetRemind_AM3s(true);
	}
	
	/**
	 * 获取活动提醒
	 */
	public void getActivityRemind() {
		if(identified) {
			command.requestRemindInfo();
		}
	}
	
	/**
	 * 手表应答活动提醒信息
	 */
	public void getRemindInfo(byte[] data) {
		int hour = data[2] & 0xff;
		int min = data[3] & 0xff;
		// Only the exact byte 1 counts as open.
		boolean remindOpen = (data[4] == 1) ? true : false;
		observer.msgRemindInfo_AM3s(buildRemindJson(hour, min, remindOpen));
	}
	
	/**
	 * 查询设备状况
	 */
	public void queryAMState() {
		if(identified) {
			command.requestSleepStatus();
		}
	}
	
	/**
	 * 获取设备状态信息
	 */
	public void getStateInfo(byte[] data) {
		observer.msgStateInfo_AM3s(buildStateJson(data));
	}
	
//////////// 个人信息设置/查询 ///////////////
	
	/**
	 * 查询用户信息
	 */
	public void checkUserInfo() {
		if(identified) {
			command.requestUserInfo();	
		}
	}

	/**
	 * 设置操作用户是哪个（是否注册）.
	 */
	public void setUser(int in, int tag) {
		if(identified) {
			// Rebuilds the stored ID as a decimal number; a mismatch reports failure without
			// contacting the watch, a match sends the parameter tag, which hides the tag field.
			if(in != userIdDigits[0]*100000 + 
					 userIdDigits[1]*10000 + 
					 userIdDigits[2]*1000 + 
					 userIdDigits[3]*100 + 
					 userIdDigits[4]*10 + 
					 userIdDigits[5]) {
				observer.msgSetUserId_AM3s(false);
			} else {
				command.sendUserQuery(tag);
			}
		}
	}
	
	/**
	 * 设置用户成功
	 */
	public void setUserOK() {
		observer.msgSetUserId_AM3s(true);
	}
	
	/**
	 * 接收从手表上传（被动同步）的用户信息
	 * @param data 用户信息数组
	 */
	public void getUserInfo(byte[] data) {
		observer.msgUserinfo_AM3s(buildUserInfoJson(data));
	}
	
	/**
	 * 计算并设置用户基本信息
	 * 参数：年龄、身高、体重、性别（0女/1男）、单位、目标、活动等级
	 */
	public void setUserInfo(int age, int height, float weight, int usex, int dw, int target, int grade) {
		if(identified) {
			// Integer division, so a target of 10000 gives 5000 and 2500.
			int walkTarget = target/2;
			int runTarget = target/4;
			// For height 175 the second argument is (175 − 0.6667*175/7)/2 = (175 − 16.67)/2 ≈
			// 79.17, truncated to 79.
			command.sendDeviceSettings(age, (int)((height - 0.6666666666666666*height/7)/2), height, usex, weight, dw, target, walkTarget, runTarget);
			
			// Pauses the calling thread 300 ms between the settings command and the BMR command.
			SystemClock.sleep(300);
			// BMR
			double bmr = 0;
			// Sex 1 and 0 pick the two formulas and any other value leaves bmr at 0; weight 70,
			// height 175, age 30 for a male gives 937.79 + 839.825 − 170.31 + 88.362 = 1695.667.
			if(usex==1) {
				// 公式的男生
				bmr = 13.397 * weight + 4.799 * height - 5.677 * age + 88.362;
			} else if(usex==0) {
				// 公式的女生
				bmr = 9.247 * weight + 3.098 * height - 4.330 * age + 447.593;
			}
			// Grade 2 scales by 1.05 and 3 by 1.1, while other grades leave it; the example at
			// grade 2 becomes 1780.45.
			switch (grade) {
			case 1:
				bmr *= 1.0;
				break;
			case 2:
				bmr *= 1.05;
				break;
			case 3:
				bmr *= 1.1;
				break;
			default:
				break;
			}
			if(bmr < 0) {
				bmr *= -1;
			}
			// Rounded half up to a whole value, so 1780.45 becomes 1780.
			bmr = new BigDecimal(bmr).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(); // 四舍五入
			command.setUserInfoTag((int)bmr);
			
			// Saved under the account name so getRealTimeDatas can add resting calories later.
			SharedPreferences shareBmr = context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
			
			int bmrInt = (int)bmr;
			SharedPreferences.Editor user = shareBmr.edit();
			user.putInt(account, bmrInt);
			user.commit();
		}
	}
	
	/**
	 * 设置用户成功
	 */
	public void setUserInfoOK() {
		observer.msgSetUserInfo_AM3s(true);
	}
	
//////////// 数据同步 ///////////////
	// 计步数据
	private List<byte[]> activityDataList = new ArrayList<byte[]>();
	// 睡眠数据
	private List<byte[]> sleepDataList = new ArrayList<byte[]>();
	
	public boolean isSyncActivityDatas = false;
	
	public void startActivityDatas() {
		// Opens activity sync; packets then arrive through getActivityDatas, which only buffers
		// them.
		command.requestSyncStart();
	}
	
	public void getActivityDatas(byte[] data) {
		activityDataList.add(data);
	}
	
	public void getSleepDatas() {
		
	}
	
	public void startSleepDatas() {
		command.requestSleepStart();
	}
	public void lastActivityDatas() {
		// Closes the activity stream; endActivityDatas dispatches the buffer afterwards.
		command.requestSyncEnd();
	}
	
	public void endActivityDatas() {
		// Sends the next request, then gives each buffered packet its own SendActivityDataThread,
		// with no order among them, and empties the list so a later sync starts fresh.
		command.requestSleepData();
        for (byte[] data : activityDataList) {
        	new SendActivityDataThread(this, data).start();
        }
        activityDataList.clear();
	}
	
	public void getSleepDatas(byte[] data) {
		sleepDataList.add(data);
	}

	public void lastSleepDatas() {
		command.requestSleepStop();
	}
	
	public void endSleepDatas() {
        // Same pattern as endActivityDatas for the sleep buffer, with SendActivityDataAltThread.
        command.requestSleepInfo();
        for (byte[] data : sleepDataList) {
        	new SendActivityDataAltThread(this, data).start();
        }
        sleepDataList.clear();
	}
	
	/**
	 * 同步实时数据
	 */
	public void syncRealData() {
		if(identified) {
			command.requestRealTime();	
		}
	}
	
	/**
	 * 接收从手表上传（被动同步）的实时数据
	 * @param realData 实时数据数组
	 */
	public void getRealTimeDatas(byte[] realData) {
		// Steps from bytes 0–1 and calories from bytes 2–3, both big-endian.
		int step = (realData[0] & 0xff)*256 + (realData[1] & 0xff);
		int caloch = (realData[2] & 0xff)*256 + (realData[3] & 0xff);
		long currentTimeSecond = System.currentTimeMillis()/1000;
		// Time of day in the default zone, taken by formatting now and splitting on the space and
		// colons.
		int hour = Integer.parseInt(TS2String(currentTimeSecond).split(" ")[1].split(":")[0]);
		int min = Integer.parseInt(TS2String(currentTimeSecond).split(" ")[1].split(":")[1]);
		int smin = Integer.parseInt(TS2String(currentTimeSecond).split(" ")[1].split(":")[2]);
		int timeSecond = hour*60*60+min*60+smin;
		SharedPreferences shareBmr = context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
		int bmrInt = shareBmr.getInt(account, 0);
		// Adds resting calories for the part of the day elapsed: BMR 1700 at 12:00:00 gives 43200
		// × 1700/86400 = 850; with no saved BMR the watch value stands.
		caloch = caloch + (int)(timeSecond*(bmrInt/86400f));
		observer.msgRealData_AM3s(buildStepsJson(step, caloch));
	}
	
	/**
	 * 同步分阶段活动数据
	 */
	public void syncStageReportData() {
		if(identified) {
			command.requestBattery();	
		}
	}
	
	/**
	 * 接收从手表上传（被动同步）的分阶段数据
	 */
	public void getAM3SStageReportDatas(byte[] returnData) {
		observer.msgStageReportData_AM3s(buildStageReportJson(returnData));
	}
	
	/**
	 * 同步睡眠阶段数据
	 */
	public void syncSleepData() {
		if(identified) {
			command.requestStageData();	
		}
	}
	
	/**
	 * 同步活动数据
	 */
	public void syncActivityData() {
		if(identified) {
			command.requestActivity();
		}
	}
	
//////////// 服务器认证 ///////////////
	/**
	 * 应答sendRandom()方法，并认证
	 */
	public void sendRandomOK() {
		observer.msgRandom_AM3s(true);
	}

	/**
	 * 用户连接响应
	 */
	public void deciphering(byte[] challengeU) {
		// Passes the challenge bytes on unchanged as a framed command.
		command.sendFramedData(challengeU);
	}
	
	/**
	 * 同步本地时间到手表
	 */
	public void syncTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int yy = calendar.get(Calendar.YEAR);
		// Year goes as an offset from 2000, month is shifted to 1–12 because Calendar counts from
		// 0, and weekday is Calendar's 1 for Sunday to 7 for Saturday.
		int datayy = yy-2000;
		int mm = calendar.get(Calendar.MONTH)+1;
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		int ww = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);
		
		// Argument order is year, month, day, hour, minute, second, weekday.
		command.sendScheduleSettings(datayy, mm, dd, hour, min, ss, ww);
	}
	
	int queryCode = 0;
	
	/**
	 * 接收包检验
	 * @param data
	 */
	public void queryData(byte[] data) {
		// Little-endian: 0x34 then 0x12 gives 0x1234 = 4660.
		queryCode = (data[1] & 0xFF)*256 + (data[0] & 0xff);
		// Starts QueryThread only when the code differs from the last seen one; the initial -1
		// lets the first code through, and an immediate repeat is ignored.
		if(lastQueryCode != queryCode) {
			new QueryThread(this).start();
			lastQueryCode = queryCode;
		}
	}
	
	private int lastQueryCode  = -1;
	
	protected byte[] updateHeader = new byte[2];
	
	@Override
	public void queryInformation(byte[] data) {
		// save the header
		updateHeader[0] = data[0];     
        updateHeader[1] = data[1];
        startUpdate();
	}

	@Override
	public void readyUpdate() {
		// Copies the base class's collected bytes; with fewer than two entries the header writes
		// throw, and without an earlier queryInformation(byte[]) call the header bytes are 0.
		byte[] info = new byte[super.informations.size()];
        for( int i = 0; i < info.length; i++ ){
            info[i] = (Byte) super.informations.get(i);
        }
        // set the header
		info[0] = updateHeader[0];
		info[1] = updateHeader[1];
		
		command.buildReport(info);
	}

	@Override
	public void upDateReturn() {
		command.requestTimeInfo();
	}

	@Override
	public void startUpdate() {
		command.requestProfile();
	}

	@Override
	public void stopUpdate() {
		command.requestStatus();
	}
	
	/**
	 * Standard Bluetooth SIG UUIDs in base-UUID form, here 0x2A25, Serial Number String.
	 */
	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * 0x2A24, Model Number String.
	 */
	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "0000ff02-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * 0x2902, the Client Characteristic Configuration descriptor used to enable notifications.
	 */
	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		// Each array holds two UUIDs that differ only in their last byte.
		return new String[]{"7265632e-6a69-7561-6e2e-414d56313100", "7265632e-6a69-7561-6e2e-414d56313000"};
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[]{"7365642E-6A69-7561-6E2E-414D56313100", "7365642e-6a69-7561-6e2e-414d56313000"};
	}

	@Override
	public String get_PROTOCOL_STRING() {
		return "0000ff01-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[]{"636f6d2e-6a69-7561-6e2e-414d56313100", "636f6d2e-6a69-7561-6e2e-414d56313000"};
	}

	/**
	 * 0x180A, the Device Information service holding the characteristics returned around it.
	 */
	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * 0x2A29 Manufacturer Name, then 0x2A26 Firmware Revision and 0x2A27 Hardware Revision below.
	 */
	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}
}
