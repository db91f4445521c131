/*
 * Computes a 16-bit checksum over an array of byte values. The register starts at 0xFFFF, and each
 * value is XORed into its low byte, followed by eight right shifts that XOR 0x1021 whenever the
 * bit shifted out was 1. An empty array returns 65535.
 */
package com.brivaza.android.sdk.bg.comm;

public final class Crc16Calculator
{
  int[] crcBytes = new int[2];
  private int[] data;
  int index;
  int bitIndex;
  int crc;

  public Crc16Calculator(int[] data)
  {
    this.data = data;
  }

  public final int compute() {
    this.crc = 65535;
    this.crcBytes[0] = (this.crc & 0xFF);
    this.crcBytes[1] = (this.crc & 0xFF);
    // The loop counters and the register live in fields, so one instance must not run compute on
    // two threads at once.
    for(this.index = 0;this.index < this.data.length;this.index++) {
      int ir[] = this.crcBytes;
      ir[0]=(ir[0]^this.data[this.index]);
      this.crc = (this.crcBytes[0] + (this.crcBytes[1] << 8));
      for(this.bitIndex = 0;this.bitIndex < 8;this.bitIndex++) {
        if ((this.crc & 0x1) == 1)
          this.crc = (0x1021 ^ this.crc >> 1);
        else
          this.crc >>= 1;
      }
      this.crcBytes[0] = (this.crc & 0xFF);
      this.crcBytes[1] = ((this.crc & 0xFF00) >> 8);
    }

    return this.crc;
  }
}
