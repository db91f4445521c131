package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bg.callback.BGMessageCallback;
import com.brivaza.android.sdk.bg.callback.MsgListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the BG5's SPP stream and cuts it into A0 frames (A0, length, ..., checksum; length + 3
 * bytes in all). Meter events (code at index 5) go to the dispatcher, anything else is the reply
 * to the last command and is kept in receivedData. A failed read ends the thread and reports the
 * disconnect.
 */
public class ConnectedThread extends Thread {
	public BluetoothSocket socket;
	public MessageDispatcher dispatcher = new MessageDispatcher();
	public DisconnectNotifier disconnectNotifier = new DisconnectNotifier();
	// last reply; empty while none has arrived
	byte[] receivedData = new byte[0];
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean running = true;

	public ConnectedThread(BluetoothSocket socket) {
		this.socket = socket;
		try {
			this.inputStream = socket.getInputStream();
			this.outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		byte[] pending = new byte[0];
		while (this.running) {
			try {
				int length = this.inputStream.read(buffer);
				if (length < 0)
					throw new IOException("end of stream");
				byte[] joined = new byte[pending.length + length];
				System.arraycopy(pending, 0, joined, 0, pending.length);
				System.arraycopy(buffer, 0, joined, pending.length, length);
				pending = joined;
				// skip anything before a frame start
				int start = 0;
				while (start < pending.length && pending[start] != (byte) 0xA0)
					start++;
				while (pending.length - start >= 3 && pending.length - start >= (pending[start + 1] & 0xFF) + 3) {
					byte[] frame = new byte[(pending[start + 1] & 0xFF) + 3];
					System.arraycopy(pending, start, frame, 0, frame.length);
					received(frame);
					start += frame.length;
					while (start < pending.length && pending[start] != (byte) 0xA0)
						start++;
				}
				byte[] rest = new byte[pending.length - start];
				System.arraycopy(pending, start, rest, 0, rest.length);
				pending = rest;
			} catch (IOException e) {
				this.running = false;
				this.disconnectNotifier.notifyDisconnect(this.socket.getRemoteDevice().getAddress().replace(":", ""), "BG5");
				this.dispatcher.executor.shutdown();
			}
		}
	}

	private void received(byte[] frame) {
		switch (frame.length > 5 ? frame[5] : 0) {
		case 0x2C:
		case 0x33:
		case 0x34:
		case 0x35:
		case 0x36:
		case 0x39:
		case 0x3A:
		case (byte) 0xEE:
			this.dispatcher.dispatch(frame);
			break;
		default:
			synchronized (this) {
				this.receivedData = frame;
				notifyAll();
			}
		}
	}

	public void write(byte[] data) {
		try {
			this.outputStream.write(data);
			this.outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		this.running = false;
		try {
			this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands meter events to the callback one at a time, off the reading thread, so a callback may
	 * itself send a command and wait for its reply.
	 */
	public static class MessageDispatcher {
		private BGMessageCallback callback;
		private final ExecutorService executor = Executors.newSingleThreadExecutor();

		public void setCallback(BGMessageCallback callback) {
			this.callback = callback;
		}

		void dispatch(final byte[] frame) {
			this.executor.execute(new Runnable() {
				@Override
				public void run() {
					switch (frame[5]) {
					case 0x2C:
						callback.msg2C(frame);
						break;
					case 0x33:
						callback.msg33(frame);
						break;
					case 0x34:
						callback.msg34(frame);
						break;
					case 0x35:
						callback.msg35(frame);
						break;
					case 0x36:
						callback.msg36(frame);
						break;
					case 0x39:
						callback.msg39(frame);
						break;
					case 0x3A:
						callback.msg3A(frame);
						break;
					default:
						callback.msgEE(frame);
					}
				}
			});
		}
	}

	public static class DisconnectNotifier {
		private Vector<MsgListener> listeners = new Vector<MsgListener>();

		public void register(MsgListener listener) {
			this.listeners.add(listener);
		}

		void notifyDisconnect(String mac, String deviceType) {
			for (MsgListener l : this.listeners)
				l.msgDisconnect(mac, deviceType);
		}
	}
}
