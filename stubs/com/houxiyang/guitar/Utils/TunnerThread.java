// Stand-in for the audio-jack receiver: records the line, reads 1.16 ms tones (above 12 kHz a 1,
// below a 0) as bytes of a start bit 0, 8 bits low first and a stop bit 1, and hands on each burst
// of bytes ended by a byte-time of silence as one frame.
package com.houxiyang.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.brivaza.android.sdk.bg.callback.MsgByteListener;
import com.brivaza.android.sdk.bg.serial.SerialMessageListener;

import java.util.Vector;

public class TunnerThread extends Thread {
	private static final int THRESHOLD = 1000;
	private static final int SYMBOL = WavePlayer.SYMBOL;
	// zero crossings of a 12 kHz tone in one symbol
	private static final int CROSSINGS = 2 * 12000 * SYMBOL / WavePlayer.RATE;
	public final SerialLink serialLink = new SerialLink();
	public final Receiver receiver = new Receiver();
	private final AudioRecord record;
	private volatile boolean running = true;

	/**
	 * mode 0 serves the old protocol, 1 the new; both frame the same way. Recording starts at
	 * once.
	 */
	public TunnerThread(int mode) {
		int size = Math.max(AudioRecord.getMinBufferSize(WavePlayer.RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
		this.record = new AudioRecord(MediaRecorder.AudioSource.MIC, WavePlayer.RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		start();
	}

	public void close() {
		this.running = false;
	}

	@Override
	public void run() {
		this.record.startRecording();
		short[] chunk = new short[2048];
		short[] pending = new short[0];
		byte[] frame = new byte[0];
		int silence = 0;
		while (this.running) {
			int length = this.record.read(chunk, 0, chunk.length);
			if (length <= 0)
				continue;
			short[] joined = new short[pending.length + length];
			System.arraycopy(pending, 0, joined, 0, pending.length);
			System.arraycopy(chunk, 0, joined, pending.length, length);
			pending = joined;
			int at = 0;
			while (true) {
				int start = at;
				while (start < pending.length && Math.abs(pending[start]) < THRESHOLD)
					start++;
				silence += start - at;
				at = start;
				if (silence >= 10 * SYMBOL && frame.length > 0) {
					this.serialLink.deliver(frame, this.receiver);
					frame = new byte[0];
				}
				if (pending.length - start < 10 * SYMBOL)
					break;
				// a start bit is here: read the ten tones of one byte
				int value = 0;
				int[] bits = new int[10];
				for (int b = 0; b < 10; b++) {
					int crossings = 0;
					for (int n = start + b * SYMBOL + 1; n < start + (b + 1) * SYMBOL; n++)
						if ((pending[n - 1] < 0) != (pending[n] < 0))
							crossings++;
					bits[b] = crossings > CROSSINGS ? 1 : 0;
					if (b >= 1 && b <= 8)
						value |= bits[b] << (b - 1);
				}
				if (bits[0] == 0 && bits[9] == 1) {
					byte[] longer = new byte[frame.length + 1];
					System.arraycopy(frame, 0, longer, 0, frame.length);
					longer[frame.length] = (byte) value;
					frame = longer;
				} else {
					frame = new byte[0];
					this.serialLink.error();
				}
				at = start + 10 * SYMBOL;
				silence = 0;
			}
			short[] rest = new short[pending.length - at];
			System.arraycopy(pending, at, rest, 0, rest.length);
			pending = rest;
		}
		this.record.stop();
		this.record.release();
	}

	public static class SerialLink {
		private SerialMessageListener dataListener;
		private SerialMessageListener errorListener;

		public void setDataListener(SerialMessageListener listener) {
			this.dataListener = listener;
		}

		public void setErrorListener(SerialMessageListener listener) {
			this.errorListener = listener;
		}

		void deliver(byte[] frame, Receiver receiver) {
			for (MsgByteListener l : receiver.listeners)
				l.msgByte(frame);
			if (this.dataListener != null)
				this.dataListener.msgByte(frame);
		}

		void error() {
			if (this.errorListener != null)
				this.errorListener.msgErr();
		}
	}

	public static class Receiver {
		private final Vector<MsgByteListener> listeners = new Vector<MsgByteListener>();

		public void addListener(MsgByteListener listener) {
			this.listeners.add(listener);
		}

		public void removeListener(MsgByteListener listener) {
			this.listeners.remove(listener);
		}
	}
}
