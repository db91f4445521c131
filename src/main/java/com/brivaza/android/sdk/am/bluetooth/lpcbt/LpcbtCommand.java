/*
 * Sends command frames to one BLE device and turns its replies into listener calls. Each outgoing
 * method builds a frame of the static header byte, a command byte and optional parameters, and
 * hands it to the CommandChannel made in the three-argument constructor. The callback b unpacks
 * each incoming packet, acks it through sendSuccess, and dispatches on the packet's second byte
 * and first byte. Activity sync, sleep sync, identification and the 0xD0 sleep record span several
 * packets; they are reassembled across calls in activityData, sleepData and readByte, with the
 * boolean flags and nIndex carrying state between packets. Follow-up work runs on worker threads
 * started from b, which read shared fields such as response and listener.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.LPCBTService;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one device over BLE. Outgoing frames start with the static header byte and a command
 * byte. b acknowledges each reply and passes its data to the AM3Control listener.
 */
public final class LpcbtCommand extends com.brivaza.android.sdk.ble.manager.LcbtCommand {
	
	/**
	 * XXTEA key used in b to decrypt the first identification block.
	 */
	private static byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };
	
	private static String TAG = "LPCBTCommandAM";
	private static boolean DEBUG = false;
	/**
	 * First byte of every outgoing frame and of every ack. In b a local variable with the
	 * same name holds the received packet's first byte instead.
	 */
	private static byte header = (byte)0xaa;
	/**
	 * Receives every parsed result; package-private so the worker threads can reach it.
	 */
	AM3Control listener;
	/**
	 * Last unpacked packet, replaced on every call to b; worker threads such as QueryDataThread2
	 * read it after b has returned.
	 */
	byte[] response;
	/**
	 * Activity bytes gathered during a sync; handed to the listener when the next 0xAB start or
	 * the 0xAE finish arrives.
	 */
	private byte[] activityData;
	private byte[] sleepData;
	/**
	 * Sequence number the next continuation packet must carry; set from the first data packet's
	 * header, decremented after each accepted packet, and reset to 0 on finish.
	 */
	private int nIndex;
	private com.brivaza.android.sdk.ble.manager.CommandChannel mBLEService;
	/**
	 * Buffer for the identification packets and the 0xD0 sleep record; resetReadByte must run
	 * before the first append, since appendReadByte reads its length.
	 */
	byte[] readByte;
	/**
	 * Collects the first byte of each identification packet; cleared by resetReadByte.
	 */
	private List readArray = new ArrayList();
	/**
	 * These flags stop the single-reply branches in b from taking a sync or identification
	 * packet whose second byte happens to match a command.
	 */
	private boolean isIden = false;
	/**
	 * isSync is set by the 0xAB start and cleared by 0xAE, isSyncSleep spans 0xAF to 0xB2, isIden
	 * spans 0xFB to 0xFD or 0xFE, and isSleep spans the 0xD0 record's first to last packet.
	 */
	private boolean isSync = false;
	private boolean isSyncSleep = false;
	private boolean isSleep = false;
	
	/**
	 * Leaves mBLEService and listener null, so send methods and b cannot be used on such an
	 * instance.
	 */
	public LpcbtCommand(){
		
	}
	
	public LpcbtCommand(LPCBTService service, BluetoothDevice dev, AM3Control l){
		// Passes this to the channel along with the service and device.
		mBLEService = new com.brivaza.android.sdk.ble.manager.CommandChannel(service, dev,this);
		listener = l;
	}
	
	// lets the package's worker threads reach the inherited payload parser
	static byte[] payloadOf(LpcbtCommand command, byte[] data){
		return command.payload(data);
	}
	
	@Override
	public void b(byte[] value){
		
		// unpack can return null or an empty array; such packets are dropped without an ack.
		response = mBLEService.unpack(value);// 解析全新字节数组
		if(response == null || response.length == 0){
			return;
		}
		// This local shadows the static header, so the branches below test the received first byte
		// while sendSuccess still sends the static one.
		byte header = response[0];
		byte cmd;
		// A one-byte packet gets cmd 0, which no command branch tests.
		if(response.length != 1){
			cmd = response[1];
		}
		else
			cmd = 0;
		// The single-reply branches run only while no sync or identification is active, and most
		// also check the length; 0xA1 expects header, command and one status byte, where 0x01
		// reports success.
		if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa1 && response.length == 3){
			sendSuccess((byte)0xa0);
			if(response[2] == 0x01){
				listener.factoryOK(true);
			}else
				listener.factoryOK(false);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa2 && response.length == 6){
			sendSuccess((byte)0xa0);
			// The whole packet, including the header and command bytes, goes to the listener.
			listener.getUserId(response);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xb6){
			sendSuccess((byte)0xa0);
			listener.getUserInfo(response);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa3 && response.length == 2){
			sendSuccess((byte)0xa0);
			listener.setUserIdOK();
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa4 && response.length == 8){
			sendSuccess((byte)0xa0);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa5 && response.length == 2){
			sendSuccess((byte)0xa0);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xa6){
			sendSuccess((byte)0xa0);
			listener.getAlarmNumber(response);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xA7){
			sendSuccess((byte)0xa0);
			listener.getAlarmInfo(response);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xA8){
			sendSuccess((byte)0xa0);
			listener.setAlarmOK();
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xA9){
			sendSuccess((byte)0xa0);
			listener.deleteAlarmOK();
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xB3){
			sendSuccess((byte)0xa0);
			listener.getRemindInfo(response);
		}
		else if(!isSync && !isSyncSleep && !isIden && cmd == (byte)0xAA){
			sendSuccess((byte)0xa0);
			listener.setRemindOK();
		}
		else if(!isSyncSleep && cmd == (byte)0xAB && header == (byte)0x00){
			sendSuccess((byte)0xa0);
			isSync = true;
			new SyncThread(this).start();
			if(activityData != null && activityData.length != 0){
				listener.getActivityDatas(activityData);
				activityData = null;
			}
			// The start packet's payload loses its last four bytes.
			activityData = cutTrailer(payload(response));
			listener.isSyncActivityDatas = true;
		}
		else if(cmd == (byte)0xAE && header == (byte)0x00){
			sendSuccess((byte)0xa0);
			if(activityData != null && activityData.length != 0){
				listener.getActivityDatas(activityData);
				activityData = null;
			}
			new SyncFinishThread(this).start();
			isSync = false;
			nIndex = 0;
		}
		else if(isSync && !isSyncSleep && cmd == (byte)0xAD && (header&0x0f) == header>>4 && header>>4 == (header&0x0f)){
			nIndex = header;
			sendSuccess((byte)((nIndex&0x0F) + 0xA0));
			activityData = encryptActivityData(payload(response));
			// Header 0 means no continuation packets will follow, so the end-of-data thread starts
			// right away.
			if(header == 0){
				new ExtremeThread(this).start();
			}
			nIndex--;
		}
		else if(isSync && header == nIndex){
			sendSuccess((byte)((nIndex&0x0F) + 0xA0));
			activityData = encryptActivityData(continuedPayload(response));
			if((nIndex&0x0F)== 0){
				new CountThread(this).start();
			}
			nIndex--;
		}
		else if(isSync && header > nIndex){
			// packet out of sequence, ignored
		}
		else if(!isSync && cmd == (byte)0xAF && header == (byte)0x00){
			sendSuccess((byte)0xa0);
			isSyncSleep = true;
			new SleepSyncThread(this).start();
			if(sleepData != null && sleepData.length != 0){
				listener.getSleepDatas(sleepData);
				sleepData = null;
			}
			sleepData = cutTrailer(payload(response));
		}
		else if(isSyncSleep && cmd == (byte)0xB2 && header == (byte)0x00){
			sendSuccess((byte)0xa0);
			if(sleepData != null && sleepData.length != 0){
				listener.getSleepDatas(sleepData);
				sleepData = null;
			}
			new SleepSyncFinishThread(this).start();
			isSyncSleep = false;
			nIndex = 0;
		}
		else if(isSyncSleep && !isSync && cmd == (byte)0xB1){
			nIndex = header;
			sendSuccess((byte)((nIndex&0x0F) + 0xA0));
			sleepData = encryptSleepData(payload(response));
			if(header == 0){
				new ExtremeSleepThread(this).start();
			}
			nIndex--;
		}
		else if(isSyncSleep && header == nIndex){
			sendSuccess((byte)((nIndex&0x0F) + 0xA0));
			sleepData = encryptSleepData(continuedPayload(response));
			if((nIndex&0x0F)== 0){
				new CountSleepThread(this).start();
			}
			nIndex--;
		}
		else if(isSyncSleep && header > nIndex){
			// packet out of sequence, ignored
		}
		else {
			// These branches are reached only when nothing above matched.
			if(!isSync && !isSyncSleep && cmd == (byte)0xB4 && response.length == 4){
				sendSuccess((byte)0xa0);
				new StateInfoThread2(this).start();
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xb5 && response.length == 2){
				sendSuccess((byte)0xa0);
				listener.setFlyModeOK();
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xBE && response.length == 5){
				sendSuccess((byte)0xa0);
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xbf && response.length == 6){
				sendSuccess((byte)0xa0);
				listener.getRealTimeDatas(payload(response));
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xbc && response.length == 7){
				sendSuccess((byte)0xa0);
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xdf && response.length == 7){
				sendSuccess((byte)0xa0);
			}
			else if(!isSync && !isSyncSleep && cmd == (byte)0xb7 && response.length == 2){
				sendSuccess((byte)0xa0);
				listener.setUserInfoOK();
			}
			else if(cmd == (byte)0xfb){
				isIden = true;
			}
			
			// Identification arrives as headers 0x33 down to 0x30, acked 0xA3 to 0xA0; the first
			// packet resets the buffer and uses payload, and later packets use continuedPayload.
			if(isIden && header == (byte)0x33){
				sendSuccess((byte)0xa3);
				resetReadByte(0);
				readArray.add(header);
				readByte = appendReadByte(payload(response));
			}
			else if(isIden && header == (byte)0x32){
				sendSuccess((byte)0xa2);
				readArray.add(header);
				readByte = appendReadByte(continuedPayload(response));
			}
			else if(isIden && header == (byte)0x31){
				sendSuccess((byte)0xa1);
				readArray.add(header);
				readByte = appendReadByte(continuedPayload(response));
			}
			else if(isIden && header == (byte)0x30){
				sendSuccess((byte)0xa0);
				readArray.add(header);
				readByte = appendReadByte(continuedPayload(response));
				// Only a total of exactly 48 bytes is split into three 16-byte blocks.
				if(readByte.length == 48){
					for(int i = 0; i < 16; i++){
						firstBlock[i] = readByte[i];
						secondBlock[i] = readByte[i+16];
						thirdBlock[i] = readByte[i+32];
					}
				}
				// derive the identification answer from the three received blocks
				derivedKey = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(prepareBlock(firstBlock), key);
				// Decryption is chained: the first block decrypted with key yields derivedKey,
				// which decrypts the others, and the prepared third result becomes the answer that
				// MyThread receives.
				secondCipher = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(prepareBlock(secondBlock), derivedKey);
				thirdCipher = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(prepareBlock(thirdBlock), derivedKey);
				byte[] answer = prepareBlock(thirdCipher);
				new MyThread(this, answer).start();
			}
			else if(cmd == (byte)0xFD && response.length == 2){
				sendSuccess((byte)0xa0);
				listener.idenOk();
				isIden = false;
			}
			else {
				// This if stands alone, so a 0xFE packet is also checked against the sleep-record
				// branches below.
				if(cmd == (byte)0xFE && response.length == 2){
					sendSuccess((byte)0xa0);
					isIden = false;
				}
				
				// The sleep record is three packets with headers 0x22, 0x21 and 0x20, acked 0xA2,
				// 0xA1 and 0xA0; only a 15-byte 0xD0 packet can start it.
				if(cmd == (byte)0xD0 && response.length == 15 && header == (byte)0x22){
					sendSuccess((byte)0xa2);
					isSleep = true;
					resetReadByte(0);
					readByte = appendReadByte(payload(response));
				}
				else if(isSleep && response.length == 15 && header == (byte)0x21){
					sendSuccess((byte)0xa1);
					readByte = appendReadByte(continuedPayload(response));
				}
				else if(isSleep && header == (byte)0x20){
					sendSuccess((byte)0xa0);
					isSleep = false;
					readByte = appendReadByte(continuedPayload(response));
					new MySleeepThread(this).start();
				}
				else if(cmd == (byte)0xD1 && response.length == 3){
					sendSuccess((byte)0xa0);
				}
				else if(cmd == (byte)0xD2 && response.length == 2){
					sendSuccess((byte)0xa0);
					new MyUserThread(this).start();
				}
				else if(cmd == (byte)0xD3 && response.length == 4){
					sendSuccess((byte)0xa0);
					new QueryDataThread2(this).start();
				}
				else if(cmd == (byte)0xD5){
					sendSuccess((byte)0xa0);
					new UpReturnThread(this).start();
				}
			}
		}
	}
	
	/**
	 * Sends the given ack code together with the static header byte.
	 */
	private void sendSuccess(byte b){
		mBLEService.sendAck(b, header);
	}
	
	/**
	 * Clears both the header list and the byte buffer.
	 */
	private void resetReadByte(int size){
		readArray.clear();
		readByte = new byte[0];
	}
	
	/**
	 * Returns a new array of readByte followed by the new bytes, for example 13 + 13 bytes giving
	 * 26; the caller assigns it back to readByte.
	 */
	private byte[] appendReadByte(byte[] response){
		byte[] tempbyte = new byte[readByte.length + response.length];
    	for(int i = 0; i < readByte.length; i++){
    		tempbyte[i] = readByte[i];
    	}
    	for(int i = 0; i < response.length; i++){
    		tempbyte[readByte.length + i] = response[i];
    	}
    	return tempbyte;
	}
	
	/**
	 * Drops the last four bytes; an input shorter than four bytes gives an empty array, and 10
	 * bytes gives 6.
	 */
	private static byte[] cutTrailer(byte[] response){
		byte[] temp = new byte[Math.max(0, response.length - 4)];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = response[i];
		}
		return temp;
	}
	
	/**
	 * Appends the new data to activityData through appendBytes.
	 */
	private byte[] encryptActivityData(byte[] response){
		return appendBytes(activityData, response);
	}
	
	private byte[] encryptSleepData(byte[] response){
		return appendBytes(sleepData, response);
	}
	
	/**
	 * 设置当前时间
	 */
	public void setCurrentTime() {
		// The frame is header, 0xFA, then the buildStartPayload bytes; i-2 offsets by the two
		// leading bytes.
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xFA;
		byte[] value = buildStartPayload();
		byte[] temp = new byte[cur.length + value.length];
		for (int i = 0; i < temp.length; i++) {
			if (i < cur.length) {
				temp[i] = cur[i];
			} else {
				temp[i] = value[i-2];
			}
		}
		mBLEService.send(temp);
	}

	public void clearData(int value) {
		byte[] b = intToBytes(value);
		byte[] temp = new byte[6];
		temp[0] = header;
		temp[1] = (byte) 0xA1;
		for (int i = 0; i < b.length; i++) {
			temp[i + 2] = (byte) 0xff;
		}
		mBLEService.send(temp);
	}

	public void setAttri(int height, int age, float base, int weight, float stepLength,
			int sex, int b6max, int b6min, int step) {
		// stepLength splits into a whole part and its first decimal digit, for example 0.75 gives
		// 0 and 7 (7.5 truncated); base is truncated the same way.
		int mutable = (int) Float.parseFloat(stepLength + "");
		int decimal = (int) (Float.parseFloat(stepLength + "") * 10) % 10;
		int mBase = (int) Float.parseFloat(base + "");
		byte cur[] = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xa5;
		byte[] maxBytes = shortToBytes(b6max);
		byte[] minBytes = shortToBytes(b6min);
		byte[] stepBytes = shortToBytes(step);
		// Thirteen parameter bytes follow the header and 0xA5; each of the three short values
		// takes two bytes in shortToBytes order.
		byte[] mByte = new byte[] { (byte) (height & 0xff),
				(byte) (age & 0xff), (byte) mBase,
				(byte) (weight & 0xff), (byte) mutable, (byte) decimal,
				(byte) (sex & 0xff), maxBytes[0], maxBytes[1], minBytes[0], minBytes[1],
				stepBytes[0], stepBytes[1] };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	public void setPattern(int pattern, int bstyle, int bmorm, int bsunday,
			int bmonday, int btuesday, int bwednesday) {
		// The reserved array stays zero-filled, so the last four of the 13 frame bytes are 0.
		byte[] reserved = new byte[4];
		byte[] value = new byte[13];
		value[0] = header;
		value[1] = (byte) 0xA4;
		value[2] = (byte) (pattern & 0xff);
		value[3] = (byte) (bstyle & 0xff);
		value[4] = (byte) (bmorm & 0xff);
		value[5] = (byte) (bsunday & 0xff);
		value[6] = (byte) (bmonday & 0xff);
		value[7] = (byte) (btuesday & 0xff);
		value[8] = (byte) (bwednesday & 0xff);
		for (int i = 0; i < reserved.length; i++) {
			value[i + 9] = reserved[i];
		}
		mBLEService.send(value);
	}
	
	public void setAlarm(int id, int hour, int minute, boolean alarmEnable,  int[] day , boolean repeat) {
		
		byte alarmId = (byte) (id & 0xff);
		byte alarmHour = (byte) (hour & 0xff);
		byte alarmMinute = (byte) (minute & 0xff);
		byte flagE;
		if(alarmEnable == true){
			flagE = (byte) 0x01;
		}else
			flagE = (byte) 0x00;
		byte limitDay;
		// day[0] maps to bit 7 down to day[6] at bit 1, with bit 0 unused, so {1,0,0,0,0,0,1}
		// gives 128 + 2 = 0x82; entries above 1 carry into other bits.
		if(day.length == 7){
			limitDay = (byte)(day[0]*128 + day[1]*64 + day[2]*32 + day[3]*16 + day[4]*8 + day[5]*4 + day[6]*2);
		}
		else
			return;
		byte loop;
		if(repeat){
			loop = (byte) 0x01;
		}else
			loop = (byte) 0x00;

		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xa8;
		byte[] mByte = new byte[] { alarmId, alarmHour, alarmMinute, flagE, limitDay, loop };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	public void setSwitch(int alarmCycle, int remindCycle, boolean flag) {
		
		// Both cycles are cast to a byte, keeping only their low eight bits.
		byte limitAlarmCycle = (byte)alarmCycle;
		byte limitRemindCycle = (byte)remindCycle;
		byte limitFlag = 0x00;
		if(flag){
			limitFlag = 0x01;
		}

		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xaa;
		byte[] mByte = new byte[] { limitAlarmCycle, limitRemindCycle, limitFlag };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}

	/**
	 * The bytes of setting are appended verbatim after the header and 0xFC.
	 */
	public void setAdvanceAttri(byte[] setting) {
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xFC;
		byte[] value = new byte[cur.length + setting.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = setting[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	/**
	 * Builds the firmware packet in the superclass, sends it, and returns it.
	 */
	@Override
	public byte[] buildPacket(com.brivaza.android.sdk.ble.manager.FirmwareInfo type, List list, int count) {
		byte[] cur = super.buildPacket(type, list, count);
		// Sent with sendFirmwarePacket rather than send, unlike the other frames.
		mBLEService.sendFirmwarePacket(cur);
		return cur;
	}
	
	/**
	 * 获取用户Id	
	 */
	public void getUserId(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xA2;
		mBLEService.send(cur);
	}
	
	/**
	 * The six-byte frame holds at most four bytes from intToBytes starting at offset 2.
	 */
	public void setUserId(int userId) {
		byte[] mByte = intToBytes(userId);
		byte[] value = new byte[6];
		value[0] = header;
		value[1] = (byte) 0xA3;
		for (int i = 0; i < mByte.length; i++) {
			value[i + 2] = mByte[i];
		}
		mBLEService.send(value);
	}
	
	public void getUserInfo(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xB6;
		mBLEService.send(cur);
	}
	
	/**
	 * Requests one alarm by number; b passes the 0xA7 reply to getAlarmInfo.
	 */
	public void setAlarm(int time){
		
		byte limit = (byte)(time & 0xff);
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xA7;
		byte[] mByte = new byte[] { limit };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	@Override
	public byte[] buildReport(byte[] bytes){
		byte[] cur = super.buildReport(bytes);
		mBLEService.send(cur);
		return cur;
	}
	
	public void queryInfo(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xa6;
		mBLEService.send(cur);
	}
	
	/**
	 * The device's 0xA9 reply makes b call deleteAlarmOK.
	 */
	public void delete(int index){
		
		byte limit = (byte)(index & 0xff);
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xA9;
		byte[] mByte = new byte[] { limit };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	public void getRemind(){
		
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xB3;
		mBLEService.send(cur);
	}
	
	/**
	 * Sends 0xB5 with one parameter byte; b answers a two-byte 0xB5 reply with setFlyModeOK.
	 */
	public void setReminder(int mode){
		
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xB5;
		byte[] mByte = new byte[] { 0x02 };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	public void read(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xac;
		mBLEService.send(cur);
	}
	
	/**
	 * num goes out as two shortToBytes bytes; a two-byte 0xB7 reply reaches setUserInfoOK.
	 */
	public void setInfo(int num){
		
		byte[] response = shortToBytes(num);
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xB7;
		byte[] mByte = new byte[] { response[0], response[1] };
		byte[] value = new byte[cur.length + mByte.length];
		for (int i = 0; i < value.length; i++) {
			if (i < cur.length) {
				value[i] = cur[i];
			} else {
				value[i] = mByte[i - cur.length];
			}
		}
		mBLEService.send(value);
	}
	
	/**
	 * The device's 0xAB reply is what moves b into activity sync.
	 */
	public void startSyncActivity(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xab;
		mBLEService.send(cur);
	}
	
	/**
	 * Same frame as startSyncActivity; b handles a repeated 0xAB start.
	 */
	public void restartSyncActivity(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xab;
		mBLEService.send(cur);
	}
	
	/**
	 * The 0xAE reply flushes activityData and clears the sync state in b.
	 */
	public void finishSyncActivity(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xae;
		mBLEService.send(cur);
	}
	
	public void querySleep(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xb0;
		mBLEService.send(cur);
	}
	
	/**
	 * The 0xAF reply starts sleep sync in b, which 0xB2 later ends.
	 */
	public void startSyncSleep(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xaf;
		mBLEService.send(cur);
	}
	
	public void restartSyncSleep(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xaf;
		mBLEService.send(cur);
	}
	
	public void finishSyncSleep(){
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xb2;
		mBLEService.send(cur);
	}
	
	/**
	 * A four-byte 0xB4 reply makes b start StateInfoThread2.
	 */
	public void query(){
		
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xb4;
		byte[] value = new byte[cur.length];
		for (int i = 0; i < value.length; i++) {
			value[i] = cur[i];
		}
		mBLEService.send(value);
	}
	
	/**
	 * A six-byte 0xBF reply goes to getRealTimeDatas as its payload.
	 */
	public void queryRealTime(){
		
		byte[] cur = new byte[2];
		cur[0] = header;
		cur[1] = (byte) 0xbf;
		byte[] value = new byte[cur.length];
		for (int i = 0; i < value.length; i++) {
			value[i] = cur[i];
		}
		mBLEService.send(value);
	}

	/**
	 * Each of these overrides sends the superclass-built frame and returns it.
	 */
	@Override
	public byte[] requestSyncSettings() {
		byte[] cur = super.requestSyncSettings();
		mBLEService.send(cur);
		return cur;
	}

	@Override
	public byte[] requestProfile() {
		byte[] cur = super.requestProfile();
		mBLEService.send(cur);
		return cur;
	}

	@Override
	public byte[] requestTimeInfo() {
		byte[] cur = super.requestTimeInfo();
		mBLEService.send(cur);
		return cur;
	}

	@Override
	public byte[] requestStatus() {
		byte[] cur = super.requestStatus();
		mBLEService.send(cur);
		return cur;
	}
}
