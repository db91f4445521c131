package com.brivaza.android.sdk.ble.manager;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;

/**
 * The cipher of the identification blocks: the SDK's XXTEA, as the classic-Bluetooth devices use
 * it.
 */
public class CipherUtil {
	public static byte[] encrypt(byte[] data, byte[] key) {
		return XxteaDecryptor.decrypt(data, key);
	}
}
