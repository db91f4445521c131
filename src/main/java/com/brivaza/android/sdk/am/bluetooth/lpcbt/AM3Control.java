/*
 * Talks to an activity tracker over a Bluetooth link. Public request methods check `identified`,
 * then send a device command through `lcbtCommand`; callback methods take raw response bytes,
 * decode them (often into JSON strings) and pass the result to the single registered observer.
 * `connect` stores the context and device key, then starts a `ConnectRunnable`; `identify`
 * authenticates, marks the control identified, syncs the clock and reports a status code. Activity
 * and sleep frames are buffered between start and end calls, then each goes to its own worker
 * thread. `setUserInfo` stores a basal calorie figure in the "BMR" preferences under `deviceKey`,
 * and `getRealTimeDatas` reads it back.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3Control extends com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice 
                        implements LPCBTDevice{
	/**
	 * Static, so all instances share it; `identify` overwrites it with "user_ID" from the
	 * preferences named `deviceKey` + "userinfo", or 0 when that key is absent.
	 */
	public static int userId ; //用户ID
	private com.brivaza.android.sdk.ble.manager.ConnectionCallback authManager;
	private BluetoothDevice device;
	private LPCBTService service;

    private String deviceInfo;

    BrivazaAM3Observer observer;
    private AMCommManager commManager = AMCommManager.getInstance();
    LpcbtCommand lcbtCommand;
    boolean identifying = false;
    boolean identified = false;

    Context context;
    String deviceKey;

    /**
     * Holds the raw frame arrays passed to `getActivityDatas` (the references themselves) until
     * `endActivityDatas` hands each to a thread and clears the list.
     */
    private List activityDatas = new ArrayList();
    private List sleepDatas = new ArrayList();
    public boolean isSyncActivityDatas = false;

    /**
     * The two flag bytes saved by `queryInformation(byte[])`; `readyUpdate` writes them over the
     * first two bytes of the outgoing report.
     */
    protected byte[] queryFlags     = new byte[2];

    /**
     * Starts at -1, while `queryData` always computes a value from 0 to 65535, so the first
     * `queryData` call always starts a `QueryThread`.
     */
    private int  lastQueryValue = -1;
    int queryValue = 0;

	 public AM3Control(com.brivaza.android.sdk.ble.manager.ConnectionCallback authManager,LPCBTService service,BluetoothDevice device) {
        this.authManager = authManager;
        this.service = service;
        this.device = device;
        // Passes `this` so the command object can call back into this control with device
        // responses.
        this.lcbtCommand = new LpcbtCommand(service, device,this);
}
    /**
     * Leaves `service`, `device`, `lcbtCommand` and `authManager` null.
     */
    public AM3Control() {
    }
    /**
     * The argument is in seconds and is multiplied by 1000 for `Date`; the text uses the default
     * time zone, and `getRealTimeDatas` splits it on the space and colons.
     */
    public static String TS2String(long timeStamp)
    {
        Date d=new Date();
        d.setTime((long)timeStamp*1000);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }
    //运动数据
//jsonKey:realData

    private static String buildStepsJson(int steps,int calories) {
        JSONArray     jsonArry  = new JSONArray();
        JSONObject    jsonStr   = new JSONObject();
        JSONObject    jsonData  = new JSONObject();
        try {
            jsonData.put("steps",steps+"");
            jsonData.put("calorie", calories+"");
            jsonArry.put(jsonData);
            jsonStr.putOpt("realData", jsonArry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }
  //闹钟数据
    private static String buildAlarmJson(int id,int hour,int min,boolean isRepeat,String week, boolean isOpen){
    	JSONArray     jsonArry  = new JSONArray();
        JSONObject    jsonStr   = new JSONObject();
        JSONObject    jsonData  = new JSONObject();
        try {
        	jsonData.put("id",id+"");
        	jsonData.put("hour",hour+"");
        	jsonData.put("min",min+"");
        	jsonData.put("isRepeat",isRepeat+"");
        	jsonData.put("week", week+"");
        	jsonData.put("isOpen",isOpen+"");
            jsonArry.put(jsonData);
            jsonStr.putOpt("alarmInfo", jsonArry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }
    //设置久坐提醒数据
    private static String buildRemindJson(int hour,int min,boolean isOpen){
    	JSONArray     jsonArry  = new JSONArray();
        JSONObject    jsonStr   = new JSONObject();
        JSONObject    jsonData  = new JSONObject();
        try {
        	jsonData.put("hour",hour+"");
        	jsonData.put("min",min+"");
        	jsonData.put("isOpen",isOpen+"");
            jsonArry.put(jsonData);
            jsonStr.putOpt("alarmInfo", jsonArry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }

    //用户信息数据
    private static String buildUserInfoJson(byte [] value) {
        JSONArray     jsonArry  = new JSONArray();
        JSONObject    jsonStr   = new JSONObject();
        JSONObject    jsonData  = new JSONObject();
        try {
        	jsonData.put("age",(value[2] & 0xFF)+"");
        	jsonData.put("height",(value[4] & 0xFF)+"");
        	jsonData.put("gender",(value[5] & 0xFF)+"");
        	jsonData.put("weight",(value[6] & 0xFF)+"."+(value[7] & 0xFF)+"");
        	jsonData.put("unit",(value[8] & 0xFF)+"");
        	jsonData.put("target",((value[9] & 0xFF) * 256 + (value[10] & 0xFF))+"");
            jsonArry.put(jsonData);
            jsonStr.putOpt("userInfo", jsonArry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }
    //状态数据
    private static String buildStateJson(byte[] value){
    	JSONArray jsonArry = new JSONArray();
        JSONObject jsonStr = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
        	jsonData.put("state",(value[0] & 0xFF)+"");
        	// Appends a literal "0" to the byte's decimal text, so a byte of 8 becomes "80".
        	jsonData.put("battery",(value[1] & 0xFF)+"0");
        	jsonArry.put(jsonData);
        	jsonStr.putOpt("stateInfo", jsonArry);}
        catch (JSONException e) {
        	e.printStackTrace();
        }
        return jsonStr.toString();
    }
	//用户验证，根据验证结果通知观察者
	static void identify(AM3Control control, String deviceClass, String httpToken) {
		control.identifying = true;
		String[] scopes = {"OpenApiActivity", "OpenApiSleep"};
		String userKey = control.deviceKey;
		int result = new com.brivaza.android.sdk.auth.Authenticator().authenticate(control.context, scopes,
				deviceClass, httpToken, userKey);
		// Read before the switch, so the static `userId` is refreshed whatever the result.
		userId = control.context.getSharedPreferences(control.deviceKey + "userinfo", 0).getInt("user_ID", 0);
		switch (result) {
			case 1: {
				SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
				editor.putBoolean("IsIdentifed" + scopes[0], true);
				editor.commit();
				control.identified = true;
				// The time command is sent only after `identified` is true.
				control.syncTime();
				control.observer.msgUserStatus_AM3(1);
				break;
			}
			case 2: {
				SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
				editor.putBoolean("IsIdentifed" + scopes[0], true);
				editor.commit();
				new com.brivaza.android.sdk.data.UserDataTask(control.context, userKey).execute();
				control.identified = true;
				control.syncTime();
				control.observer.msgUserStatus_AM3(2);
				break;
			}
			case 3: {
				SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
				editor.putBoolean("IsIdentifed" + scopes[0], true);
				editor.commit();
				control.identified = true;
				control.syncTime();
				control.observer.msgUserStatus_AM3(3);
				break;
			}
			case 4:
				control.observer.msgUserStatus_AM3(4);
				break;
			case 5:
				control.observer.msgUserStatus_AM3(5);
				break;
			case 6:
				control.observer.msgUserStatus_AM3(6);
				break;
			case 7:
				control.observer.msgUserStatus_AM3(7);
				break;
			case 8:
				control.observer.msgUserStatus_AM3(8);
				break;
			case 33: {
				Context context = control.context;
				new AuthDialogThread(control, context, deviceClass, httpToken).start();
				break;
			}
			default:
				break;
		}
	}
	static void setIdentified(AM3Control control, boolean value) {
		control.identified = true;
	}
	static void setIdentifying(AM3Control control, boolean value) {
		control.identifying = false;
	}
	//注册观察者()
	public void addObserver(BrivazaAM3Observer observer) {
	   this.observer = observer;
	}
	/**
	 * Returns at once; the connection runs on a new thread. `context` and `deviceKey` are set
	 * first because `identify` reads both.
	 */
	public void connect(Context context, String deviceKey,
						String deviceClass, String httpToken) {
		this.context = context;
		this.deviceKey = deviceKey;
		Thread thre = new Thread(new ConnectRunnable(this,deviceClass,httpToken));
		thre.start();
	}
	@Override
	public BluetoothDevice getDevice() {
		return device;
	}
	@Override
	public com.brivaza.android.sdk.ble.manager.DeviceInfo getIDPS() {
		return service.getiDPS();
	}
	@Override
	public com.brivaza.android.sdk.ble.manager.LcbtCommand getLcbtCommand() {
		return lcbtCommand;
	}
	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[]{"00002a37-0000-1000-8000-00805f9b34fb", "7365642e-6a69-7561-6e2e-414d56313000"};
	}
	@Override
	public String[] get_COMM_SERVICE() {
		return new String[]{"0000180d-0000-1000-8000-00805f9b34fb", "636f6d2e-6a69-7561-6e2e-414d56313000"};
	}
	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[]{"00002a39-0000-1000-8000-00805f9b34fb", "7265632e-6a69-7561-6e2e-414d56313000"};
	}
	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public String get_PROTOCOL_STRING() {
		return "00002a30-0000-1000-8000-00805f9b34fb";
	}
	@Override
	public void discoverService() {
		service.discoverService();
	}
	@Override
	public void identification() {
		lcbtCommand.setCurrentTime();
	}
	@Override
	public void disconnect() {
		service.disconnect(device);
	}
	public void queryDeviceinformation() {
		// Reads the serial from the service's device-information object.
		deviceInfo = service.getiDPS().getSerial();
	}
	public void idenOk() {
		
		authManager.a(true, device);
	}
	//设置用户信息
	public void setUserInfo(int age, int height, float weight,
			int gender, int dataUnit, int walkTarget,int type){
		 if(identified){
			double caloryTemp =  0;
			int strideWalkLocationUnit = (int) ((height - 0.6666666666666666 * height / 7.0) / 2.0);
			int calorieTotalUnit       = walkTarget / 2;
			int stepTotalUnit          = walkTarget / 4;
			//设置用户信息
			lcbtCommand.setAttri(age, strideWalkLocationUnit, 
					height, gender, weight,dataUnit, walkTarget,
					calorieTotalUnit, stepTotalUnit);
			// Blocks the calling thread for 300 ms between the two device commands.
			SystemClock.sleep(300);
			// 卡路里计算
			if( gender == 1 ){
				caloryTemp = 13.397 * weight + 4.799 * height - 5.677 * age + 88.362;
			}else if(gender == 0){
				caloryTemp = 9.247 * weight + 3.098 * height - 4.33 * age + 447.593;
			}
			 switch( type ){
			 	//sedentary
			 	case 1:
			 		caloryTemp = caloryTemp * 1.000;
					break;
				//lightness
				case 2:
					caloryTemp = caloryTemp * 1.050;
					break;
				//moderate
				case 3:
					caloryTemp = caloryTemp * 1.100;
					break;
			 }
			caloryTemp = Math.abs(caloryTemp);

			// Rounds half up to a whole number: 1780.45 becomes 1780, and 1780.5 would become
			// 1781.
			int calory = new BigDecimal(caloryTemp).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			//输入基础信息
			lcbtCommand.setInfo(calory);
			
			SharedPreferences sp = context.getSharedPreferences("BMR", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Saved per device key; `getRealTimeDatas` reads it to add elapsed-day calories.
			editor.putInt(deviceKey, calory);
			editor.commit();
		 }
	}
	//设置用户信息已成功
	public void setUserInfoOK() {
		observer.msgSetUserInfo_AM3(true);
	}
	//设置飞行模式
	public void setFlyMode(){
		if(identified){
			lcbtCommand.setReminder(2);
		}
	}
	//设置飞行模式已成功
	public void setFlyModeOK() {
		observer.msgSetMode_AM3(true);
	}
	public void setUser(int userId){
		if(identified){
			lcbtCommand.setUserId(userId);
		}
	}
	public int getUserId(){
		return userId;
	}
	//返回用户ID
	public void getUserId(byte[] value) {
    	int userId = 0;
		userId += (value[2] & 0xFF) * 256 * 256 * 256;
		userId += (value[3] & 0xFF) * 256 * 256;
		userId += (value[4] & 0xFF) * 256;
		userId += (value[5] & 0xFF);
	    observer.msgUserId_AM3(userId);
	}
	//设置用户ID已成功
	public void setUserIdOK() {
		observer.msgSetUserId_AM3(true);
	}
	public void getUserID() {
		if(identified){
			lcbtCommand.getUserId();
		}
	}
	//获取用户信息
	public void getUserInfo(){
		if(identified){
			lcbtCommand.getUserInfo();
		}
	}
	//返回用户信息
	public void getUserInfo(byte[] userInfo){
		observer.msgUserinfo_AM3(buildUserInfoJson(userInfo));
	}
	//查看状态信息(平移，充电,电量),获取电的状态
	public void getStateInfo(byte [] value){
		observer.msgStateInfo_AM3(buildStateJson(value));
	}
	public void queryAMState(){
		if(identified){
			lcbtCommand.query();
		}
	}
	//查询值变化时启动查询线程
	public void queryData(byte[] value){
   	     // Little-endian: [0]=0x10 and [1]=0x02 give 2*256+16 = 528.
   	     queryValue = (value[1] & 0xFF) * 256 + (value[0] & 0xFF) ;
   	     // A `QueryThread` starts only when the value differs from the previous one, so repeated
   	     // identical notifications are ignored.
   	     if(lastQueryValue != queryValue){
   	    	 new QueryThread(this).start();
   	    	 lastQueryValue = queryValue;
   	     }else{
   	    	 return;
   	     }
	}
	public void upReturn(byte[] value){
	}
	//实时数据
    public void getRealTimeDatas(byte[] value){
		// Steps and calories are big-endian 16-bit values from bytes [0..1] and [2..3].
		int steps          = (value[0] & 0xFF) * 256 + (value[1] & 0xFF);
        int calories       = (value[2] & 0xFF) * 256 + (value[3] & 0xFF);

        long timeStampSec = System.currentTimeMillis()/1000;//单位s
        int hour 	= Integer.parseInt(TS2String(timeStampSec).split(" ")[1].split(":")[0]);
        int mintue 	= Integer.parseInt(TS2String(timeStampSec).split(" ")[1].split(":")[1]);
        int sec 	= Integer.parseInt(TS2String(timeStampSec).split(" ")[1].split(":")[2]);
    	// Seconds since local midnight: 12:00:00 gives 43200.
    	int secSum  = sec + (hour * 60 * 60 + mintue * 60);

    	SharedPreferences sp = context.getSharedPreferences("BMR", 0);
        int bmr = sp.getInt(deviceKey, 0);
        // The share of the daily BMR elapsed so far: 43200 * (1780/86400) = 890, which is added to
        // the device's calories. With no stored BMR, nothing is added.
        float calry = secSum * (bmr / 86400.0F);

        observer.msgRealData_AM3(buildStepsJson(steps, calories + (int)calry));
    }
	@Override
	public void queryInformation(){
		lcbtCommand.requestSyncSettings();
	}
	@Override
	public void queryInformation(byte[] value){
		// Saves the flags before `startUpdate`, because `readyUpdate` later needs them.
		queryFlags [0]   = value [0];
		queryFlags [1]   = value [1];
		startUpdate();
    }
	@Override
	public void readyUpdate() {
		// Unboxes each Byte of the inherited `informations` list, then overwrites the first two
		// entries; the list must hold at least two items.
		byte[] buf = new byte[informations.size()];
		for(int i=0;i<buf.length;i++){
			buf[i] = (Byte) informations.get(i);
		}
		buf[0] = queryFlags[0];
		buf[1] = queryFlags[1];
		lcbtCommand.buildReport(buf);
	}
	@Override
	public void startUpdate() {
		lcbtCommand.requestProfile();
	}
	@Override
	public void upDateReturn() {
		lcbtCommand.requestTimeInfo();
	}
	@Override
	public void stopUpdate() {
		lcbtCommand.requestStatus();
	}
	//————————————————————————————————闹钟、久坐提醒、命令加解密——————————————————————————————
	//重置
	public void reset(int type){
		if(identified){
			lcbtCommand.clearData(type);
		}
		
	}
	public void factoryOK(boolean value){
		observer.msgReset_AM3(value);
	}
	//同步闹钟数据
	public void getAlarmNumber(byte[] value){
		// The count comes from [2] and the ids from [3..5], so only the first three slots can be
		// filled and any further slots stay 0. A count of 2 with bytes 3 and 5 gives [3, 5].
		int []alarmId = new int[ value[2] & 0xFF];
		block:{
			for (int i = 0; i < (value[2] & 0xFF); i++) {
				if(i == 0)alarmId[i]    = value[3] & 0xFF;
				if(i == 1)alarmId[i]    = value[4] & 0xFF;
				if(i == 2)alarmId[i]    = value[5] & 0xFF;
			}
		}
		observer.msgAlarmId_AM3(alarmId);
	}
	//获取闹钟数量
	public void getAlarmClockNum() {
		if(identified){
			lcbtCommand.queryInfo();
		}
	}
	
	//设置闹钟
	public void setAlarmClock(int id, int hour, int min, boolean isOpen,
			int[] week, boolean type){
		if(identified){
			lcbtCommand.setAlarm(id, hour, min, isOpen, week, type);
		}
	}
	//设置闹钟已成功
	public void setAlarmOK(){
		observer.msgSetAlarmClock_AM3(true);
	}
	//删除闹钟
	public void deleteAlarmClock(int id){
		if(identified){
			lcbtCommand.delete(id);
		}
	}
	//删除闹钟OK
	public void deleteAlarmOK(){
		observer.msgDeleteAlarmClock_AM3(true);
	}
	//查看闹钟
	public void checkAlarmClock(int id){
		if(identified){
			lcbtCommand.setAlarm(id);
		}
	}
	//查看闹钟信息
	public void getAlarmInfo(byte[] value){
        int alarm   = value[2] & 0xFF;
        int hour    = value[3] & 0xFF;
        int min     = value[4] & 0xFF;
        // True only when the byte is exactly 1.
        boolean on  = value[5] == 1;
        String week = "";
        // Emits bits 7 down to 1 of [6], highest first, and ignores bit 0: 0xA8 (10101000) gives
        // "1010100".
        for (int i = 0; i < 7; i++) {
            if (i == 0)
                week += (value[6] & 0x80) >> 7;
            if (i == 1)
                week += (value[6] & 0x40) >> 6;
            if (i == 2)
                week += (value[6] & 0x20) >> 5;
            if (i == 3)
                week += (value[6] & 0x10) >> 4;
            if (i == 4)
                week += (value[6] & 0x08) >> 3;
            if (i == 5)
                week += (value[6] & 0x04) >> 2;
            if (i == 6)
                week += (value[6] & 0x02) >> 1;
        }
        boolean type = value[7] == 1;
	    observer.msgAlarmInfo_AM3(buildAlarmJson(alarm, hour, min, on, week, type));
	}
	//设置久坐提醒
	public void setActivityRemind(int hour,int min,boolean isOpen){
		if(identified){
			lcbtCommand.setSwitch(hour, min, isOpen);
		}
	}
	//设置久坐提醒已成功
	public void setRemindOK(){
		observer.msgSetRemind_AM3(true);
	}
	//读取久坐提醒
	public void getActivityRemind(){
		if(identified){
			lcbtCommand.getRemind();
		}
	}
	//读取久坐提醒信息
	public void getRemindInfo(byte[] value){
		int hour = value[2] & 0xFF;
        int min  = value[3] & 0xFF;
        // True only when the byte is exactly 1.
        boolean isOpen = (value[4] == 1);
        observer.msgRemindInfo_AM3(buildRemindJson(hour, min, isOpen));
	}
	//开始同步记步数据
	public void syncActivityData() {
		if(identified){
			lcbtCommand.read();
		}
	}
	public void deciphering(byte[] frameSrc){
		lcbtCommand.setAdvanceAttri(frameSrc);
	}
	public void lastSleepDatas(){
		lcbtCommand.restartSyncSleep();
	}
	public void lastActivityDatas(){
		lcbtCommand.restartSyncActivity();
	}
	public void startSleepDatas(){
		lcbtCommand.startSyncSleep();
	}
	public void getSleepDatas(byte[] value){
		// Stores the array reference given; the frame is processed only when `endSleepDatas` runs.
		sleepDatas.add(value);	
	}
	public void endSleepDatas(){
		// Tells the device the sync is finished, then starts one `SleepDataThread` per buffered
		// frame. These threads run concurrently, so their order is not fixed; the list is emptied
		// for the next sync.
		lcbtCommand.finishSyncSleep();
		Iterator<byte[]> it = sleepDatas.iterator();
		 while(it.hasNext()){
			 byte[] sleepData = (byte[]) it.next();
			 SleepDataThread sleepThread = new SleepDataThread(this,sleepData);
			 sleepThread.start();
		 }
		 sleepDatas.clear();
	}
	public void startActivityDatas(){
		lcbtCommand.startSyncActivity();
	}
	public void getActivityDatas(byte[] value){
		activityDatas.add(value);	
	}
	public void endActivityDatas(){
		// Same pattern as `endSleepDatas`: finish the sync, start one `ActivityDataThread` per
		// frame, then clear the buffer.
		lcbtCommand.finishSyncActivity();
		 Iterator<byte[]> it = activityDatas.iterator();
		 while(it.hasNext()){
			 byte[] actData = (byte[]) it.next();
			 ActivityDataThread actData0 = new ActivityDataThread(this,actData);
			 actData0.start();
		 }
		 activityDatas.clear();
	}
	public void syncSleepData() {
		if(identified){
			lcbtCommand.querySleep();
		}
	}
	
	//同步实时数据
	public void syncRealData(){
		if(identified){
			lcbtCommand.queryRealTime();
		}
	}
	/**
	 * Sends local time with a two-digit year (2000 subtracted), a month shifted from Calendar's
	 * 0-based value, and `DAY_OF_WEEK` running from 1 for Sunday to 7 for Saturday; the week value
	 * goes to `setPattern` last.
	 */
	final void syncTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		int year_00 = cal.get(Calendar.YEAR) - 2000;
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DATE);
    	int week = cal.get(Calendar.DAY_OF_WEEK);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);                  
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	lcbtCommand.setPattern(year_00,month,day,hour,minute,second,week);
	}
	
	
	
}
