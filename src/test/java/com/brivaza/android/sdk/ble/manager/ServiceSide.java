package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A BLE device's side for the tests, standing where the BLE service does: records the frames a
 * control writes and builds the frames a device answers with, in the layout CommandChannel
 * unpacks (A0, length, 0, sequence, AA, body, checksum).
 */
public class ServiceSide implements LPCBTService, ConnectionCallback {
	public final Context context = RuntimeEnvironment.getApplication();
	public final BluetoothDevice device;
	public final DeviceInfo info = new DeviceInfo();
	public final List<byte[]> written = new ArrayList<byte[]>();
	public volatile Boolean identified;

	public ServiceSide(String address) {
		device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
	}

	public static byte[] frame(int seq, int... body) {
		byte[] raw = new byte[body.length + 6];
		raw[0] = (byte) 0xA0;
		raw[1] = (byte) (raw.length - 3);
		raw[3] = (byte) seq;
		raw[4] = (byte) 0xAA;
		for (int i = 0; i < body.length; i++) {
			raw[5 + i] = (byte) body[i];
		}
		int sum = 0;
		for (int i = 2; i < raw.length - 1; i++) {
			sum += raw[i];
		}
		raw[raw.length - 1] = (byte) sum;
		return raw;
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	/** The last frame written with that command (the byte after 0xAA), or null. */
	public synchronized byte[] lastWritten(int command) {
		for (int i = written.size() - 1; i >= 0; i--) {
			if ((written.get(i)[5] & 0xFF) == command) {
				return written.get(i);
			}
		}
		return null;
	}

	@Override
	public synchronized void sendData(BluetoothDevice device, byte[] data, LcbtCommand callback) {
		written.add(data);
	}

	@Override
	public void a() {
	}

	@Override
	public void a(boolean flag, BluetoothDevice device) {
		identified = flag;
	}

	@Override
	public void connect(BluetoothDevice device, boolean autoConnect) {
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void disconnect(BluetoothDevice device) {
	}

	@Override
	public void discoverService() {
	}

	@Override
	public void scanLpcbtDevice() {
	}

	@Override
	public void stopLpcbtDevice() {
	}

	@Override
	public DeviceInfo getiDPS() {
		return info;
	}
}
