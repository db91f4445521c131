/*
 * Runs XXTEA-style mixing rounds with a 16-byte key over a copy of the data, read as big-endian
 * 32-bit words. The input array is left unchanged, and the mixed copy is returned.
 */
package com.brivaza.android.sdk.bg.comm;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaDecryptor
{
  public static byte[] decrypt(byte[] data, byte[] key)
  {
    ByteBuffer dataBuffer = ByteBuffer.wrap(data);
    ByteBuffer keyBuffer = ByteBuffer.wrap(key);
    byte[] copy = new byte[dataBuffer.limit() - dataBuffer.position()];
    dataBuffer.get(copy);
    ByteBuffer resultBuffer = ByteBuffer.wrap(copy);
    IntBuffer values = resultBuffer.asIntBuffer();
    IntBuffer keyWords = keyBuffer.asIntBuffer();
    if (keyWords.limit() != 4)
      throw new IllegalArgumentException("XXTEA needs a 128-bits key");
    // Data of fewer than two words, meaning under 8 bytes, is returned unchanged, and bytes past
    // the last full word are never mixed.
    if (values.limit() >= 2) {
      int n = values.limit();
      // The round count is 6 + 52/n, so 2 words give 32 rounds and 4 words give 19; the do-while
      // runs exactly that many times.
      int rounds = 52 / values.limit() + 6;
      int sum = 0;
      int z = values.get(n - 1);
      do {
    	rounds=rounds-1;
        sum = sum + -1640531527;
        int e = sum >>> 2 & 0x3;
        int p = 0;
        int word;
        while (p < n - 1) {
          int next = values.get(p + 1);
          word = values.get(p);
          z = ((z ^ keyWords.get(p & 0x3 ^ e)) + (next ^ sum) ^ (z >>> 5 ^ next << 2) + (next >>> 3 ^ z << 4)) + word;
          values.put(p, z);
          p++;
        }
        word = values.get(0);
        int last = values.get(n - 1);
        z = ((z ^ keyWords.get(e ^ p & 0x3)) + (word ^ sum) ^ (z >>> 5 ^ word << 2) + (word >>> 3 ^ z << 4)) + last;
        values.put(p, z);
      }while (rounds > 0);
    }
    byte[] result = resultBuffer.array();
    return result;
  }
}
