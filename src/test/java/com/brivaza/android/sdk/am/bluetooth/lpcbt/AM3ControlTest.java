/*
 * Exercises AM3Control against WatchSide, which records the frames the control writes and builds
 * monitor frames that the tests push into the control's command channel through b. Once connect
 * reports the licence refusal through the observer, the gated commands write nothing. The
 * identification exchange answers a challenge sent in four frames, and a sleep transfer that the
 * monitor opens is still acked, reported as JSON and stored. reports is a copy-on-write list
 * because observer calls can come from other threads while the test polls it with WatchSide.await.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brivaza.android.sdk.am.sync.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AM3ControlTest {
	private final WatchSide watch = new WatchSide();
	/**
	 * The same WatchSide is passed as both of the first two constructor arguments, followed by its
	 * device.
	 */
	private final AM3Control control = new AM3Control(watch, watch, watch.device);
	private final List<String> reports = new CopyOnWriteArrayList<String>();

	private void observe() {
		control.addObserver((BrivazaAM3Observer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BrivazaAM3Observer.class}, (proxy, method, args) -> {
					// Each report is the method name plus the first argument only, with int arrays
					// shown by content.
					reports.add(method.getName() + ":" + (args[0] instanceof int[] ? Arrays.toString((int[]) args[0]) : args[0]));
					return null;
				}));
	}

	@Test
	public void licenceRefusedLeavesEveryGatedCommandUnsent() throws Exception {
		observe();
		control.connect(watch.context, "am3-key", "AM3", "token");
		WatchSide.await(() -> !reports.isEmpty());
		assertEquals(Arrays.asList("msgUserStatus_AM3:6"), reports);
		// The refusal must leave no identification mark in this preferences file.
		assertFalse(watch.context.getSharedPreferences("noNetWorkTime", 0).contains("IsIdentifedOpenApiActivity"));

		control.setAlarmClock(1, 7, 30, true, new int[] {1, 1, 1, 1, 1, 0, 0}, true);
		control.checkAlarmClock(1);
		control.setActivityRemind(1, 0, true);
		control.syncActivityData();
		control.syncSleepData();
		control.syncRealData();
		control.reset(1);
		// commands() lists the byte at index 5 of each written frame, so an empty list means none
		// of the seven calls wrote a frame.
		assertTrue(watch.commands().isEmpty());
	}

	@Test
	public void identificationHandshakeAnswersTheMonitorAndReportsIt() throws Exception {
		control.identification();
		byte[] start = watch.lastWritten(0xFA);
		// The start frame carries 16 bytes beyond its seven bytes of framing.
		assertEquals(16, start.length - 7);

		// the monitor's 48-byte challenge in four frames, headers 0x33 to 0x30
		int[] part = new int[14];
		Arrays.fill(part, 0x5A);
		// After the 0xFB command byte, the four parts hold 14, 12, 11 and 11 bytes, which make up
		// the 48 bytes of the challenge.
		control.getLcbtCommand().b(WatchSide.frame(0x33, concat(new int[] {0xFB}, part)));
		control.getLcbtCommand().b(WatchSide.frame(0x32, Arrays.copyOf(part, 12)));
		control.getLcbtCommand().b(WatchSide.frame(0x31, Arrays.copyOf(part, 11)));
		control.getLcbtCommand().b(WatchSide.frame(0x30, Arrays.copyOf(part, 11)));
		WatchSide.await(() -> watch.lastWritten(0xFC) != null);
		// The host's answer is again 16 bytes after framing.
		assertEquals(16, watch.lastWritten(0xFC).length - 7);
		// frame 0x31 acked with 0xA1, once
		assertEquals(1, watch.commands().stream().filter(c -> c == 0xA1).count());

		// a refusal ends the exchange without reporting the device
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xFE));
		assertNull(watch.identified);

		// Only 0xFD marks the device as identified on the WatchSide.
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xFD));
		assertTrue(watch.identified);
	}

	@Test
	public void sleepTransferTheMonitorOpensIsStoredWithTheLicenceRefused() throws Exception {
		observe();
		control.connect(watch.context, "am3-key", "AM3", "token");
		WatchSide.await(() -> !reports.isEmpty());

		// start of a day's sleep (4 trailing bytes dropped), one single-frame block, end
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xAF, 15, 3, 7, 1, 2, 3, 4));
		// The bytes 15, 3, 7 kept from the start frame and 0x11 0x22 from this block join as hex
		// 0F03071122, in both the report and the stored row.
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xB1, 0x11, 0x22));
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xB2));
		WatchSide.await(() -> reports.size() == 2);

		assertEquals("msgSleepData_AM3:{\"sleepData\":[{\"userId\":\"0\",\"mac\":\"001122AABBCC\",\"data\":\"0F03071122\"}]}", reports.get(1));
		// each frame acked; asked for the first and the next block, then closed
		List<Integer> commands = watch.commands();
		assertEquals(3, commands.stream().filter(c -> c == 0xA0).count());
		// Sorting makes the check independent of the order in which the two 0xAF requests and the
		// closing 0xB2 were written.
		assertEquals(Arrays.asList(0xAF, 0xAF, 0xB2), commands.stream().filter(c -> c != 0xA0).sorted().collect(Collectors.toList()));
		DbHelper db = new DbHelper(watch.context);
		// The row is keyed by the key passed to connect and by the device address without colons.
		Cursor cursor = db.queryData("TB_AM_Sleep", new String[] {"iHealthID", "MechineDeviceID", "Data"}, null);
		assertTrue(cursor.moveToFirst());
		assertArrayEquals(new String[] {"am3-key", "001122AABBCC", "0F03071122"},
				new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
		cursor.close();
		db.close();
	}

	/**
	 * Joins two int arrays; here it puts the 0xFB command byte in front of the first challenge
	 * part.
	 */
	private static int[] concat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
