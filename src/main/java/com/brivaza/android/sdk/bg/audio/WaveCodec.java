package com.brivaza.android.sdk.bg.audio;

/**
 * Turns a frame into the tones WavePlayer plays on the jack: each byte is sent as a start bit 0,
 * its 8 bits low bit first and a stop bit 1, and each bit is one tone, 8 kHz for 0 and 16 kHz
 * for 1.
 */
final class WaveCodec {
	static int[] toBits(byte[] frame) {
		int[] bits = new int[frame.length * 10];
		for (int i = 0; i < frame.length; i++) {
			bits[i * 10] = 0;
			for (int b = 0; b < 8; b++)
				bits[i * 10 + 1 + b] = (frame[i] >> b) & 1;
			bits[i * 10 + 9] = 1;
		}
		return bits;
	}

	static int[] toSamples(int[] bits) {
		int[] tones = new int[bits.length];
		for (int i = 0; i < bits.length; i++)
			tones[i] = bits[i] == 1 ? 16000 : 8000;
		return tones;
	}
}
