// Stand-in for the audio-jack tone player: plays each value as a 1.16 ms sine tone of that many Hz.
package com.houxiyang.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class WavePlayer {
	static final int RATE = 44100;
	// samples per tone: 10 tones (one byte on the line) last 11.6 ms
	static final int SYMBOL = 51;
	private AudioTrack track;

	public void init() {
		int size = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 65536);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		this.track.play();
	}

	/**
	 * Queues the tones; 16-bit little-endian PCM with the phase carried from tone to tone.
	 */
	public void play(int[] tones) {
		byte[] pcm = new byte[tones.length * SYMBOL * 2];
		double phase = 0;
		for (int i = 0; i < tones.length; i++) {
			for (int n = 0; n < SYMBOL; n++) {
				phase += 2 * Math.PI * tones[i] / RATE;
				short sample = (short) (Math.sin(phase) * 20000);
				pcm[(i * SYMBOL + n) * 2] = (byte) sample;
				pcm[(i * SYMBOL + n) * 2 + 1] = (byte) (sample >> 8);
			}
		}
		this.track.write(pcm, 0, pcm.length);
	}

	public void playFrame(int[] tones) {
		play(tones);
	}

	public void stop() {
		this.track.stop();
		this.track.release();
	}
}
