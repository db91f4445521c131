/*
 * Tests PO3Control through the Oximeter, which records the frames the control writes and feeds
 * frames back to it. The test class itself is the control's observer and logs each callback as a
 * string. The tests cover the identification challenge, and a licence refusal that blocks requests
 * but not readings sent by the device. They also cover a history sync stored in TB_PO, and the
 * rejection of a refused answer, a damaged frame and an empty history. The default time zone is
 * changed so the stored zone offset can be checked.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import static com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brivaza.android.sdk.po.storage.PoDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PO3ControlTest implements BrivazaPO3Observer {
	/**
	 * The test reads this list while callbacks add to it; a copy-on-write list allows both without
	 * a ConcurrentModificationException.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * The default zone from before the test, put back afterwards because the tests change it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Override
	public void msgUserStatus(int status) {
		events.add("status " + status);
	}

	@Override
	public void msgBattery(int battery) {
		events.add("battery " + battery);
	}

	@Override
	public void msgRealtimeData(String realtimeData) {
		events.add("realtime " + realtimeData);
	}

	@Override
	public void msgResultData(String resultData) {
		events.add("result " + resultData);
	}

	@Override
	public void msgHistroyData(String historyData) {
		events.add("history " + historyData);
	}

	private Cursor rows(Oximeter po3) {
		// Rows of this device, keyed by its address without colons.
		return new PoDatabase(po3.context).queryRows("TB_PO", null, "MechineDeviceID = '8CDE52000001'");
	}

	/**
	 * Identified by the device, refused by the licence: requests are dropped, but a reading the
	 * oximeter sends still reaches the observer and is stored for the user.
	 */
	@Test
	public void identifiedThenLicenceRefusedAndLiveReadingStored() throws Exception {
		Oximeter po3 = new Oximeter();
		po3.control.addObserver(this);
		// Asia/Kolkata is UTC+5:30, so stored rows are expected to carry 5.5 as their time zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

		po3.control.identification();
		assertEquals(0xFA, po3.written.get(0)[5] & 0xFF);
		byte[] expected = po3.challenge();
		byte[] answer = po3.lastWritten(0xFC);
		// The 16 bytes after the FC frame's first six must equal what the Oximeter computed from
		// the challenge.
		assertArrayEquals(expected, Arrays.copyOfRange(answer, 6, 22));
		po3.send(0x01, 0xFD);
		assertEquals(Boolean.TRUE, po3.identified);

		po3.control.connect(po3.context, "patient", "patient", "");
		await(() -> !events.isEmpty());
		assertEquals("status 6", events.get(0));
		int before = po3.written.size();
		// After the refusal, neither request writes a frame.
		po3.control.getBattery();
		po3.control.startRealTime();
		assertEquals(before, po3.written.size());

		po3.send(0x02, 0xBF, 97, 72, 9);
		po3.send(0x03, 0xBF, 98, 71, 8);
		po3.send(0x04, 0xBE);
		// BE closes the reading: the result reports the last BF values, 98 and 71, while the first
		// BF frame was reported as realtime.
		JSONObject result = new JSONObject(events.get(events.size() - 1).substring("result ".length()));
		assertEquals("98", result.getString("bloodoxygen"));
		assertEquals("71", result.getString("pulserate"));
		assertTrue(events.contains("realtime {\"bloodoxygen\":\"97\",\"pulserate\":\"72\",\"pulsestrength\":\"9\"}"));

		Cursor c = rows(po3);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(98, c.getInt(c.getColumnIndex("Result")));
		assertEquals(71, c.getInt(c.getColumnIndex("PR")));
		// Stored under the user id given to connect.
		assertEquals("patient", c.getString(c.getColumnIndex("iHealthID")));
		assertEquals(5.5f, c.getFloat(c.getColumnIndex("TimeZone")), 0f);
		c.close();
	}

	/**
	 * The oximeter's stored readings: count, each chunk with its next-request, end; each record is
	 * stored (in the phone's time zone) and reported with the device's address and serial, and a
	 * second sync hands on only its own.
	 */
	@Test
	public void historyIsStoredAndReported() throws Exception {
		Oximeter po3 = new Oximeter();
		po3.control.addObserver(this);
		// No connect in this test, so the control's context is set directly for storage.
		po3.control.context = po3.context;
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

		po3.send(0x05, 0xAB, 2);
		// A count of 2 makes the app request the first record with AC.
		await(() -> po3.lastWritten(0xAC) != null);
		po3.send(0x06, 0xAC, 24, 3, 15, 9, 30, 0, 96, 66);
		// Each record frame is followed by the app's request for the next one, AD.
		assertTrue(po3.lastWritten(0xAD) != null);
		po3.send(0x07, 0xAD, 24, 3, 15, 9, 40, 0, 95, 67);
		po3.send(0x08, 0xAE);
		// Each record yields its own history message, two in this sync.
		await(() -> events.size() == 2);
		assertEquals(2, events.size());

		JSONObject history = new JSONObject(events.get(0).substring("history ".length()));
		assertEquals("8CDE52000001", history.getString("mac"));
		assertEquals("0123456789AB", history.getString("serial"));
		JSONObject record = history.getJSONArray("historyData").getJSONObject(0);
		assertEquals("2024-03-15 09:30:00", record.getString("measureTime"));
		// The last two record bytes are reported as blood oxygen and stored as pulse rate: 96 and
		// 66 for the first record.
		assertEquals("96", record.getString("bloodoxygen"));
		assertTrue(events.get(1), events.get(1).contains("\"measureTime\":\"2024-03-15 09:40:00\""));
		Cursor c = rows(po3);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(66, c.getInt(c.getColumnIndex("PR")));
		assertEquals(5.5f, c.getFloat(c.getColumnIndex("TimeZone")), 0f);
		c.close();

		// a second sync reports and stores only its own record
		po3.send(0x09, 0xAB, 1);
		po3.send(0x0A, 0xAC, 24, 3, 16, 8, 0, 0, 97, 70);
		po3.send(0x0B, 0xAE);
		await(() -> events.size() >= 3);
		assertTrue(events.get(2), events.get(2).contains("\"measureTime\":\"2024-03-16 08:00:00\""));
		c = rows(po3);
		assertEquals(3, c.getCount());
		c.close();
	}

	/**
	 * A refused answer leaves the device unidentified; a damaged frame is dropped unacknowledged;
	 * an empty history is reported as null.
	 */
	@Test
	public void refusalsAndDamagedFrames() throws Exception {
		Oximeter po3 = new Oximeter();
		po3.control.addObserver(this);

		po3.control.identification();
		po3.challenge();
		po3.send(0x01, 0xFE);
		// An FE answer in place of FD leaves identified unset.
		assertNull(po3.identified);

		byte[] damaged = Oximeter.frame(0x02, 0xBF, 97, 72, 9);
		// Changing the final byte makes the control drop the frame: nothing is written and nothing
		// is reported.
		damaged[damaged.length - 1]++;
		int before = po3.written.size();
		po3.control.getLcbtCommand().b(damaged);
		assertEquals(before, po3.written.size());
		assertTrue(events.isEmpty());

		// A count of 0 is reported as a null history.
		po3.send(0x03, 0xAB, 0);
		await(() -> !events.isEmpty());
		assertEquals("history null", events.get(0));
	}
}
