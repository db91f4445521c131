package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The oximeter's side for the tests: it stands where the BLE service does, records the frames
 * PO3Control writes and answers in the layout CommandChannel unpacks (A0, length, 0, sequence,
 * AA, body, checksum). Its identification blocks are answered with the key as the code has it.
 */
public class Oximeter implements LPCBTService, ConnectionCallback {
	public final Context context = RuntimeEnvironment.getApplication();
	public final BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
			.getAdapter().getRemoteDevice("8C:DE:52:00:00:01");
	final DeviceInfo info = new DeviceInfo();
	public final List<byte[]> written = new ArrayList<byte[]>();
	volatile Boolean identified;
	public PO3Control control;

	public Oximeter() {
		info.g("0123456789AB");
		control = new PO3Control(this, this, device);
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

	public void send(int seq, int... body) {
		control.getLcbtCommand().b(frame(seq, body));
	}

	/**
	 * Sends a 48-byte challenge in four frames and returns the answer the oximeter expects back
	 * with 0xFC.
	 */
	byte[] challenge() {
		int[] blocks = new int[48];
		for (int i = 0; i < 48; i++)
			blocks[i] = i * 5 + 1;
		send(0x33, concat(new int[] { 0xFB }, Arrays.copyOfRange(blocks, 0, 12)));
		send(0x32, Arrays.copyOfRange(blocks, 12, 24));
		send(0x31, Arrays.copyOfRange(blocks, 24, 36));
		byte[] r0 = new byte[16], r2 = new byte[16];
		for (int i = 0; i < 16; i++) {
			r0[i] = (byte) blocks[i];
			r2[i] = (byte) blocks[32 + i];
		}
		byte[] k = XxteaDecryptor.decrypt(words(r0), new byte[16]);
		byte[] expected = words(XxteaDecryptor.decrypt(words(r2), k));
		send(0x30, Arrays.copyOfRange(blocks, 36, 48));
		return expected;
	}

	private static byte[] words(byte[] b) {
		byte[] r = new byte[16];
		for (int i = 0; i < 16; i++)
			r[i] = b[(i / 4) * 4 + 3 - i % 4];
		return r;
	}

	private static int[] concat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public synchronized byte[] last(int command) {
		for (int i = written.size() - 1; i >= 0; i--) {
			if ((written.get(i)[5] & 0xFF) == command)
				return written.get(i);
		}
		return null;
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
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
