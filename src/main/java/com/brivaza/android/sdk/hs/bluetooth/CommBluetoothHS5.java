package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;
import android.util.Log;

import com.brivaza.android.sdk.hs.comm.DataReceiver;

/**
 * Sends HS5 frames over a BluetoothSocketThread: 0xB0, length, 0xB0, sequence, body, checksum
 * of bytes 2 onward. The body starts 0xA9, command. The scale answers 0xA0, length, 0xA0,
 * sequence, 0xA9, 0xF0, which the reader hands here through its command handler.
 */
public final class CommBluetoothHS5 implements DataReceiver {
	private static String tag = "CommBluetoothForHS5";
	public BluetoothSocketThread thread;
	/** The last reply to sendCommand or sendData, null when none came. */
	public byte[] response;
	private volatile byte[] received;
	private int sequence = 1;

	public CommBluetoothHS5(BluetoothSocketThread bSocketThread) {
		thread = bSocketThread;
		thread.cmdHandler.setReceiver(this);
	}

	public static void printHex(byte[] data, int length) {
		String ret = "";
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		Log.d(tag, ret);
	}

	private byte[] buildPacket(int seq, byte[] body) {
		byte[] packet = new byte[body.length + 5];
		packet[0] = (byte) 0xB0;
		packet[1] = (byte) (body.length + 2);
		packet[2] = (byte) 0xB0;
		packet[3] = (byte) seq;
		int sum = packet[2] + packet[3];
		for (int i = 0; i < body.length; i++) {
			packet[i + 4] = body[i];
			sum += body[i];
		}
		packet[packet.length - 1] = (byte) sum;
		return packet;
	}

	@Override
	public void onReceive(byte[] buff) {
		received = buff;
	}

	/** Writes the frame without waiting for a reply. */
	public void sendAckCommand(byte[] body) {
		thread.write(buildPacket(sequence, body));
		sequence += 2;
	}

	/** Confirms the scale's frame of sequence seq. */
	public void sendConfirm(int seq) {
		thread.write(buildPacket(seq + 1, new byte[] { (byte) 0xA9, (byte) 0xF0 }));
	}

	/** Writes up to 3 times, waiting about 0.5 s each time for the scale's reply. */
	public void sendCommand(byte[] body) {
		byte[] packet = buildPacket(sequence, body);
		received = null;
		response = null;
		for (int retry = 0; retry < 3 && response == null; retry++) {
			thread.write(packet);
			for (int wait = 0; wait < 500 && received == null; wait++) {
				SystemClock.sleep(1);
			}
			response = received;
		}
		sequence += 2;
	}

	/** Sends a command payload (its first byte is the command) and waits for the reply. */
	public void sendData(byte[] data) {
		byte[] body = new byte[data.length + 1];
		body[0] = (byte) 0xA9;
		System.arraycopy(data, 0, body, 1, data.length);
		sendCommand(body);
	}
}
