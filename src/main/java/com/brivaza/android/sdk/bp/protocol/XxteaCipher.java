/*
 * Applies the XXTEA block transform to a copy of data, reading data and key as big-endian 32-bit
 * words through ByteBuffer int views.
 */
package com.brivaza.android.sdk.bp.protocol;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher {
	private static final int DELTA = 0x9e3779b9;
	
	/**
	 * Runs the XXTEA block transform over data with a 128-bit key.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		final ByteBuffer inBuffer = ByteBuffer.wrap(data);
		final ByteBuffer keyBuffer = ByteBuffer.wrap(key);
		final byte[] inBytes = new byte[inBuffer.limit() - inBuffer.position()];
		inBuffer.get(inBytes);
		final ByteBuffer in = ByteBuffer.wrap(inBytes);
		IntBuffer v = in.asIntBuffer();
		final IntBuffer k = keyBuffer.asIntBuffer();
		// The key view counts whole words, so keys of 16 to 19 bytes pass and any other length
		// throws.
		if (k.limit() != 4) {
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		}
		final int n = v.limit();
		// Under 8 bytes the copy comes back unchanged; bytes past the last multiple of 4 are never
		// touched.
		if (n < 2) {
			return in.array();
		}
		// For example, 4 words give 6 + 52 / 4 = 19 rounds.
		int rounds = 6 + 52 / n;
		int sum = 0;
		int z = v.get(n - 1), y, e;
	
		do {
			// sum starts at 0 and rises by DELTA each round, the order XXTEA uses when
			// enciphering.
			sum += DELTA;
			e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v.get(p + 1);
				z = v.get(p) + ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
						^ ((sum ^ y) + (k.get((p & 3) ^ e) ^ z)));
				v.put(p, z);
			}
			y = v.get(0);
			z = v.get(n - 1) + ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
					^ ((sum ^ y) + (k.get((p & 3) ^ e) ^ z)));
			v.put(p, z);
		} while (--rounds > 0);
		return in.array();
	}
}
