package com.brivaza.android.sdk.hs.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

/**
 * Plays a scale on the host's RFCOMM socket: keeps what the app writes and answers as the scale
 * does. Frames go to the app one at a time, each taken by the app's reader before the next.
 */
public class FakeScale extends PipedOutputStream {
	public final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
	private final ExecutorService line = Executors.newSingleThreadExecutor();
	private final PipedOutputStream feeder;
	private final InputStream appIn;
	private final Function<byte[], byte[]> answer;
	private final BluetoothSocket socket;
	/** The app's reader, once it has written: a frame counts as taken when it reads again. */
	public volatile Thread reader;

	public FakeScale(BluetoothDevice device, Function<byte[], byte[]> answer) throws IOException {
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).setOutputStream(this);
		feeder = shadowOf(socket).getInputStreamFeeder();
		appIn = socket.getInputStream();
		this.answer = answer;
	}

	/** The next connect to the scale fails, as when it is off or out of reach. */
	public void failConnect() throws IOException {
		shadowOf(socket).setConnectException(new IOException("scale out of reach"));
		socket.close();
	}

	/** The manager is a singleton: a test starts with a new one, as a new process would. */
	public static void forgetManager() {
		try {
			java.lang.reflect.Field instance = HSCommManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A frame with its length byte and its last byte the sum of the bytes from index 2. */
	public static byte[] frame(int... bytes) {
		byte[] f = new byte[bytes.length + 1];
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			f[i] = (byte) bytes[i];
			if (i >= 2)
				sum += bytes[i];
		}
		f[1] = (byte) (f.length - 3);
		f[f.length - 1] = (byte) sum;
		return f;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		byte[] f = Arrays.copyOfRange(b, off, off + len);
		written.add(f);
		byte[] reply = answer.apply(f);
		Thread current = Thread.currentThread();
		boolean fromReader = current instanceof BluetoothSocketThread || current instanceof BluetoothReader;
		if (fromReader)
			reader = current;
		if (reply != null) {
			Future<?> sent = line.submit(() -> put(reply));
			if (!fromReader)
				await(sent);
		}
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void flush() {
	}

	/** Sends one frame as the scale and returns once the app has taken it. */
	public void send(byte[] frame) {
		await(line.submit(() -> put(frame)));
	}

	/** The scale goes away: the app's blocked read fails, as on a lost link. */
	@Override
	public void close() throws IOException {
		line.shutdown();
		Thread r = reader;
		if (r != null) {
			try {
				r.join(5000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	private void put(byte[] frame) {
		try {
			feeder.write(frame);
			feeder.flush();
			while (appIn.available() > 0)
				Thread.sleep(1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void await(Future<?> sent) {
		try {
			sent.get();
			Thread r = reader;
			while (r != null && r.isAlive() && r.getState() == Thread.State.RUNNABLE)
				Thread.sleep(1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
