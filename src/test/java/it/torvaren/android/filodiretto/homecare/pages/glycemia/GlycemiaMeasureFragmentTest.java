/*
 * Runs the glucose meter flow on Robolectric. A Meter thread plays a bonded BG5 over the shadow
 * RFCOMM socket, reading the phone's frames and answering them. Host opens GlycemiaMeasureFragment
 * first, with GlycemiaDataFragment behind it. start() sets up the adapter, the bonded device, a
 * stored user and the strip code before the page resumes. chooseMeter then picks the device, and
 * waitFor idles the main looper until the status text appears. The first test pushes meter events
 * until the data page opens and checks the SDK's database row; the second expects the connection
 * to fail.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.MenuActionItem;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GlycemiaMeasureFragmentTest {
	private static final String STRIP_CODE = "0A141E28323C4650141E28323C46505A646E78828C96A0AAB4BE1E2F0102";

	/** The app's activity with the pages of this flow; the measure page opens first. */
	public static class Host extends MainActivity {
		@Override
		protected Vector<MenuActionItem> initActions() {
			Vector<MenuActionItem> pages = new Vector<MenuActionItem>();
			// Only these two pages exist in this activity, so the switch to GlycemiaDataFragment
			// can be detected in frame_container.
			pages.add(new MenuActionItem("GLYCEMIAMEASURE", false, true, "Misura glicemia", 0, GlycemiaMeasureFragment.class, null));
			pages.add(new MenuActionItem("GLYCEMIA", false, false, "Glicemia", 0, GlycemiaDataFragment.class, null));
			return pages;
		}
	}

	/** A BG5 on the other end of the RFCOMM socket, keyed like the SDK (all-zero key). */
	private static class Meter extends Thread {
		final InputStream fromPhone;
		final OutputStream toPhone;
		/**
		 * Chooses the answer to command -4: -3 when set, -2 otherwise. The first test expects the
		 * licence refused with it true; the second expects a failed connection with it false.
		 */
		final boolean accepts;
		volatile boolean on = true;
		/**
		 * Raised by two before each frame, so the first frame the meter sends carries 3, the next
		 * 5.
		 */
		int sequence = 1;

		Meter(BluetoothSocket socket, boolean accepts) {
			// The meter reads what the phone writes to the socket's output sink, and writes what
			// the phone will read into the input feeder.
			ShadowBluetoothSocket s = shadowOf(socket);
			this.fromPhone = s.getOutputStreamSink();
			this.toPhone = s.getInputStreamFeeder();
			this.accepts = accepts;
		}

		/**
		 * Reverses the byte order inside each 4-byte word of the first 16 bytes. For i = 0 it
		 * takes b[3]; for i = 5 it takes (5/4)*4 + 3 - 1 = b[6]. So bytes 0,1,2,3 become 3,2,1,0.
		 */
		static byte[] words(byte[] b) {
			byte[] r = new byte[16];
			for (int i = 0; i < 16; i++)
				r[i] = b[(i / 4) * 4 + 3 - i % 4];
			return r;
		}

		/** XXTEA inverse of XxteaDecryptor.decrypt (which runs the encrypting rounds). */
		static byte[] invert(byte[] data, byte[] key) {
			// Data and key are read as big-endian ints; the clone leaves the caller's array
			// untouched.
			java.nio.IntBuffer v = java.nio.ByteBuffer.wrap(data.clone()).asIntBuffer();
			java.nio.IntBuffer k = java.nio.ByteBuffer.wrap(key).asIntBuffer();
			// With n words, rounds is 6 + 52/n, which is 19 for a 16-byte block of 4 words. sum
			// starts at rounds times the delta and goes down by it after each round, undoing the
			// rounds in reverse.
			int n = v.limit(), rounds = 6 + 52 / n, sum = rounds * 0x9E3779B9, y = v.get(0), z;
			while (rounds-- > 0) {
				int e = sum >>> 2 & 3, p;
				// Words are restored from the last down to index 1. Each one subtracts the mix of
				// its left neighbour z and the already restored word to its right, y.
				for (p = n - 1; p > 0; p--) {
					z = v.get(p - 1);
					y = v.get(p) - ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k.get(p & 3 ^ e) ^ z));
					v.put(p, y);
				}
				z = v.get(n - 1);
				// Word 0 takes the last word as its left neighbour; p is 0 here, so the key word
				// picked is k[e].
				y = v.get(0) - ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k.get(p & 3 ^ e) ^ z));
				v.put(0, y);
				sum -= 0x9E3779B9;
			}
			byte[] out = new byte[data.length];
			// rewind puts the int view back at 0 so every word is copied out, in big-endian order.
			java.nio.ByteBuffer.wrap(out).asIntBuffer().put(v.rewind());
			return out;
		}

		/**
		 * Builds a frame of 0xA0, the payload length plus two, a zero byte, the sequence number,
		 * then the payload, with one trailing zero byte. A two-byte answer therefore becomes a
		 * 7-byte frame with length byte 4.
		 */
		void send(byte... payload) throws IOException {
			byte[] frame = new byte[payload.length + 5];
			frame[0] = (byte) 0xA0;
			frame[1] = (byte) (payload.length + 2);
			frame[3] = (byte) (sequence += 2);
			System.arraycopy(payload, 0, frame, 4, payload.length);
			toPhone.write(frame);
			toPhone.flush();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[256];
			while (on) {
				try {
					int length = fromPhone.read(buffer);
					// the phone's ACKs of meter events get no answer
					if (length < 6 || buffer[2] != 0)
						continue;
					// For -6, the 16 bytes from offset 6 are word-swapped, run back through invert
					// under the session key, swapped again and returned after the id.
					if (buffer[5] == -6) {
						byte[] random = words(java.util.Arrays.copyOfRange(buffer, 6, 22));
						byte[] id = new byte[16];
						// The id is sixteen bytes of 7, so the session key comes out the same on
						// every run.
						java.util.Arrays.fill(id, (byte) 7);
						byte[] sessionKey = XxteaDecryptor.decrypt(words(id), new byte[16]);
						// Reply layout: two header bytes, the id at 2 to 17 and the answer at 18
						// to 33; bytes up to 49 stay zero. Any other command is echoed back after
						// -94.
						byte[] reply = new byte[50];
						reply[0] = -94;
						reply[1] = -6;
						System.arraycopy(id, 0, reply, 2, 16);
						System.arraycopy(words(invert(random, sessionKey)), 0, reply, 18, 16);
						send(reply);
					} else if (buffer[5] == -4)
						send((byte) -94, (byte) (accepts ? -3 : -2));
					else
						send((byte) -94, buffer[5]);
				} catch (IOException e) {
					// a writer thread of the phone ended; the next one takes over the pipe
				}
			}
		}
	}

	private ActivityController<Host> controller;
	private Meter meter;

	@After
	public void tearDown() {
		// Ends the meter loop; the flag is only checked between reads.
		meter.on = false;
		controller.pause();
	}

	private Host start(boolean meterAccepts) throws Exception {
		// Grants BLUETOOTH_CONNECT, enables the adapter and bonds one device named "BG5 34", so
		// the device search finds exactly one entry.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice bg5 = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(bg5).setName("BG5 34");
		shadowOf(adapter).setBondedDevices(Collections.singleton(bg5));
		BluetoothSocket socket = bg5.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The socket is created before the activity so the Meter can hold its shadow streams.
		// mDevice is set by reflection so that the socket refers to bg5.
		ReflectionHelpers.setField(socket, "mDevice", bg5);
		meter = new Meter(socket, meterAccepts);
		meter.start();

		// a logged-in user, as the app restores it
		Userinfo info = new Userinfo();
		info.setUsername("paziente");
		User user = new User();
		user.setUserinfo(info);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("USER", HKApplication.getInstance().writeValueAsString(user)).commit();
		controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		// back from ScanFragment with the strip code
		host.set("GLYCEMIABARCODE", STRIP_CODE);
		host.set("GLYCEMIABARCODEJUSTREAD", "Y");
		// Pause and resume run after the two values are set, so the page's resume sees the strip
		// code and the just-read flag.
		controller.pause().resume();
		return host;
	}

	private void chooseMeter(Host host) {
		// The search fills the device list; clicking row 0 picks the only bonded device.
		host.findViewById(R.id.B_glycmeasure_search).performClick();
		ListView devices = (ListView) host.findViewById(R.id.LV_glycmeasure_devices);
		shadowOf(devices).performItemClick(0);
	}

	private static void waitFor(Host host, String message) throws InterruptedException {
		TextView view = (TextView) host.findViewById(R.id.TV_glycmeasure_message);
		// Tries up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
		// time. The assertion after the loop reports the last text on timeout.
		for (int i = 0; i < 500 && !message.equals(view.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(message, view.getText().toString());
	}

	@Test
	public void bg5ResultReachesTheDataPageWithTheLicenceRefused() throws Exception {
		Host host = start(true);
		assertEquals("ACCOPPIAMENTO DISPOSITIVO", ((TextView) host.findViewById(R.id.TV_glycmeasure_message)).getText().toString());

		chooseMeter(host);
		waitFor(host, "LICENZA NON VALIDA");

		// strip in, blood, result 123 mg/dL: measuring is not held back by the licence
		meter.send((byte) -94, (byte) 0x33, (byte) 0, (byte) 0);
		meter.send((byte) -94, (byte) 0x34, (byte) 0, (byte) 0);
		// The result event carries 123 in its fourth payload byte; the two events before it come
		// first, as the comment above orders.
		meter.send((byte) -94, (byte) 0x36, (byte) 0, (byte) 123, (byte) 0);
		GlycemiaDataFragment page = null;
		// Polls for about five seconds until frame_container holds GlycemiaDataFragment.
		for (int i = 0; i < 500 && page == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			if (host.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof GlycemiaDataFragment)
				page = (GlycemiaDataFragment) host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		}
		// The measure reaches the data page as a Glycemia stored under RESULTDATA in its config.
		Glycemia record = (Glycemia) page.config.get("RESULTDATA");
		assertEquals("123", record.getValue());
		assertEquals("BG5", record.getInstr());

		// The SDK's own database must hold the result too. DeviceID is the device address without
		// colons, and UserID is the logged-in username.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.getDatabasePath("androidBG.sdkDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select BGValue, DeviceType, DeviceID, UserID from TB_BGResult", null);
		assertTrue(c.moveToFirst());
		assertEquals(123, c.getInt(0));
		assertEquals("BG5", c.getString(1));
		assertEquals("001122334455", c.getString(2));
		assertEquals("paziente", c.getString(3));
		c.close();
		db.close();
	}

	@Test
	public void meterThatFailsIdentificationIsNotConnected() throws Exception {
		Host host = start(false);

		chooseMeter(host);

		waitFor(host, "CONNESSIONE NON RIUSCITA");
		// the app's socket (Robolectric hands every caller the same one) was closed
		assertFalse(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
	}
}
