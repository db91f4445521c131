/*
 * Drives one scale session over a Connection. It registers itself as the connection's listener,
 * wraps the connection in a PacketSender, and reacts to each event code in onPacket after
 * PacketSender.unpack has checked and stripped the frame. Commands built here start with A6
 * followed by a command byte and parameters. Results are broadcast as intents, stored in
 * HSDataBase and pushed through CommunicationThread, while offline records are gathered over
 * repeated 0x42 requests and broadcast as JSON. Handshake events 0xFB, 0xFD and 0xFF answer with
 * packets from inherited helpers and register the connected control in HSCommManager.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Hs4sHandler extends DeviceBase implements DataListener {
	private Context context;
	private Intent broadcastIntent = null;
	private BluetoothDevice device;
	private String macAddress;
	private Hs4sControl control;
	private String deviceName;
	private int measureMode = 0;
	private byte[] offlineData;
	private PacketSender sender;
	private int userNo;
	private int targetValue;
	private String userId;
	private String firmwareVersion;
	private String hardwareVersion;

	/**
	 * Takes seconds since the epoch and formats them in the default time zone.
	 */
	private static String TS2String(long timeSeconds) {
		Date date = new Date();
		long timeMiliseconds = timeSeconds * 1000;
		date.setTime(timeMiliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		return time;
	}

	// 同步时间
	private void syncTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// The year offset by 2000 is added back, so the full year goes out as two big-endian
		// bytes. The frame is A6 33, year, 1-based month, day, hour, minute, second.
		byte[] yearByte = ByteUtils.intToBytes(2000 + year);
		byte[] timeParam = { (byte) 0xA6, 0x33, yearByte[0], yearByte[1], (byte) month,
				(byte) day, (byte) hour, (byte) minute, (byte) second };
		sender.send(timeParam);
	}

	/**
	 * 构造函数
	 * 
	 * @param conn
	 *            蓝牙连接
	 * @param context
	 *            安卓上下文
	 * @param device
	 *            所连接的蓝牙设备信息
	 * @param control 连接Hs4s后返回的控制API
	 */
	public Hs4sHandler(Connection conn, Context context, BluetoothDevice device, Hs4sControl control) {
		this.context = context;
		this.device = device;
		this.macAddress = device.getAddress().replace(":", "");
		this.deviceName = "HS4S";
		this.control = control;
		// The listener is registered before the first send, so the reply to A6 F1 reaches
		// onPacket.
		conn.addListener(this);
		sender = new PacketSender(conn);
		byte[] cmd = { (byte) 0xA6,
				(byte) 0xF1 };
		sender.send(cmd);
	}

	// 发送单字节命令
	private void sendCommand(byte command) {
		byte[] param = { (byte) 0xA6, command };
		sender.send(param);
	}

	// 发送用户设置
	private void sendSetting(int userNo, int target) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		byte[] yearByte = ByteUtils.intToBytes(2000 + year);
		// Layout: A6 32, the same seven time bytes as syncTime, userNo as one byte, then target as
		// four big-endian bytes. For example, target 10000 gives 00 00 27 10.
		byte[] param = new byte[14];
		param[0] = (byte) 0xA6;
		param[1] = 0x32;
		param[2] = yearByte[0];
		param[3] = yearByte[1];
		param[4] = (byte) month;
		param[5] = (byte) day;
		param[6] = (byte) hour;
		param[7] = (byte) minute;
		param[8] = (byte) second;
		param[9] = (byte) userNo;
		byte[] userTarget = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (userTarget.length - 1 - i) * 8;
			userTarget[i] = (byte) ((target >> offset) & 0xFF);
		}
		param[10] = userTarget[0];
		param[11] = userTarget[1];
		param[12] = userTarget[2];
		param[13] = userTarget[3];
		sender.send(param);
	}

	// 获取离线数据
	private void requestOfflineData() {
		byte[] offlineParam = { (byte) 0xA6, 0x42 };
		// 获取离线数据指令
		sender.send(offlineParam);
	}

	// 解析离线数据
	private void parseOfflineData(byte[] offlineDatax) {
		// Current time in epoch seconds; records dated later than this are skipped.
		long now = System.currentTimeMillis() / 1000;
		JSONArray offlineDataResults = new JSONArray();
		JSONObject offlineJSON = new JSONObject();
		int pos = 0;
		try {
			// Each record is 16 bytes: year at offsets 4-5, month to second at 6-10, and weight in
			// tenths at 11-12. A trailing partial record is ignored. For example, weight bytes 02
			// 9A give 66.6.
			while ((pos + 16) <= offlineDatax.length) {
				int year = (offlineDatax[pos + 4] & 0xFF) * 256 + (offlineDatax[pos + 5] & 0xFF);
				int mon = (offlineDatax[pos + 6] & 0xFF);
				int day = (offlineDatax[pos + 7] & 0xFF);
				int hour = (offlineDatax[pos + 8] & 0xFF);
				int min = (offlineDatax[pos + 9] & 0xFF);
				int sec = (offlineDatax[pos + 10] & 0xFF);
				int weightResultX = (offlineDatax[pos + 11] & 0xFF) * 256 + (offlineDatax[pos + 12] & 0xFF);
				float weightResult = weightResultX / 10.0f;
				String timestamp = year + "-" + mon + "-" + day + " " + hour + ":" + min + ":" + sec;
				// parseTime returns -1 when parsing fails, and -1 is never later than now, so such
				// a record still passes the filter.
				long timeStampSeconds = parseTime(timestamp);
				if (timeStampSeconds <= now) {
					JSONObject offlineData = new JSONObject();
					offlineData.put("offlineDate", TS2String(timeStampSeconds));
					@SuppressWarnings("unused")
					String tips = "TS2String(measureTime):" + TS2String(timeStampSeconds);
					offlineData.put("weightResult", weightResult + "");
					offlineDataResults.put(offlineData);
				}
				pos += 16;
			}
			offlineJSON.putOpt("offline", offlineDataResults);
			broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_OFFLINE_DATA);
			broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA, offlineJSON.toString());
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**  
     * 将String转成时间戳  
     * @param user_time  
     * @return 时间戳  
     */    
    private static long parseTime(String user_time) {  
       // Parsed in the default time zone. The value stays -1 if the text cannot be parsed.
       long l = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        try {  
            long a;   
            a= sdf.parse(user_time).getTime();
            l =  a/1000;
        }catch (ParseException e) {  
            e.printStackTrace();
        }  
        return l;
    }

	/**
	 * The mode is stored first so the 0x39 reply handler can choose between time sync (mode 2) and
	 * user settings (mode 1). The command sent is A6 39 01.
	 */
	public void setMeasureMode(int measureMode) {
		this.measureMode = measureMode;
		byte[] reMode = { (byte) 0xA6, 0x39, 0x01 };
		// 发送读取returnMode指令
		sender.send(reMode);
	}

	/**
	 * Only stores the values. sendSetting sends them later, when the 0x39 reply arrives in mode 1,
	 * and the target is fixed at 10000.
	 */
	public void setUserNo(int userNo, int userType) {
		this.userNo = userNo;
		this.targetValue = 10000;
	}

	@Override
	public void onPacket(int event, byte[] data) {
		// unpack returns null for any frame it rejects, so bad frames are ignored for every event.
		byte[] unpackd = sender.unpack(data);
		if (null == unpackd) {
			return;
		}
		switch (event) {
		case 0x33: // 离线数据传输的命令
			// A 0x33 reply whose first body byte is 2 triggers a count request, A6 41.
			if (unpackd.length > 0 && unpackd[0] == 2) {
				byte[] getOfflineCount = { (byte) 0xA6, 0x41 };
				sender.send(getOfflineCount);
			}
			break;
		case 0x41: // 返回离线数据条数
			if (unpackd.length < 2) {
				break;
			}
			// Body byte 1 decides whether a fetch starts. offlineData is reset so each fetch
			// accumulates from empty.
			final byte countFlag = unpackd[1];
			offlineData = null;
			if (countFlag != 0) {
				requestOfflineData();
			}
			break;
		case 0x42: // 获取离线数据
			if (unpackd.length < 4) {
				break;
			}
			// When byte 3 is non-zero, the next request goes out before this chunk is appended.
			// When it is zero, the chunks gathered so far are parsed, and this reply's body is not
			// added.
			if (unpackd[3] != 0) { // 有更多数据
				requestOfflineData();
				offlineData = ByteUtils.concat(offlineData, unpackd);
				@SuppressWarnings("unused")
				String tips = "offlineData:" + ByteUtils.toHex(offlineData);
			} else {
				parseOfflineData(offlineData);
			}
			break;
		case 0xF0: // 设备信息
			// The info reply is acknowledged with A6 F0 before parsing. Fields are copied from
			// fixed offsets, and a body shorter than 63 bytes throws before any version field is
			// set.
			sendCommand((byte) 0xF0);
			byte[] ref = new byte[15];
			byte[] modVer = new byte[10];
			byte[] ha = new byte[3];
			byte[] sf = new byte[3];
			byte[] iManufacturer = new byte[7];
			byte[] iDeviceName = new byte[9];
			try {
				for (int i = 0; i < ref.length; i++) {
					ref[i] = unpackd[i + 0];
				}
				for (int i = 0; i < modVer.length; i++) {
					modVer[i] = unpackd[i + 16];
				}
				for (int i = 0; i < sf.length; i++) {
					sf[i] = unpackd[i + 32];
				}
				for (int i = 0; i < ha.length; i++) {
					ha[i] = unpackd[i + 35];
				}
				for (int i = 0; i < iManufacturer.length; i++) {
					iManufacturer[i] = unpackd[i + 38];
				}
				for (int i = 0; i < iDeviceName.length; i++) {
					iDeviceName[i] = unpackd[i + 54];
				}
				String testMessege = "";
				testMessege = testMessege + "协议版本：" + new String(ref, "UTF-8") + "\n";
				testMessege = testMessege + "附件署名：" + new String(modVer, "UTF-8") + "\n";
				testMessege = testMessege + "固件版本：" + ByteUtils.toHex(sf) + "\n";
				// Firmware and hardware versions are kept as uppercase hex of body bytes 32-34 and
				// 35-37.
				this.firmwareVersion = ByteUtils.toHex(sf);
				testMessege = testMessege + "硬件版本：" + ByteUtils.toHex(ha) + "\n";
				this.hardwareVersion = ByteUtils.toHex(ha);
				testMessege = testMessege + "附件型号：" + new String(iDeviceName, "UTF-8") + "\n";
				testMessege = testMessege + "生产商：" + new String(iManufacturer, "UTF-8") + "\n";
				@SuppressWarnings("unused")
				String tips = "IDPS:" + testMessege;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x39: // 测量模式返回
			// Setup continues only when body byte 0 is 3; any mode other than 1 or 2 sends nothing
			// further.
			if (unpackd.length > 0 && 3 == unpackd[0]) {
				if (2 == measureMode) {
					syncTime();
				} else if (1 == measureMode) {
					sendSetting(userNo, targetValue);
				}
			}
			break;
		case 0x35: // 实时数据
			// The whole body is decoded as a big-endian weight in tenths.
			float realtimeData = ByteUtils.bytesToWeight(unpackd);
			broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_REALTIME_DATA);
			broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_REALTIME_DATA_EXTRA, realtimeData);
			context.sendBroadcast(broadcastIntent);
			break;
		case 0x36: // 测量结果
			if (unpackd.length < 2) {
				break;
			}
			// 回应结果指令
			sendCommand((byte) 0x36);

			float resultData = ByteUtils.bytesToWeight(unpackd);
			broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_RESULT_DATA);
			broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA, resultData);
			context.sendBroadcast(broadcastIntent);

			// 存储
			final float weightRaw = (float) (unpackd[0] & 0xFF) * 256 + (float) (unpackd[1] & 0xFF);
			float wd = weightRaw / 10.0f;
			
			String member_id = userId;
			long mTime = System.currentTimeMillis() / 1000;
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String mTimeStr = sdf.format(new Date(System.currentTimeMillis()));
			// 存储数据实体对象
			com.brivaza.android.sdk.hs.data.HSResult hsResult = new com.brivaza.android.sdk.hs.data.HSResult();
			hsResult.setChangeType(1);
			hsResult.setLastChangeTime(mTime);
			// mTime + wd is added numerically as a float before becoming text. For example, 1000
			// and 50.0 give "1050.0".
			hsResult.setDataId(mTime + wd + "");
			hsResult.setCreateTime(mTime);
			hsResult.setLatitude(0.0);
			hsResult.setLongitude(0.0);
			hsResult.setTimeZone(HS3Control.getTimeZone());
			hsResult.setBmi(0f);
			hsResult.setBoneValue(0f);
			hsResult.setDci(0f);
			hsResult.setFatValue(0f);
			hsResult.setMuscleValue(0f);
			hsResult.setWaterValue(0f);
			hsResult.setMeasureType(1);
			hsResult.setWeightValue(wd);
			hsResult.setMeasureTime(mTime);
			hsResult.setNote("");
			hsResult.setDeviceSource(1);
			hsResult.setDeviceId("");
			hsResult.setVersion("123");
			hsResult.setUserId(member_id);
			hsResult.setUploadState(1);
			hsResult.setUploadTime(mTime);
			hsResult.setDeviceType(1);
			hsResult.setUserType(1);
			hsResult.setLocation("");
			hsResult.setWeather("");
			hsResult.setPhotoPath("");
			hsResult.setExtraInfo("");
			hsResult.setDataSource(7);
			// Runs on the thread that called onPacket, right before the push below.
			new com.brivaza.android.sdk.hs.data.HSDataBase(context).insert("TB_HSResult", hsResult).booleanValue();

			// 推数据
			new com.brivaza.android.sdk.hs.communication.CommunicationThread( context, userId).communicate();
			break;
		case 0xFB: // 协商，声明 通道号
			// 发送声明包
			byte channel = modelCode(deviceName);
			byte[] declarePacket = processResponse(unpackd, channel);
			sender.send(declarePacket);
			break;
		case 0xFD: // 通知，通道连接成功
			// Keyed by the MAC without colons, the same form as macAddress.
			HSCommManager.mapHS4SDeviceConnected.put(device.getAddress().replace(":", ""), control);
			broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_CONNECTED);
			broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_MAC, macAddress);
			context.sendBroadcast(broadcastIntent);
			break;
		case 0xFF: // 通知，本次连接完成
			byte overChannel = modelCode(deviceName);
			// On completion, a packet from buildChallenge with false and the same channel is sent
			// back.
			byte[] overDeclarePacket = buildChallenge(false, overChannel);
			sender.send(overDeclarePacket);
			break;
		default:
			break;
		}
	}
	

	public void setUserId( String userId) {
		this.userId = userId;
	}
}
