/*
 * Static byte helpers for the packets: uppercase two-digit hex dumps, big-endian encoding and
 * decoding, and array concatenation.
 */
package com.brivaza.android.sdk.hs.bluetooth;

public final class ByteUtils {
	public static String toHex(byte[] data) {
		String ret = "";
		for (int i = 0; i < data.length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	public static String toHex(byte[] data, int length) {
		String ret = "";
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	/**
	 * Keeps only the low 16 bits, big-endian. For example, 500 (0x01F4) gives {0x01, 0xF4}.
	 */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[2];
		for (int i = 0; i < src.length; i++) {
			int offset = (src.length - 1 - i) * 8;
			src[i] = (byte) ((value >> offset) & 0xFF);
		}
		return src;
	}
	
	public static byte[] concat(byte[] bytesOne, byte[] bytesTwo) {
		// A null first array returns the second as is, so callers can start accumulating from
		// null.
		if (null == bytesOne) {
			return bytesTwo;
		}
		byte[] result = new byte[bytesOne.length + bytesTwo.length];
		for (int i = 0; i < bytesOne.length; i++) {
			result[i] = bytesOne[i];
		}
		for (int i = 0; i < bytesTwo.length; i++) {
			result[bytesOne.length + i] = bytesTwo[i];
		}
		return result;
	}
	
	@SuppressWarnings("static-access")
	public static float bytesToWeight(byte[] w) {
		// Reads w as an unsigned big-endian integer in tenths. For example, {0x02, 0x9A} is 666,
		// giving 66.6.
		int weight = 0;
		for (int i = 0; i < w.length; i++) {
			int bit = (w.length - i - 1) * 8;
			weight += ((int) w[i] & 0xFF) << bit;
		}
		return (float) (weight / 10.0);
	}
}
