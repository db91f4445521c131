/*
 * Drives one LPCBT device. Public calls become commands on PO3CommandHandler, while the methods
 * that take a byte array take in device data, update fields and notify the BrivazaPO3Observer.
 * connect must come first because it sets the context and accountId that the login threads,
 * preferences and database writes use. Battery, real-time start and history sync do nothing until
 * a login sets identified. History chunks gather in historyDataList until endHistoryDatas hands
 * them to a delivery thread, and the last real-time packet is kept until endRealTimeDatasEx stores
 * it as a record.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;
import com.brivaza.android.sdk.po.storage.PoDatabase;
import com.brivaza.android.sdk.po.storage.PoRecord;
import com.brivaza.android.sdk.po.storage.UploadService;
import com.brivaza.android.sdk.po.util.PO3DataHelper;
import com.brivaza.lpcbt.LPCBTDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PO3Control extends BaseLpcbtDevice implements LPCBTDevice{
	private ConnectionCallback connectionManager;
	LPCBTService service;
	public BluetoothDevice device;
	PO3CommandHandler commandHandler;
	/**
	 * Set from byte 2 of the history start packet and never masked, so a byte of 0x80 or above
	 * gives a negative value.
	 */
	public int offNum = 0;
	/**
	 * Set by addObserver. The login and history paths call it without a null check, so it must be
	 * set before connect.
	 */
	BrivazaPO3Observer observer;
	


	//转换数据
	
	private boolean deciphered = false;
	Context context;
	//登录
	boolean connecting = false;
	/**
	 * Gates the battery, real-time and history-sync commands. The login threads set it on statuses
	 * 1 to 4.
	 */
	boolean identified = false;



	/**
	 * Set by connect. It is passed to the login calls and stored as the owner id of saved records.
	 */
	String accountId;
	
	/**
	 * Static, so every instance shares one value, and getUserId returns it.
	 */
	public static int userId;
	
	private String deviceInfo;
	
	private Timer timer;
	private TimerTask timerTask;
	//实时参数
	private boolean realTimeStarted = false;
	private byte[] lastRealTimeData;
	
	//历史数据
	List historyDataList = new ArrayList<byte[]>();
	
	private static String devicePrefix = "lpcbtDevicePO";
	/**
	 * Starts at -1, which queryValue (0 to 65535) can never equal, so the first query always
	 * starts a thread.
	 */
	private int lastQueryResult = -1;
	
	int queryValue = 0;
	
	//get last sync Time
	static String getLastSyncTime(Context context, String address) {
		SharedPreferences preferences = context.getSharedPreferences("LastSyncTime", Context.MODE_PRIVATE);
		return preferences.getString(address, "");
	}
	public PO3Control(){}
	public PO3Control(ConnectionCallback iDeviceCallback, LPCBTService service, BluetoothDevice device) {
		this.connectionManager = iDeviceCallback;
		this.service = service;
		this.device = device;
		commandHandler = new PO3CommandHandler(this.service, this.device, this);
 	}
	
	/**
	 * Add Observer
	 */
	public void addObserver(BrivazaPO3Observer arg) {
		observer = arg;
	}

	/**
	 * Sends the current local date and time to the device.
	 */
	final void syncCurrentTime() {
		Calendar c = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		c.setTimeZone(tz);
		int year = c.get(Calendar.YEAR) - 2000;
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		
		commandHandler.setTime(year, month, day, hour, minute, second);
	}
	/**
	 * Stores the context and user id before starting the login thread, because that thread and
	 * everything it starts read them from this object.
	 */
	public void connect(Context context,String UserID, String username, String password) {
		this.context = context;
		this.accountId = UserID;
		new Thread(new ConnectRunnable(this,username,password)).start();
	}

	public void deciphering(final byte[] b){
		deciphered = true;
		commandHandler.decipher(b);
	}
	@Override
	public void disconnect() {
		service.disconnect(device);
	}
	@Override
	public void discoverService() {
		service.discoverService();
	}
	/**
	 * Sends the end command, then builds the delivery thread. Its constructor copies and clears
	 * the list here, so chunks that arrive after this call go to the next batch.
	 */
	public void endHistoryDatas(){
		commandHandler.endHistory();
		new HistoryDeliveryThread(this).start();
	}
	/**
	 * End monitoring time
	 */
	public void endRealTimeDatas(){
		commandHandler.endRealTime();
	}
	/**
	 * Does nothing unless a real-time packet arrived since the last save. Clearing
	 * lastRealTimeData afterwards makes a second call a no-op.
	 */
	public void endRealTimeDatasEx() {
		if(this.lastRealTimeData != null){
			this.realTimeStarted = false;
			if(this.observer != null) {
				this.observer.msgResultData(PO3DataHelper.toStringData(lastRealTimeData));
			}
			String accountId = this.accountId;
			byte bb[] = lastRealTimeData;

			// This one timestamp in seconds serves as the record's id and as its creation, change,
			// note and measure time.
			long KTimerStamp = System.currentTimeMillis()/1000;
			String value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			PoRecord record = new PoRecord();
			record.setChangeType(1);
			record.setLastChangeTime(KTimerStamp);
			record.setPhoneDataId(KTimerStamp+"");
			record.setPhoneCreateTime(KTimerStamp);
			record.setLat(0);
			record.setLon(0);
			// The offset in hours at that instant: 19800000 ms gives 5.5.
			record.setTimeZone(TimeZone.getDefault().getOffset(KTimerStamp*1000)/3600000f);
			record.setActivity(0);
			record.setWave("");

			// Byte 0 goes to result, byte 1 to pr and byte 2 to flow rate. Each is masked to
			// 0..255, so bytes above 127 do not turn negative.
			record.setPr(bb[1]&0XFF);
			record.setResult(bb[0]&0XFF);
			record.setFlowRate(bb[2]&0XFF);
			
			
			record.setResultSource(0);
			record.setMood(0);
			record.setWeather("");
			record.setNote("");	

			record.setNoteTs(KTimerStamp);
			record.setMeasureTime(KTimerStamp);

			record.setMechineType("PO3");
			record.setMechineDeviceId(getDevice().getAddress().replaceAll(":", ""));
			record.setIHealthId(accountId);

			// The row is written and the database closed before the upload starts.
			PoDatabase db = new PoDatabase(context);
			db.insertRow("TB_PO", record);
			db.close();
			lastRealTimeData = null;

			new UploadService(context, accountId).update();
		}
		
	}
	public void getBattery() {
		if(identified) {
			commandHandler.requestBattery();
		}
	}
	/**
	 * Passes byte 0 as a signed byte, unmasked.
	 */
	public void getBattery(byte[] b) {
		observer.msgBattery(b[0]);
	}
	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	public void getHistoryDatas(){
		commandHandler.requestHistory();
	}
	public void getHistoryDatas(byte[] b){
		// Only collects the chunk. Nothing reaches the observer until endHistoryDatas.
		historyDataList.add(b);
	}
	@Override
	public DeviceInfo getIDPS() {
		return service.getiDPS();
	}
	@Override
	public LcbtCommand getLcbtCommand() {
		return commandHandler;
	}
	
	public int getUserId(){
		return userId;
	}

	/**
	 * These UUID getters return 16-bit identifiers expanded with the Bluetooth base UUID.
	 */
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
		// Receive and transmit return the same UUID, so both directions share one characteristic.
		return new String[]{"0000FF71-0000-1000-8000-00805f9b34fb"};
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[]{"0000FF70-0000-1000-8000-00805f9b34fb"};
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[]{"0000FF71-0000-1000-8000-00805f9b34fb"};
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
	public void identification(){
		commandHandler.identify();
	}
	public void inden() {
		 connectionManager.a(true, device);
	}
	public void lastHistoryDatas(){
		commandHandler.lastHistory();
	}
	public void queryData(byte[] b) {
		// Little-endian 16-bit value: bytes {0x10, 0x02} give 2*256+16 = 528.
		queryValue = (b[1]&0XFF)*256 + (b[0]&0XFF);
		// A thread starts only when the value changes, so repeated identical reports are ignored.
		if(this.lastQueryResult != this.queryValue) {
			new QueryDataThread(this).start();
			this.lastQueryResult = this.queryValue;	
		}
	}
	public void queryDeviceinformation() {
		deviceInfo = service.getiDPS().getSerial();
	}
	@Override
	public void queryInformation() {
		commandHandler.queryInformation();
	}

	public void readyDataReceive(){
		commandHandler.readyDataReceive();
	}
	@Override
	public void readyUpdate() {
		// Unboxes the inherited informations list into a byte array. A non-Byte element would
		// throw ClassCastException.
		byte[] buffer=new byte[informations.size()];
		for(int i=0; i < buffer.length; i++) {
			buffer[i] = (Byte) informations.get(i);
		}
		commandHandler.prepareUpdate(buffer);
	}
	/**
	 * Keeps the last non-null packet for endRealTimeDatasEx and forwards every packet to the
	 * observer, null included.
	 */
	public void realTimeData(byte[] b){
		if(!realTimeStarted)
			realTimeStarted = true;
		if(b != null) {
			this.lastRealTimeData = b;
		}
		if(timer != null){
			timer.cancel();
			timerTask.cancel();
		}
		if(observer != null) {
			observer.msgRealtimeData(PO3DataHelper.toStringData(b));
		}
	}
	public void reset() {
		commandHandler.reset();
	}
	public void startHistoryDatas(byte[] b){
		this.offNum = b[2];
		new HistoryStartThread(this).start();
	}
	/**
	 * start real-time listening
	 */
	public void startRealTime(){
		if(identified)
			commandHandler.startRealTime();
	}
	@Override
	public void startUpdate() {
		commandHandler.startUpdate();
	}
	@Override
	public void stopUpdate() {
		commandHandler.stopUpdate();
	}
	/**
	 * synchronization
	 */
	public void syncHistoryDatas(){
		
		if(identified) {
			commandHandler.syncHistory();
		}
		
	}
	@Override
	public void upDateReturn() {
		commandHandler.returnUpdate();
	}
	
}
