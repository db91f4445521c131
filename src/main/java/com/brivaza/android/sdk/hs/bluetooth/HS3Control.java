/*
 * Drives a Bluetooth scale from frames the socket thread delivers. The constructor registers this
 * object on the thread's data handler, and msgInitiative hands each frame to analysis, which
 * checks the header, acknowledges through confirm and branches on the command byte. A
 * latest-result frame is decoded into a weight, saved as an HSResult row and pushed to hs3Subject
 * as JSON. History frames pile up in historyFrames until historyDataNumber records of 7 bytes each
 * have arrived. connect starts verification on a worker thread. historyFrames is created only when
 * a command-38 frame arrives, and getOfflineData falls back to defaultSyncTime, which only
 * syncDeviceTime sets.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.account.AccountTask;
import com.brivaza.android.sdk.hs.communication.CommunicationThread;
import com.brivaza.android.sdk.hs.control.DeviceControl;
import com.brivaza.android.sdk.hs.data.HSDataBase;
import com.brivaza.android.sdk.hs.data.HSResult;
import com.brivaza.android.sdk.hs.observer_hs3.Subject_HS3;
import com.brivaza.android.sdk.verification.Verifier;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HS3Control implements DeviceControl {
	boolean debugEnabled = false; 	
	String logTag = HS3Control.class.getSimpleName();
	public BluetoothComm commBluetoothForHS3;

	private BluetoothSocketThread btSocketThread;
	/**
	 * Set to true at the start of handleVerifyResult and cleared only through clearVerifying.
	 */
	boolean verifying = false;
	/**
	 * Set by pass codes 1 to 4 in handleVerifyResult and by markVerified; nothing in this class
	 * sets it back to false.
	 */
	boolean verified = false;
	/**
	 * Content bytes of the most recent offline frame; analysis resets it to an empty array when a
	 * new history count arrives.
	 */
	private byte[] lastFrame;
	/**
	 * Raw list of byte[] frame contents in arrival order; concatBytes joins them into
	 * historyBytes.
	 */
	private ArrayList historyFrames;
	byte[] historyBytes;
	/**
	 * Record count taken from byte 5 of a command-38 frame (0 to 255); history is complete when
	 * historyBytes holds exactly 7 bytes per record.
	 */
	public int historyDataNumber;
	/**
	 * Current local time as an unpadded 24-hour string, built by syncDeviceTime and saved per
	 * device by getOfflineData.
	 */
	String defaultSyncTime = "";
	/**
	 * Lower bound for the offline-record filter in changeHS3ByteArray2Json; getOfflineData loads
	 * it before requesting history.
	 */
	String lastSyncTime = "";
	public Subject_HS3 hs3Subject;
	String userId;
	Context context;
	public float weightResult;

	/**
	 * Builds the BluetoothComm sender over the given socket thread and registers this control as a
	 * listener on the thread's data handler, so incoming frames reach this object.
	 */
	public HS3Control(Context context, BluetoothSocketThread btSocketThread) {
		super();
		this.context = context;
		this.btSocketThread = btSocketThread;
		this.commBluetoothForHS3 = new BluetoothComm(this.btSocketThread);
		this.btSocketThread.dataHandler.addListener(this);
		this.hs3Subject = new Subject_HS3();
	}

	/**
	 * Parses in the default time zone and returns epoch seconds, or -1 when the text does not
	 * match the pattern.
	 */
	private static long parseTimeToSeconds(String time) {
		long time2 = -1L;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			time2 = date.getTime();
			// Integer division drops the milliseconds, so a parsed time is always truncated to
			// whole seconds.
			time2 /= 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time2;
	}

	/**
	 * Inverse of parseTimeToSeconds: multiplies seconds by 1000 and formats them in the default
	 * zone with zero-padded fields.
	 */
	private static String formatTime(long time) {
		long time2 = time * 1000;

		Date date = new Date();
		date.setTime(time2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Runs the Verifier for the single API name with the stored userId and maps its code onto a
	 * result thread. Codes 1 to 3 also store the IsIdentifed flag in the noNetWorkTime
	 * preferences, and code 2 also runs an AccountTask. Codes 1 to 4 set verified and then probe
	 * the link with checkConnection. Codes 5 to 8 start a failure thread without touching
	 * verified. Code 33 retries with the same challenge, and any other code does nothing.
	 * verifying is left true here.
	 */
	static void handleVerifyResult(HS3Control control, String challengeUserID,
			String challengeKey) {
		control.verifying = true;
		String[] apiNames = { "OpenApiWeight" };
		String uid = control.userId;
		int result = new Verifier().verify(control.context, apiNames,
				challengeUserID, challengeKey, uid);
		if (control.debugEnabled) {
			new StringBuilder("返回num:").append(result);
		}
		switch (result) {
		case 1: {
			SharedPreferences.Editor editor = control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			control.verified = true;
			new VerifyPassThread(control).start();
			control.checkConnection();
			break;
		}
		case 2: {
			SharedPreferences.Editor editor = control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			new AccountTask(control.context, control.userId).execute();
			control.verified = true;
			new VerifyPassRenewThread(control).start();
			control.checkConnection();
			break;
		}
		case 3: {
			SharedPreferences.Editor editor = control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			control.verified = true;
			new VerifyPassCachedThread(control).start();
			control.checkConnection();
			break;
		}
		case 4:
			control.verified = true;
			new VerifyPassUnsavedThread(control).start();
			control.checkConnection();
			break;
		case 5:
			new VerifyFailThread(control).start();
			break;
		case 6:
			new VerifyDeniedThread(control).start();
			break;
		case 7:
			new VerifyExpiredThread(control).start();
			break;
		case 8:
			new VerifyErrorThread(control).start();
			break;
		case 33:
			new VerifyRetryThread(control, control.context, challengeUserID,
					challengeKey).start();
			break;
		default:
			break;
		}
	}

	/**
	 * The flag argument is ignored; verified always becomes true.
	 */
	static void markVerified(HS3Control control, boolean flag) {
		control.verified = true;
	}

	/**
	 * Content is the frame minus its first 5 bytes and its last byte, so a 13-byte frame yields
	 * cmd[5] through cmd[11], 7 bytes. analysis has already guaranteed at least 6 bytes, so the
	 * copy length is never negative.
	 */
	private void handleOfflineFrame(byte[] cmd) {
		byte[] contentBytes = new byte[cmd.length - 6];
		for (int i = 0; i < contentBytes.length; i++) {
			contentBytes[i] = cmd[i + 5];
		}
		if (this.debugEnabled)
			new StringBuilder("offline ")
					.append(Bytes2HexString(contentBytes, contentBytes.length));

		// Every branch below appends the frame and makes it lastFrame, so repeated identical
		// frames are each appended.
		if (lastFrame == null) {
			// 设置上一帧为当前帧
			lastFrame = contentBytes;
			// 缓存历史帧
			this.historyFrames.add(contentBytes);
		} else {
			// 判断是否当前帧与上一帧是否相同
			if (Bytes2HexString(this.lastFrame, this.lastFrame.length).equals(
					Bytes2HexString(contentBytes, contentBytes.length))) {
				// 设置上一帧为当前帧
				lastFrame = contentBytes;
				// 缓存历史帧
				this.historyFrames.add(contentBytes);
			} else {
				// 缓存历史帧
				this.historyFrames.add(contentBytes);
				// 设置上一帧为当前帧
				lastFrame = new byte[] {};
				lastFrame = contentBytes;
			}
		}
		this.historyBytes = new byte[] {};
		// historyBytes is rebuilt from the whole list on every frame rather than appended to.
		this.historyBytes = concatBytes(this.historyFrames);

		// Only exact equality starts completion: with historyDataNumber 3, the thread starts when
		// the joined bytes reach 21.
		if (this.historyBytes.length == this.historyDataNumber * 7) {
			new HistoryCompleteThread(this).start();
		}
	}

	/**
	 * Sends command 35 with no payload and treats any non-null reply as connected. Observers are
	 * notified only when the reply is null, with false.
	 */
	final boolean checkConnection() {
		byte[] cmd = this.commBluetoothForHS3.sendCommand((byte) 35, null);
		boolean connect;
		if (cmd != null) {
			connect = true;
		} else {
			connect = false;
			this.hs3Subject.notifyObserverConnectResult(connect);
		}
		return connect;
	}

	/**
	 * Two passes over the list: the first sums the lengths to size the buffer, the second copies
	 * each packet in order at a running offset. An empty list gives an empty array.
	 */
	private static byte[] concatBytes(List packetsList) {
		int totalLength = 0;
		byte[] packet;
		for (Iterator localIterator = packetsList.iterator(); localIterator
				.hasNext();) {
			packet = (byte[]) localIterator.next();
			totalLength += packet.length;
		}
		byte[] buf = new byte[totalLength];
		int writeLength = 0;
		for (Iterator localIterator = packetsList.iterator(); localIterator
				.hasNext();) {
			packet = (byte[]) localIterator.next();
			System.arraycopy(packet, 0, buf, writeLength, packet.length);
			writeLength += packet.length;
		}

		return buf;
	}

	/**
	 * The flag argument is ignored; verifying always becomes false.
	 */
	static void clearVerifying(HS3Control control, boolean flag) {
		control.verifying = false;
	}

	/**
	 * Formats the seconds in the default zone and splits the text back into integers, with the
	 * year minus 2000. Hours 13 to 23 lose 12 and set flag 1, while 0 to 12 keep flag 0, so
	 * 15:30:45 gives hour 3, flag 1, minute 30, second 45.
	 */
	private static int[] splitDateTime(long timeInSeconds) {
		int[] times = new int[7];

		long time2 = timeInSeconds * 1000;

		Date date = new Date();
		date.setTime(time2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sdf.format(date);
		int year = Integer.parseInt(timeStr.split(" ")[0].split("-")[0]) - 2000;
		int month = Integer.parseInt(timeStr.split(" ")[0].split("-")[1]);
		int day = Integer.parseInt(timeStr.split(" ")[0].split("-")[2]);

		int hour = Integer.parseInt(timeStr.split(" ")[1].split(":")[0]);
		int min = Integer.parseInt(timeStr.split(" ")[1].split(":")[1]);
		int second = Integer.parseInt(timeStr.split(" ")[1].split(":")[2]);
		int flag = 0;
		if (hour > 12) {
			hour -= 12;
			flag = 1;
		}

		times[0] = year;
		times[1] = month;
		times[2] = day;
		times[3] = hour;
		times[4] = flag;
		times[5] = min;
		times[6] = second;

		return times;
	}

	/**
	 * Calendar.HOUR is 0 to 11 and AM_PM is 0 or 1. The string gets the 24-hour value
	 * amPm*12+hour, while the device byte adds 32 for afternoon: at 2 PM the string shows 14 and
	 * the byte is 34. Command 32 carries six bytes, and observers are told true or false according
	 * to whether a reply came back.
	 */
	static boolean syncDeviceTime(HS3Control control) {
		boolean success = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR);
		int amPm = calendar.get(Calendar.AM_PM);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		control.defaultSyncTime = "20" + year + "-" + month + "-" + day + " "
				+ (amPm * 12 + hour) + ":" + minute + ":" + second;
		// 12小时制的小时，下午时加32
		int hourByte = hour + amPm * 32;
		if (control.debugEnabled) {
			new StringBuilder("写入下位机 同步时间 ").append(control.defaultSyncTime);
		}
		byte[] cmd = new byte[] { (byte) year, (byte) month, (byte) day,
				(byte) hourByte, (byte) minute, (byte) second };
		if (control.commBluetoothForHS3.sendCommand((byte) 32, cmd) != null) {
			control.hs3Subject.notifyObserverConnectResult(true);
		} else {
			control.hs3Subject.notifyObserverConnectResult(false);
			success = false;
		}
		return success;
	}

	/**
	 * Hours east of UTC as a float, with DST savings added only while DST is in effect now; a raw
	 * offset of 19800000 ms gives 5.5.
	 */
	public static float getTimeZone() {
		float timezone = 0.0F;
		float extra = 0.0F;

		if (TimeZone.getDefault().inDaylightTime(new Date())) {
			extra = TimeZone.getDefault().getDSTSavings() / 3600000.0F;
		}

		float basic = TimeZone.getDefault().getRawOffset() / 3600000.0F;

		timezone = basic + extra;
		return timezone;
	}

	public void analysis(byte[] cmd) {
		if (this.debugEnabled) {
			new StringBuilder("command = ")
					.append(Bytes2HexString(cmd, cmd.length));
		}
		// Frames shorter than 6 bytes or without 160 at byte 0 and 166 at byte 2 are dropped
		// without any acknowledgement.
		if ((cmd.length < 6) || ((cmd[0] & 0xFF) != 160)
				|| ((cmd[2] & 0xFF) != 166))
			return;
		// 应答的收发序号为收到的帧序号（字节[4]）加一
		BluetoothComm.count = (cmd[4] & 0xFF) + 1;

		// Each handled case except default calls confirm before its own work, so the count set
		// just above applies to that acknowledgement.
		switch (cmd[3] & 0xFF) {
		case 34:// 容错指令
			// 确认
			this.confirm();

			// 出错码
			int errCode = cmd[5] & 0xFF;
			// The raw byte is passed on without interpretation.
			this.hs3Subject.notifyObserverErrorMsg(errCode);
			break;
		case 33:// 离线测量数据
			if (debugEnabled) {
				new StringBuilder(String.valueOf(logTag))
						.append(":OFFLINE_RESULT_UPLOAD");
			}

			// 确认
			this.confirm();

			handleOfflineFrame(cmd);
			break;
		case 50:// 同步下位机时钟
			// 确认
			this.confirm();

			// Clock sync runs on its own thread after the acknowledgement rather than blocking
			// this handler.
			ClockSyncThread csThread = new ClockSyncThread(this);
			csThread.start();
			break;
		case 40:// 上传上次测量结果
			if (debugEnabled) {
				new StringBuilder(String.valueOf(logTag))
						.append(":LATEST_MEASURE_RESULT");
			}

			// 确认
			this.confirm();

			// 结果帧内容6个字节
			if (cmd.length < 11) {
				break;
			}
			// Copies the six result bytes cmd[5] to cmd[10], which the length guard above ensures
			// exist.
			byte[] contentBytes = new byte[6];
			for (int i = 0; i < contentBytes.length; i++) {
				contentBytes[i] = cmd[i + 5];
			}
			if (this.debugEnabled) {
				new StringBuilder("result:").append(Bytes2HexString(
						contentBytes, contentBytes.length)).toString();
			}

			// containNow true means the decoder applies no time filter, so the single 6-byte
			// record is always reported.
			String onlineJson = this.changeHS3ByteArray2Json("onLineData",
					contentBytes, true);
			
			//重量整数部分
			int intW = ((contentBytes[4] & 0xFF) >>> 4 & 0xF) * 100
					+ ((contentBytes[4] & 0xFF) & 0xF) * 10
					+ ((contentBytes[5] & 0xFF) >>> 4 & 0xF);
			//重量小数部分
			float decWn = (((contentBytes[5] & 0xFF) & 0xF) / 10.0F);
			this.weightResult = (intW + decWn);

			String uid = this.userId;
			float weight = this.weightResult;
			// One timestamp in seconds fills the change, create, measure and upload times so they
			// agree.
			long nowSeconds = System.currentTimeMillis() / 1000L;
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
					.currentTimeMillis()));
			HSResult hsResult = new HSResult();
			hsResult.setChangeType(1);
			hsResult.setLastChangeTime(nowSeconds);
			// long plus float is computed as a float, so the id is the text of that float sum.
			hsResult.setDataId(String.valueOf(nowSeconds + weight));
			hsResult.setCreateTime(nowSeconds);
			hsResult.setLatitude(0.0);
			hsResult.setLongitude(0.0);
			hsResult.setTimeZone(getTimeZone());
			hsResult.setBmi(0.0F);
			hsResult.setBoneValue(0.0F);
			hsResult.setDci(0.0F);
			hsResult.setFatValue(0.0F);
			hsResult.setMuscleValue(0.0F);
			hsResult.setWaterValue(0.0F);
			hsResult.setMeasureType(1);
			hsResult.setWeightValue(weight);
			hsResult.setMeasureTime(nowSeconds);
			hsResult.setNote("");
			hsResult.setDeviceSource(1);
			hsResult.setDeviceId("");
			hsResult.setVersion("123");
			hsResult.setUserId(uid);
			hsResult.setUploadState(1);
			hsResult.setUploadTime(nowSeconds);
			hsResult.setDeviceType(1);
			hsResult.setUserType(1);
			hsResult.setLocation("");
			hsResult.setWeather("");
			hsResult.setPhotoPath("");
			hsResult.setExtraInfo("");
			hsResult.setDataSource(7);
			new HSDataBase(this.context).insert("TB_HSResult", hsResult);

			// The row is inserted before the communication pass and before observers are notified.
			new CommunicationThread(this.context, this.userId).communicate();
			this.hs3Subject.notifyObserverResult(onlineJson);
			break;
		case 38:// 查询本次历史数据包个数
			if (debugEnabled) {
				new StringBuilder(String.valueOf(logTag))
						.append(":CURRENT_HISTORY_PACKETS");
			}

			// 确认
			this.confirm();
			this.historyDataNumber = (cmd[5] & 0xFF);
			if (this.debugEnabled)
				new StringBuilder("历史数据条数 ").append(historyDataNumber)
						.toString();

			// Resets the frame buffers for the new history session before any offline frame of it
			// arrives.
			this.lastFrame = new byte[] {};
			this.historyBytes = new byte[] {};
			this.historyFrames = new ArrayList();
			// 请求历史数据
			if (this.historyDataNumber > 0) {
				RequestHistoryThread rhThread = new RequestHistoryThread(this);
				rhThread.start();
			} else {
				byte[] tmp = new byte[] {};
				String tmpJson = changeHS3ByteArray2Json("offlineData", tmp,
						false);
				this.hs3Subject.notifyObserveroffLineData(tmpJson);
			}
			break;
		case 51:
			//确认
			this.confirm();
			break;
		// Unknown commands are not acknowledged.
		default:
			if (this.debugEnabled)
				new StringBuilder("unidentify order ")
						.append(Bytes2HexString(cmd, cmd.length));
			break;
		}
	}

	/**
	 * Walks 7-byte records while i+5 is inside the array, so a trailing 6-byte record is still
	 * read. Byte 0 bits 7-2 give the year after 2000; its bits 1-0 with byte 1 bits 7-6 give the
	 * month. Byte 1 bits 5-1 give the day and bit 0 the afternoon flag. Byte 2's high nibble gives
	 * the 12-hour hour; its low nibble with byte 3 bits 7-6 gives the minute. Byte 3 bits 5-0 give
	 * the second, and bytes 4 and 5 give the BCD weight.
	 */
	public String changeHS3ByteArray2Json(String key, byte[] ba,
			boolean containNow) {
		String json = null;

		long now = System.currentTimeMillis();
		now = now / 1000l;
		if (this.debugEnabled) {
			new StringBuilder("当前时间戳 ").append(now).toString();
		}

		try {
			if (containNow) {
				JSONArray tmpArray = new JSONArray();
				JSONObject tmpObj = new JSONObject();
				for (int i = 0; i + 5 < ba.length; i += 7) {
					int year = 2000 + (((ba[i] & 0xFF) & 0xFC) >>> 2);
					int month = (((ba[i] & 0xFF) & 0x3) << 2)
							+ (((ba[(i + 1)] & 0xFF) & 0xC0) >>> 6);
					int day = (((ba[(i + 1)] & 0xFF) & 0x3E) >>> 1);
					int flag = (ba[(i + 1)] & 0xFF) & 0x1;
					int hour = (((ba[(i + 2)] & 0xFF) & 0xF0) >>> 4);
					// The afternoon flag adds 12 unless the hour is already 12, so nibble 3 with
					// the flag becomes 15 and nibble 12 stays 12.
					if ((flag == 1) && (hour != 12)) {
						hour += 12;
					}
					int minute = (((ba[(i + 2)] & 0xFF) & 0xF) << 2)
							+ (((ba[(i + 3)] & 0xFF) & 0xC0) >>> 6);

					int second = (ba[(i + 3)] & 0xFF) & 0x3F;

					String date = "";
					if (year < 10) {
						date = "0" + year + "-";
					} else {
						date = year + "-";
					}
					if (month < 10) {
						date = date + "0" + month + "-";
					} else {
						date = date + month + "-";
					}
					if (day < 10) {
						date = date + "0" + day + " ";
					} else {
						date = date + day + " ";
					}
					if (hour < 10) {
						date = date + "0" + hour + ":";
					} else {
						date = date + hour + ":";
					}
					if (minute < 10) {
						date = date + "0" + minute + ":";
					} else {
						date = date + minute + ":";
					}
					if (second < 10) {
						date = date + "0" + second;
					} else {
						date = date + second;
					}

					// The padded string is parsed in the default zone; a record that fails to
					// parse gets time -1.
					long time = parseTimeToSeconds(date);
					if (this.debugEnabled) {
						new StringBuilder("data= ")
								.append(
										new StringBuilder(String.valueOf(year))
												.toString())
								.append("-")
								.append(
										new StringBuilder(String.valueOf(month))
												.toString())
								.append("-")
								.append(
										new StringBuilder(String.valueOf(day))
												.toString()).append(" ")
								.append(hour).append(":").append(minute)
								.append(":").append(second);
						new StringBuilder("数据时间戳 ").append(time).toString();
						new StringBuilder("数据时间 ").append(formatTime(time))
								.toString();
					}

					int intW = (((ba[(i + 4)] & 0xFF) & 0xF0) >>> 4) * 100
							+ ((ba[(i + 4)] & 0xFF) & 0xF) * 10
							+ (((ba[(i + 5)] & 0xFF) & 0xF0) >>> 4);

					float decWn = (((ba[(i + 5)] & 0xFF) & 0xF) / 10.0F);
					float weightResult = intW + decWn;
					if (this.debugEnabled) {
						new StringBuilder("weightResult= ").append(weightResult)
								.toString();
					}

					JSONObject pairObj = new JSONObject();
					// Re-formatting the parsed seconds puts every record's date in the same padded
					// form.
					pairObj.put("offlineDate", formatTime(time));
					pairObj.put("weightResult",
							String.valueOf(weightResult).toString());
					tmpArray.put(pairObj);
				}

				tmpObj.putOpt(key, tmpArray);
				json = tmpObj.toString();
			} else {
				JSONArray tmpArray = new JSONArray();
				JSONObject tmpObj = new JSONObject();
				for (int i = 0; i + 5 < ba.length; i += 7) {
					int year = 2000 + (((ba[i] & 0xFF) & 0xFC) >>> 2);
					int month = (((ba[i] & 0xFF) & 0x3) << 2)
							+ (((ba[(i + 1)] & 0xFF) & 0xC0) >>> 6);
					int day = (((ba[(i + 1)] & 0xFF) & 0x3E) >>> 1);
					int flag = (ba[(i + 1)] & 0xFF) & 0x1;
					int hour = (((ba[(i + 2)] & 0xFF) & 0xF0) >>> 4);
					if ((flag == 1) && (hour != 12)) {
						hour += 12;
					}
					int minute = (((ba[(i + 2)] & 0xFF) & 0xF) << 2)
							+ (((ba[(i + 3)] & 0xFF) & 0xC0) >>> 6);

					int second = (ba[(i + 3)] & 0xFF) & 0x3F;

					String date = "";
					if (year < 10) {
						date = "0" + year + "-";
					} else {
						date = year + "-";
					}
					if (month < 10) {
						date = date + "0" + month + "-";
					} else {
						date = date + month + "-";
					}
					if (day < 10) {
						date = date + "0" + day + " ";
					} else {
						date = date + day + " ";
					}
					if (hour < 10) {
						date = date + "0" + hour + ":";
					} else {
						date = date + hour + ":";
					}
					if (minute < 10) {
						date = date + "0" + minute + ":";
					} else {
						date = date + minute + ":";
					}
					if (second < 10) {
						date = date + "0" + second;
					} else {
						date = date + second;
					}

					long time = parseTimeToSeconds(date);
					if (this.debugEnabled) {
						new StringBuilder("data= ")
								.append(
										new StringBuilder(String.valueOf(year))
												.toString())
								.append("-")
								.append(
										new StringBuilder(String.valueOf(month))
												.toString())
								.append("-")
								.append(
										new StringBuilder(String.valueOf(day))
												.toString()).append(" ")
								.append(hour).append(":").append(minute)
								.append(":").append(second);
						new StringBuilder("数据时间戳 ").append(time).toString();
						new StringBuilder("数据时间 ").append(formatTime(time))
								.toString();
					}

					int intW = (((ba[(i + 4)] & 0xFF) & 0xF0) >>> 4) * 100
							+ ((ba[(i + 4)] & 0xFF) & 0xF) * 10
							+ (((ba[(i + 5)] & 0xFF) & 0xF0) >>> 4);

					float decWn = (((ba[(i + 5)] & 0xFF) & 0xF) / 10.0F);
					float weightResult = intW + decWn;
					if (this.debugEnabled) {
						new StringBuilder("weightResult= ").append(weightResult)
								.toString();
					}

					// Keeps only records strictly before the current second and strictly after
					// lastSyncTime, so a record stamped exactly at the last sync is dropped. If
					// lastSyncTime does not parse, the bound becomes -1.
					if ((time < now)
							&& (time > parseTimeToSeconds(this.lastSyncTime))) {
						JSONObject pairObj = new JSONObject();
						pairObj.put("offlineDate", formatTime(time));
						pairObj.put("weightResult",
								String.valueOf(weightResult).toString());
						tmpArray.put(pairObj);
					}
				}

				tmpObj.putOpt(key, tmpArray);
				json = tmpObj.toString();
			}
			if (this.debugEnabled) {
				new StringBuilder("JSON ").append(json).toString();
			}

			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends query byte -1 (0xFF); analysis calls this to acknowledge handled frames.
	 */
	public void confirm() {
		this.commBluetoothForHS3.sendQuery((byte) -1);
	}

	/**
	 * uid becomes the stored user id, while userID and challengeCode are passed on as the
	 * verification challenge; verification finishes asynchronously.
	 */
	public void connect(Context context, String uid, String userID,
			String challengeCode) {
		this.context = context;
		this.userId = uid;
		// 验证
		verify(userID, challengeCode);
	}

	public void disconnect() {
		this.btSocketThread.close();
	}

	/* 获取离线数据 */
	public void getOfflineData() {
		String deviceAddr = this.btSocketThread.device.getAddress().replaceAll(":",
				"");
		SharedPreferences sharedPre = context.getSharedPreferences(
				"LastSyncTime", 0);
		String syncTime = sharedPre.getString(deviceAddr, "");
		if (this.debugEnabled)
			new StringBuilder("保存的时间 ").append(syncTime).toString();
		this.lastSyncTime = ("".equals(syncTime) ? this.defaultSyncTime : syncTime);
		if (this.debugEnabled)
			new StringBuilder("lastSyncTime ").append(lastSyncTime).toString();
		long tmpSeconds = parseTimeToSeconds(this.lastSyncTime);
		// Every field comes from a fresh splitDateTime call on the same seconds value, so all
		// fields agree.
		int year = splitDateTime(tmpSeconds)[0];
		int month = splitDateTime(tmpSeconds)[1];
		int day = splitDateTime(tmpSeconds)[2];
		// Encodes afternoon the same way as syncDeviceTime, by adding 32: 15:00 gives 3 + 32 = 35.
		int hour = splitDateTime(tmpSeconds)[3] + splitDateTime(tmpSeconds)[4]
				* 32;
		int minute = splitDateTime(tmpSeconds)[5];
		int second = splitDateTime(tmpSeconds)[6];
		if (this.debugEnabled)
			new StringBuilder("写入下位机 离线数据时间=").append(
					new StringBuilder(String.valueOf(year)).toString())
					.append("-").append(
							new StringBuilder(String.valueOf(month)).toString())
					.append("-").append(
							new StringBuilder(String.valueOf(day)).toString())
					.append(" ").append(hour).append(":").append(minute)
					.append(":").append(second);
		byte[] cmd = new byte[] { (byte) year, (byte) month, (byte) day,
				(byte) hour, (byte) minute, (byte) second };

		// The reply to command 37 is ignored, and the steps below run whether or not it arrived.
		this.commBluetoothForHS3.sendCommand((byte) 37, cmd);

		if (this.debugEnabled) {
			new StringBuilder("保存 同步时间 ").append(this.defaultSyncTime).toString();
		}

		// Overwrites the stored value with defaultSyncTime, so the next call filters from the
		// latest clock sync instead of this one.
		SharedPreferences mySharedPreferences = this.context
				.getSharedPreferences("LastSyncTime", 0);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(this.btSocketThread.device.getAddress().replaceAll(":", ""),
				this.defaultSyncTime);
		editor.commit();
	}

	@Override
	public void msgInitiative(byte[] data) {
		analysis(data);
	}

	public boolean uploadHistoryData() {
		// Sends command 39 and returns true without looking at the reply.
		this.commBluetoothForHS3.sendCommand((byte) 39, null);
		return true;
	}

	public void verify(String challengeUserID, String challengeKey) {
		// Returns at once; VerifyTask runs on a new thread.
		new Thread(new VerifyTask(this, challengeUserID, challengeKey)).start();
	}

	/**
	 * Renders the first cmdLength bytes as two-digit uppercase hex with no separators, so {0x0A,
	 * 0xFF} gives "0AFF".
	 */
	public String Bytes2HexString(byte[] b, int cmdLength) {
		String ret = "";
		String hex = "";
		for (int i = 0; i < cmdLength; i++) {
			hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret = ret + hex.toUpperCase();
		}
		return ret;
	}
}
