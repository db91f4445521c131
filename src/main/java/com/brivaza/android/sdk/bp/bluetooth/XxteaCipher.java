/*
 * Applies XXTEA rounds to a copy of the input under a 128-bit key and returns that copy, leaving
 * the caller's array unchanged. Inputs shorter than two 32-bit words come back unmodified. Any
 * trailing bytes past the last full word are copied through untouched.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher {
	// Runs the XXTEA rounds in place over the big-endian 32-bit words of the input
	public static byte[] decrypt(byte[] inputRaw, byte[] keyRaw) {
		ByteBuffer isettb = ByteBuffer.wrap(inputRaw);
		ByteBuffer ikeytb = ByteBuffer.wrap(keyRaw);
		byte[] inp = new byte[isettb.limit()-isettb.position()];
		isettb.get(inp);
		ByteBuffer tb = ByteBuffer.wrap(inp);
		IntBuffer settb = tb.asIntBuffer();
		IntBuffer keytb= ikeytb.asIntBuffer();
		int y, z;
		int n, e, sum, p;
		int rounds;

		if (keytb.limit() != 4) {
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		}
		if (settb.limit() < 2) {
			return tb.array();
		}
		n = settb.limit();
		// Fewer words mean more rounds: 2 words give 6 + 26 = 32 rounds, and 14 words give 6 + 3 =
		// 9.
		rounds = 6 + 52 / n;
		sum = 0;
		z = settb.get(n - 1);
		do {
			sum += 0x9e3779b9;
			e = (sum >>> 2) & 3;
			for (p = 0; p < n - 1; p++) {
				y = settb.get(p + 1);
				int tmp =settb.get(p);
				settb.put(p, z = tmp + (
						((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (keytb.get(p & 3 ^ e) ^ z))));
			}
			y = settb.get(0);
			int tmp =settb.get(p);
			tmp = z = tmp + (
					((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (keytb.get(p & 3 ^ e) ^ z)));
			settb.put(p, tmp);
		} while (--rounds > 0);
		
		return tb.array();
	}
}
