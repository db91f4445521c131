package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.ble.manager.ServiceSide;

import java.util.Arrays;

/**
 * The oximeter's side for the tests: it stands where the BLE service does, records the frames
 * PO3Control writes and answers them. Its identification blocks are answered with the key as the
 * code has it.
 */
public class Oximeter extends ServiceSide {
	public PO3Control control;

	public Oximeter() {
		super("8C:DE:52:00:00:01");
		info.g("0123456789AB");
		control = new PO3Control(this, this, device);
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
}
