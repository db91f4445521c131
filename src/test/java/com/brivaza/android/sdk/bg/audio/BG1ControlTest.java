/*
 * Feeds BG1Control its frames in two ways: as sine tones through Robolectric's AudioRecord source,
 * so that they pass the whole audio link, and directly through msgByte. Results reach the observer
 * as events and appear as rows in TB_BGResult, which is read straight from the SDK's database
 * file. Events are kept in a Vector because the observer can be called off the test thread while
 * waitFor polls the list.
 */
package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BG1ControlTest {
	private final Vector<String> events = new Vector<String>();
	// the meter speaks once the link listens
	private volatile boolean meterOn;

	private final Interface_Observer_BG observer = new Interface_Observer_BG() {
		public void msgUserStatus(int status) { events.add("status " + status); }
		public void msgDeviceReady() { events.add("ready"); }
		public void msgError(int error) { events.add("error " + error); }
		public void msgStripIn() { events.add("strip in"); }
		public void msgGetBlood() { events.add("blood"); }
		public void msgResult(int result) { events.add("result " + result); }
		public void msgStripOut() { events.add("strip out"); }
		public void msgPowerOff() { events.add("power off"); }
	};

	/** The meter's side of the jack: each frame as tones of 51 samples at 44.1 kHz, then silence. */
	private static short[] meterSays(byte[]... frames) {
		short[] pcm = new short[0];
		for (byte[] frame : frames) {
			// WaveCodec turns the frame into bits and then into one tone frequency per symbol, and
			// each tone fills 51 samples.
			int[] tones = WaveCodec.toSamples(WaveCodec.toBits(frame));
			// Makes room for this frame's tones plus 2000 zero samples of silence, after
			// everything built so far.
			short[] more = java.util.Arrays.copyOf(pcm, pcm.length + tones.length * 51 + 2000);
			double phase = 0;
			for (int i = 0; i < tones.length * 51; i++) {
				// The phase is accumulated rather than restarted for each tone, so the waveform
				// has no jumps where the frequency changes.
				phase += 2 * Math.PI * tones[i / 51] / 44100;
				// An amplitude of 20000 stays below the 16-bit limit of 32767.
				more[pcm.length + i] = (short) (Math.sin(phase) * 20000);
			}
			pcm = more;
		}
		return pcm;
	}

	private void waitFor(String event) throws InterruptedException {
		// Polls for up to 500 passes of 10 ms, idling the main looper each time so that callbacks
		// posted there run.
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events + " lacks " + event, events.contains(event));
	}

	private static Cursor rows(Context context) {
		// The database is opened read-only by its file path, not through the SDK's helper.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("androidBG.sdkDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		return db.rawQuery("select BGValue, DeviceType, UserID from TB_BGResult", null);
	}

	@Test
	public void refusedLicenceAndResultFromTheJackIsStored() throws Exception {
		// strip in, then the result 123 mg/dL
		final short[] result = meterSays(new byte[] { -96, 7, 0, 0, -94, 51, 0, 0, 0, 0 }, new byte[] { -96, 7, 0, 0, -94, 54, 0, 123, 0, 0 });
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int at = 0;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = meterOn && at < result.length ? result[at++] : 0;
				return size;
			}
		});
		Context context = RuntimeEnvironment.getApplication();
		BG1Control control = new BG1Control();
		control.bg1Subject.attach(observer);

		control.connect(context, "user@example.org", "client", "secret");
		// The first event is the status after connect, which is why the strip-in frame becomes
		// event 1.
		waitFor("status 5");

		control.start_new();
		meterOn = true;
		waitFor("result 123");
		assertEquals("strip in", events.get(1));
		// cancel ends the audio link before the database is read.
		control.cancel();

		Cursor c = rows(context);
		assertTrue(c.moveToFirst());
		assertEquals(123, c.getInt(0));
		assertEquals("BG1", c.getString(1));
		assertEquals("user@example.org", c.getString(2));
		c.close();
	}

	@Test
	public void outOfRangeResultIsStoredAndReportedAsError() {
		Context context = RuntimeEnvironment.getApplication();
		BG1Control control = new BG1Control();
		control.bg1Subject.attach(observer);
		control.connect(context, "user@example.org", "client", "secret");

		// strip out, then 700 mg/dL: above 600
		control.msgByte(new byte[] { -96, 7, 0, 0, -94, 82, 0, 0, 0, 0 });
		// The bytes 2 and -68 (0xBC, which is 188) read as 2 × 256 + 188 = 700.
		control.msgByte(new byte[] { -96, 7, 0, 0, -94, 54, 2, -68, 0, 0 });
		// the same event again is reported once only
		control.msgByte(new byte[] { -96, 7, 0, 0, -94, 54, 2, -68, 0, 0 });

		// The out-of-range value is reported as error 1 instead of as a result event.
		assertEquals("[strip out, error 1]", events.toString());
		Cursor c = rows(context);
		// The duplicate frame is stored only once as well.
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals(700, c.getInt(0));
		c.close();
	}
}
