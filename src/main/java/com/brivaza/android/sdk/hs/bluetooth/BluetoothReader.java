/*
 * Owns one Bluetooth socket's streams. run reads into a 256-byte buffer and feeds each chunk to a
 * PacketParser, which calls onPacket with complete frames; onPacket passes them to the registered
 * listeners. write sends raw bytes and flushes. When a read fails or hits end of stream, run
 * broadcasts a disconnect intent carrying the device MAC without colons and leaves its loop,
 * ending the thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BluetoothReader extends Thread implements Connection, PacketCallback {
	private BluetoothDevice mmDevice = null;
	private BluetoothSocket mmSocket = null;
	private InputStream mmInStream = null;
	private OutputStream mmOutputStream = null;
	private byte[] mmBuffer = null;
	private int mmCount;
	private ListenerHolder listeners = null;
	private PacketParser packetParser;
	private Context context;
	
	public BluetoothReader(Context context, BluetoothDevice device, BluetoothSocket socket) throws IOException {
		this.context = context;
		mmDevice = device;
		mmSocket = socket;
		mmInStream = mmSocket.getInputStream();
		mmOutputStream = mmSocket.getOutputStream();
		listeners = new ListenerHolder();
		mmBuffer = new byte[256];
		packetParser = new PacketParser();
		// The parser is built before run starts, so every chunk read has a destination.
		packetParser.setCallback((PacketCallback) this);
	}

	@Override
	public void close() {
		// If closing the input stream throws, the output stream and socket are not closed.
		try {
			mmInStream.close();
			mmOutputStream.close();
			mmSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addListener(DataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void write(byte[] bytes) {
		try {
			@SuppressWarnings("unused")
			String tips = "写入:" + ByteUtils.toHex(bytes, bytes.length);
			mmOutputStream.write(bytes);
			mmOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPacket(byte[] packet) {
		// Frames shorter than 6 bytes are dropped. Otherwise byte 5 is dispatched as the event and
		// byte 2 as the second argument, both read unsigned.
		if (packet == null || packet.length < 6) {
			return;
		}
		listeners.dispatch(packet[5] & 0xFF, packet[2] & 0xFF, (byte[]) packet);
	}

	@Override
	public void run() {  
		  
		while (true) { 
			try {  
				mmCount = mmInStream.read(mmBuffer);  
				// A negative count means end of stream. Throwing here sends it down the same
				// disconnect path as a read error.
				if (mmCount < 0)
					throw new IOException("end of stream");

		        if (mmCount > 0) {  
		        	@SuppressWarnings("unused")
					String tips = "读取:" + ByteUtils.toHex(mmBuffer, mmCount);
		        	// Only the first mmCount bytes are fed, because the buffer is reused across
		        	// reads and may hold stale bytes past that point.
		        	packetParser.feed(mmBuffer, mmCount);
		        	} 
			} catch (IOException e) {
				Intent broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_DISCONNECT);
				@SuppressWarnings("unused")
				String mac = "mac =  " + mmDevice.getAddress().replace(":", "");
				broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_MAC, mmDevice.getAddress().replace(":", ""));
				context.sendBroadcast(broadcastIntent);
				break;
			}
			  
		}  
	}
}
