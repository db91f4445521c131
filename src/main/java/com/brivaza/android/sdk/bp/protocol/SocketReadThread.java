/*
 * Owns one Bluetooth socket. run reads into buffer while running, stores each read count in
 * readLength and passes buffer to dataObserver, and send writes and flushes whole frames.
 * ProtocolHandler polls readLength and buffer from another thread. buffer, socket, device,
 * dataObserver and running are public and none is set here, so they must be assigned before start.
 */
package com.brivaza.android.sdk.bp.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bp.observer_bp3.BP3DataObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SocketReadThread extends Thread {
	public BP3DataObserver dataObserver;
	public BluetoothSocket socket;
	public BluetoothDevice device;
	public boolean running;
	private InputStream inputStream;
	private OutputStream outputStream;
	public byte[] buffer;
	public int readLength;

	/**
	 * Fetches any stream not yet opened so it can be closed; each step's IOException is printed
	 * and the next step still runs.
	 */
	public final void close() {
		try {
			if (this.inputStream == null) {
				this.inputStream = this.socket.getInputStream();
			}
			this.inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (this.outputStream == null) {
				this.outputStream = this.socket.getOutputStream();
			}
			this.outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void send(byte[] buffer) {
		try {
			if (this.outputStream == null) {
				this.outputStream = this.socket.getOutputStream();
			}
			this.outputStream.write(buffer, 0, buffer.length);
			this.outputStream.flush();
			String dataHex = "";
			byte[] bytes = buffer;
			int length = buffer.length;
			for (int i = 0; i < length; ++i) {
				byte dataI = bytes[i];
				String dataHexI = Integer.toHexString(dataI & 255);
				if (dataHexI.length() == 1) {
					dataHexI = '0' + dataHexI;
				}
				dataHex = dataHex + dataHexI.toUpperCase();
			}
		} catch (IOException e) {
			this.dataObserver.onDisconnected(this.device);
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				if (this.inputStream == null) {
					this.inputStream = this.socket.getInputStream();
				}
				// Blocks until bytes arrive; each read overwrites readLength, and onData gets the
				// whole buffer rather than the count.
				this.readLength = this.inputStream.read(buffer);
				dataObserver.onData(buffer);
			} catch (IOException e) {
				// A read failure ends the loop, drops the device from BPProtocol.connectedDevices
				// in BP5 or BP7 mode, and reports onDisconnected.
				this.running = false;
				if (BPProtocol.mode == "BP5") {
					BPProtocol.connectedDevices.remove(this.device);
				}
				if(BPProtocol.mode == "BP7"){
					BPProtocol.connectedDevices.remove(this.device);
				}
				String msg = "thread finished." + "error:" + e.getMessage();
				dataObserver.onDisconnected(this.device);
			}
		}
	}
}
