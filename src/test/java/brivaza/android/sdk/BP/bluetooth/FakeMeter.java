package brivaza.android.sdk.BP.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays a BP5/BP7 meter on the host's RFCOMM socket, with the frames of BluetoothComm: the
 * identification handshake (A1 FA / FC), clock and status (21), battery (20), offline records
 * (40 / 41). Every frame it sends has been read and handled by the app's reader when send returns.
 */
public class FakeMeter extends PipedOutputStream {
	public final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
	public boolean accept = true;
	public int status = 0;
	public int battery = 80;
	public byte[] offline = new byte[0];
	private final PipedOutputStream feeder;
	private final InputStream appIn;
	private final BluetoothSocket socket;
	private byte[] sessionData = new byte[16];

	public FakeMeter(BluetoothDevice device) throws IOException {
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		ReflectionHelpers.setField(socket, "mDevice", device);
		shadowOf(socket).setOutputStream(this);
		feeder = shadowOf(socket).getInputStreamFeeder();
		appIn = socket.getInputStream();
	}

	/** A bonded device with this address and name. */
	public static BluetoothDevice bondedDevice(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	/** Every connect fails, as when the meter is off or out of reach. */
	public void failConnect() throws IOException {
		shadowOf(socket).setConnectException(new IOException("meter out of reach"));
		socket.close();
	}

	/** A meter frame: A0, length, err, sn, payload, then the low byte of the sum from byte 2. */
	public static byte[] frame(int err, int sn, int... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xA0;
		f[1] = (byte) (f.length - 3);
		f[2] = (byte) err;
		f[3] = (byte) sn;
		for (int i = 0; i < payload.length; i++)
			f[i + 4] = (byte) payload[i];
		for (int i = 2; i < f.length - 1; i++)
			f[f.length - 1] += f[i];
		return f;
	}

	/** The host's command frames (B0 ...) with their payload starting A1 cmd. */
	public boolean sawCommand(int cmd) {
		for (byte[] f : written)
			if (f[0] == (byte) 0xB0 && f.length > 5 && f[4] == (byte) 0xA1 && f[5] == (byte) cmd)
				return true;
		return false;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		byte[] f = Arrays.copyOfRange(b, off, off + len);
		written.add(f);
		if (f[0] != (byte) 0xB0 || f.length < 6 || f[4] != (byte) 0xA1)
			return;
		byte[] payload = Arrays.copyOfRange(f, 4, f.length - 1);
		switch (payload[1]) {
		case (byte) 0xFA:
			send(identify(Arrays.copyOfRange(payload, 2, 18), f[3]));
			break;
		case (byte) 0xFC:
			byte[] expected = BluetoothComm.transposeBlock(sessionData);
			boolean ok = accept && Arrays.equals(expected, Arrays.copyOfRange(payload, 2, 18));
			send(frame(0, f[3], 0xA1, ok ? 0xFD : 0xFE));
			break;
		case 0x20:
			send(frame(0, f[3], 0xA1, 0x20, battery));
			break;
		case 0x21:
			send(frame(0, f[3], 0xA1, 0x21, 0, 0, 0, 0, status, status));
			break;
		case 0x40:
			send(frame(0, f[3], 0xA1, 0x40, 1, offline.length / 8));
			break;
		case 0x41:
			int[] records = new int[offline.length + 4];
			records[0] = 0xA1;
			records[1] = 0x41;
			records[2] = 1;
			for (int i = 0; i < offline.length; i++)
				records[i + 4] = offline[i] & 0xff;
			send(frame(0, f[3], records));
			break;
		default:
			break;
		}
	}

	/**
	 * Answers the challenge with three blocks: the session key under the all-zero key, the
	 * challenge under the session key, and the data the host must send back (FC).
	 */
	private byte[] identify(byte[] challenge, int sn) {
		byte[] keyBlock = new byte[16];
		Arrays.fill(keyBlock, (byte) 7);
		Arrays.fill(sessionData, (byte) 3);
		byte[] sessionKey = CryptoUtil.xxteaTransform(BluetoothComm.transposeBlock(keyBlock), new byte[16]);
		byte[] randBlock = BluetoothComm.transposeBlock(undo(BluetoothComm.transposeBlock(challenge), sessionKey));
		byte[] dataBlock = BluetoothComm.transposeBlock(undo(sessionData, sessionKey));
		int[] reply = new int[50];
		reply[0] = 0xA1;
		reply[1] = 0xFB;
		for (int i = 0; i < 16; i++) {
			reply[i + 2] = keyBlock[i] & 0xff;
			reply[i + 18] = randBlock[i] & 0xff;
			reply[i + 34] = dataBlock[i] & 0xff;
		}
		return frame(0, sn, reply);
	}

	/** The inverse of CryptoUtil.xxteaTransform (XXTEA run backwards). */
	private static byte[] undo(byte[] data, byte[] k) {
		byte[] out = data.clone();
		IntBuffer v = ByteBuffer.wrap(out).asIntBuffer();
		IntBuffer key = ByteBuffer.wrap(k).asIntBuffer();
		int n = v.limit(), rounds = 6 + 52 / n, sum = rounds * 0x9e3779b9, y = v.get(0), z, e, p;
		do {
			e = (sum >>> 2) & 3;
			for (p = n - 1; p > 0; p--) {
				z = v.get(p - 1);
				y = v.get(p) - ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key.get((p & 3) ^ e) ^ z)));
				v.put(p, y);
			}
			z = v.get(n - 1);
			y = v.get(0) - ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key.get((p & 3) ^ e) ^ z)));
			v.put(0, y);
			sum -= 0x9e3779b9;
		} while (--rounds > 0);
		return out;
	}

	/** Sends one frame as the meter and returns once the app's reader has handled it. */
	public void send(byte[] frame) {
		try {
			feeder.write(frame);
			feeder.flush();
			long end = System.currentTimeMillis() + 5000;
			while ((appIn.available() > 0 || !readerWaiting()) && System.currentTimeMillis() < end)
				Thread.sleep(1);
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The meter goes away: the app's blocked read ends, as on a lost link. */
	public void unplug() throws IOException {
		feeder.close();
	}

	private static boolean readerWaiting() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getSimpleName();
			if (name.equals("BluetoothHolder") || name.equals("ReceiveThread")) {
				boolean inRead = false;
				for (StackTraceElement s : t.getStackTrace())
					inRead |= s.getClassName().equals("java.io.PipedInputStream");
				if (t.isAlive() && !(inRead && t.getState() == Thread.State.TIMED_WAITING))
					return false;
			}
		}
		return true;
	}
}
