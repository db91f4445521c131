package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The monitor's side for the tests: records the frames the control writes through the BLE service
 * and builds the frames a monitor answers with, in the layout CommandChannel unpacks.
 */
class WatchSide implements LPCBTService, ConnectionCallback {
	final Context context = RuntimeEnvironment.getApplication();
	final BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
			.getAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
	final List<byte[]> written = new ArrayList<byte[]>();
	volatile Boolean identified;

	/** A0, length, 0, sequence, AA, body, checksum. */
	static byte[] frame(int seq, int... body) {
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

	/** The commands written (the byte after 0xAA), in order. */
	synchronized List<Integer> commands() {
		List<Integer> commands = new ArrayList<Integer>();
		for (byte[] p : written) {
			commands.add(p[5] & 0xFF);
		}
		return commands;
	}

	synchronized byte[] lastWritten(int command) {
		for (int i = written.size() - 1; i >= 0; i--) {
			if ((written.get(i)[5] & 0xFF) == command) {
				return written.get(i);
			}
		}
		return null;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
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
		return new DeviceInfo();
	}
}
