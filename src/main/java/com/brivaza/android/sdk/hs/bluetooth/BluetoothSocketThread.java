/*
 * Reads a connected Bluetooth socket on its own thread and routes each chunk by header bytes to
 * cmdHandler or dataHandler, while write sends on the same socket from the caller's thread. The
 * constructor takes the socket's streams, so the socket must already be connected. A read that
 * fails or reaches end of stream stops the loop and reports the device to errorHandler.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.hs.handler.CmdHandler;
import com.brivaza.android.sdk.hs.handler.DataHandler;
import com.brivaza.android.sdk.hs.handler.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class BluetoothSocketThread extends Thread  {
	private boolean debug = false;
	private String threadName = "SocketRWThread";
	public BluetoothDevice device = null;
	public BluetoothSocket socket = null;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Checked only before each blocking read, so clearing it from outside takes effect after the
	 * next read returns.
	 */
	public boolean running = true;
	private int bytesRead = 0 ;
	/**
	 * One read delivers at most 256 bytes, so a longer packet arrives over several reads, and each
	 * read is routed on its own.
	 */
	private byte[] readBuffer  = new byte[256] ;
	public CmdHandler cmdHandler;
	public DataHandler dataHandler;
	public ErrorHandler errorHandler;

	public BluetoothSocketThread(BluetoothDevice device, BluetoothSocket socket) throws IOException {
		this.device = device;
		this.socket = socket;
		this.input = this.socket.getInputStream();
		output = this.socket.getOutputStream();
		cmdHandler = new CmdHandler();
		dataHandler = new DataHandler();
		errorHandler = new ErrorHandler();
	}

	private static String toHex(byte[] data, int length) {
		String result = "";
		for (int i = 0; i < length; ++i) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			result += hex.toUpperCase();
		}
		return result;
	}
	
	private static byte[] copyOf(byte[] data, int length) {
		byte[] result = new byte[length];
		for(int i=0; i<length; ++i) {
			result[i] = data[i];
		}
		return result;
	}
	
	public final void close() {
		try {
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			output.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A failed write reports the device to errorHandler but leaves the read loop running.
	 */
	public final void write(byte[] data) {
		try {
			output.write(data, 0, data.length);
			output.flush();
		} catch (IOException ex) {
			errorHandler.onError(device);
			ex.printStackTrace();
		}
	}

	@Override
	public final void run() {
		while(running) {
			try {
				if(debug) {
				}
				bytesRead = input.read(readBuffer);
				if(bytesRead < 0) {
					throw new IOException("end of stream");
				}
				// Zeroes the tail past bytesRead so the header checks below cannot match stale
				// bytes; after a 3-byte read, bytes 3 to 255 are 0 and no listed pair can match.
				Arrays.fill(readBuffer, bytesRead, readBuffer.length, (byte)0);
				
				if(debug) {
				new StringBuilder("read ").append(toHex(readBuffer,bytesRead));
				}
				//设置回调，是个好办法
				byte[] dataCBack = copyOf(readBuffer, bytesRead);
				// 0xA6 0xFF at offsets 2–3 or 0xA9 0xF0 at 4–5 go to cmdHandler; the listed 0xA6
				// pairs and 0xA9 0xE0 go to dataHandler; any other header is dropped. Each handler
				// gets a copy cut to bytesRead, so the next read can reuse the buffer.
				if((readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0xFF) || 
						(readBuffer[4] == (byte)0xA9 && readBuffer[5] == (byte)0xF0)) {
					cmdHandler.handle(dataCBack);
				} 
				else if((readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x33)||
						(readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x32)|| 
						(readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x26)||
						(readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x21)||
						(readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x28)||
						(readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x22)||
						(readBuffer[4] == (byte)0xA9 && readBuffer[5] == (byte)0xE0)) {
					dataHandler.handle(dataCBack);
				}
				if(debug) {
				}
			} catch(IOException ex) {
				running = false;
				if(debug) {
					new StringBuilder("thread finished.error:").append(ex.getMessage());
				}
				errorHandler.onError(device);
			}
		}
	}
}
