/*
 * Frames commands into checksummed packets, writes them through a BluetoothSocketThread, and polls
 * for a reply delivered through onReceive. The constructor registers this object as the receiver
 * on the thread's cmdHandler, so replies land in m_DataRecv. That field is volatile because
 * onReceive writes it while the loop in sendCommand reads it. sendCommand builds the frame, clears
 * m_DataRecv, then makes up to three writes, checking each reply with unpackPacket. The static
 * count is a shared sequence number stamped into every frame.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;
import android.util.Log;

import com.brivaza.android.sdk.hs.comm.DataReceiver;

public final class BluetoothComm implements DataReceiver{
	private boolean debug = false;
	private String tag = "CommBluetoothForHS3";
	public BluetoothSocketThread thread;
	volatile byte[] m_DataRecv = null;
	byte[] m_DataSend = null;
	/**
	 * Shared by all instances. The constructor resets it to 1, and its low byte goes into byte 4
	 * of each frame.
	 */
	public static int count = 0;  
	
	public BluetoothComm(BluetoothSocketThread bSocketThread) {
		
		thread = bSocketThread;
		thread.cmdHandler.setReceiver((BluetoothComm) this);
		count = 1;
	}
	
	private static String toHex(byte[] data, int length) {
		String ret = "";
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	private byte[] buildPacket(byte cmd, byte[] body) {
		int datalen = 0;
		if (body != null && body.length > 0) {
			datalen = body.length;
		}
		// Frame layout: B0, length (3 + body length), A6, cmd, count, body bytes, checksum. An
		// empty or null body gives a 6-byte frame.
		byte[] packet = new byte[datalen+6];
		packet[0] = (byte) 0xB0;
		packet[1] = (byte) (3 + datalen);
		packet[2] = (byte) 0xA6;
		packet[3] = cmd;
		packet[4] = (byte)count;
		// Checksum is the low byte of the signed sum of bytes 2 onward. For example, A6, 23, 01
		// with no body sums -90 + 35 + 1 = -54, which is stored as 0xCA.
		int sum = packet[2] + packet[3] + packet[4];
		for (int i = 0; i < datalen; i++) {
			packet[i+5] = (byte)body[i];
			sum += packet[i+5];
		}
		packet[datalen+5] = (byte) sum;
		m_DataSend = packet;
		return m_DataSend;
	}
	
	private byte[] unpackPacket(byte cmd, byte[] full) {
		byte[] body = null;
		int total = full.length;
		if (debug){
			Log.d(tag, "CommBlueTooth Unpackage " + toHex(full, total));
		}
		
		// Each failed check returns null, which sendCommand treats as no usable reply yet and
		// keeps polling.
		if (total < 6) {
			return body;
		}
		
		if (full[0] != (byte)0xA0) {
			if (debug){
				Log.d(tag, "Head is not 0xA0");
			}
			return body;
		}

		int datalen = 0;
		
		datalen = full[1] & 0xFF;
		if (debug){
			Log.d(tag, datalen + "+3=" + total);
		}
		// The length byte counts everything except the header, the length byte and the checksum,
		// so it plus 3 must equal the array length.
		if ((datalen+3) != total) {
			if (debug){
				Log.d(tag, " Package length error" + datalen);
			}
			return body;
		}
		
		if (full[2] != (byte)0xA6) {
			return body;
		}

		// For these four commands the reply's byte 3 must be 0xFF. Other commands skip this check.
		switch (cmd) {

		case 0x23:
			if (full[3] != (byte)0xFF) {
				return body;
			}
			break;
		case 0x25:
			if (full[3] != (byte)0xFF) {
				return body;
			}
			break;
		case 0x20:
			if (full[3] != (byte)0xFF) {
				return body;
			}
			break;
		case 0x27:
			if (full[3] != (byte)0xFF) {
				return body;
			}
			break;
		default:
			break;
		}
		// The value compared against the last byte covers bytes 2 to 4 only. The body copied out
		// is bytes 5 to total-2.
		byte sum = (byte) (full[2] + full[3] + full[4]);
		byte check = full[total-1];
		if (sum == check) {
			body = new byte[total - 6];
			for (int i = 0; i < total - 6; i++) {
				body[i] = full[5 + i];
			}
		}
		
		return body;
	}

	@Override
	public void onReceive(byte[] buff) {
		if (debug){
			Log.d(tag, "接收到：" + toHex(buff, buff.length));
		}
		m_DataRecv = buff;	
	}
	
	// 发送查询命令
	public byte[] sendQuery(byte cmd){
		byte[] wsbuffer = buildPacket( (byte) 0xFF, null);
		if (debug){
			Log.d(tag, "send command " + toHex(wsbuffer, wsbuffer.length));
		}
		thread.write(wsbuffer);
		count ++;
		return null;
		
	}
	// 发送命令并等待应答
	public byte[] sendCommand(byte cmd, byte[] parmas) {
		byte[] wsbuffer = buildPacket(cmd, parmas);
		
		m_DataRecv = null;
		int retry = 3;
		byte[] result = null;
		while (retry-- != 0) {
			if (debug){
			Log.d(tag, "send command " + toHex(wsbuffer, wsbuffer.length));
			}
			thread.write(wsbuffer);
			
			int wait = 500; // 每次最多等待约500毫秒
			// Each attempt polls up to 500 times with 1 ms sleeps, so a silent device costs at
			// least about 1.5 s over three attempts before null is returned.
			while (wait-- > 0) {
				if (m_DataRecv != null) {
					result = unpackPacket(cmd, m_DataRecv);
					if (result != null) {
		                break;
		            }
				}
				SystemClock.sleep(1);
			}
			
			if (result != null) {
				break;
			}
		}
		// The sequence advances by 2 whether or not a reply arrived.
		count +=2;
		return result;
		
	}
}
