/*
 * Tests AM3SControl on a WatchSide after a connect that the licence check refuses, which @Before
 * waits for. Gated commands then write nothing, yet activity and stage-report transfers that the
 * watch opens are still acked, reported as JSON and stored. The setup keeps two different user
 * ids: 42 in the account's preferences and 7 in AM3Control's static field. This lets the activity
 * test show which of the two the AM3S control uses.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brivaza.android.sdk.am.sync.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AM3SControlTest {
	private final WatchSide watch = new WatchSide();
	private final AM3SControl control = new AM3SControl(watch, watch, watch.device);
	private final List<String> reports = new CopyOnWriteArrayList<String>();

	@Before
	public void connectWithTheLicenceRefused() throws Exception {
		// the watch's user id this account keeps, and another one kept for an AM3
		watch.context.getSharedPreferences("walker@example.orguserinfo", 0).edit().putInt("user_ID", 42).commit();
		// This is set to a value other than 42 so that the stored user id shows which source was
		// read.
		AM3Control.userId = 7;
		control.addObserver((BrivazaAM3SObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BrivazaAM3SObserver.class}, (proxy, method, args) -> {
					reports.add(method.getName() + ":" + args[0]);
					return null;
				}));
		// The observer is attached before connect so that the refusal becomes the first entry of
		// reports.
		control.connect(watch.context, "walker@example.org", "walker", "secret");
		WatchSide.await(() -> !reports.isEmpty());
	}

	@Test
	public void licenceRefusedLeavesEveryGatedCommandUnsent() {
		assertEquals(Arrays.asList("msgUserStatus_AM3s:6"), reports);
		control.sendRandom();
		control.setUser(0, 1);
		control.setAlarmClock(1, 7, 30, true, new int[] {1, 1, 1, 1, 1, 0, 0}, true);
		control.syncActivityData();
		control.syncSleepData();
		control.syncStageReportData();
		assertTrue(watch.commands().isEmpty());
		// No gated call adds a report either, so the refusal stays the only one.
		assertEquals(1, reports.size());
	}

	@Test
	public void activityTheWatchSendsIsStoredUnderTheWatchUsersId() throws Exception {
		// As in the AM3 sleep case, 15, 3, 7 are kept and the four 9s dropped. The 0x01 0x2C from
		// the data frame follows, giving 0F0307012C.
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xAB, 15, 3, 7, 9, 9, 9, 9));
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xAD, 0x01, 0x2C));
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0xAE));
		// Two reports are expected: the refusal from @Before, then the activity data.
		WatchSide.await(() -> reports.size() == 2);

		assertEquals("msgActivityData_AM3s:{\"activityData\":[{\"userId\":\"42\",\"mac\":\"001122AABBCC\",\"data\":\"0F0307012C\"}]}",
				reports.get(1));
		DbHelper db = new DbHelper(watch.context);
		Cursor cursor = db.queryData("TB_AM_Activity", new String[] {"iHealthID", "UserID"}, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("walker@example.org", cursor.getString(0));
		// The user id is 42 from the account's preferences, not the 7 in AM3Control.userId.
		assertEquals(42, cursor.getInt(1));
		cursor.close();
		db.close();
	}

	@Test
	public void stageReportTheWatchSendsIsReportedAndKeptWhenTheUploadIsRefused() throws Exception {
		// one workout stage: ended 2015-3-7 9:05, 30 min, 300 steps, 1.5 km, 120 kcal
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0x0C, 1, 15, 3, 7, 9, 5, 0, 30, 0x01, 0x2C, 1, 5, 0, 120, 0, 0, 0));
		control.getLcbtCommand().b(WatchSide.frame(0x00, 0x0D));
		WatchSide.await(() -> reports.size() == 2);

		assertEquals("msgStageReportData_AM3s:{\"stageWorkOutData\":[{\"id\":\"1\",\"overTime\":\"2015-3-7 9:5\",\"useTime\":\"30\","
				+ "\"steps\":\"300\",\"distance\":\"1.5\",\"calorie\":\"120\"}],\"stageSleepData\":[]}", reports.get(1));
		// the next-block request after the single-frame block, the end answered
		WatchSide.await(() -> watch.commands().contains(0x0C) && watch.commands().contains(0x0D));
		assertTrue(watch.commands().containsAll(Arrays.asList(0x0C, 0x0D)));

		Thread.sleep(300); // the upload runs on the sync timer and is refused
		DbHelper db = new DbHelper(watch.context);
		Cursor cursor = db.queryData("TB_AM_ActivitySummary",
				new String[] {"Steps", "Distance", "MechineType", "MechineDeviceID", "iHealthID"}, null);
		// There is one summary row, because the refused upload leaves the stored row in place.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The distance reported as 1.5 is stored as 1500, a thousand times the reported value, and
		// the machine type is written as AM3S.
		assertEquals(Arrays.asList("300", "1500", "AM3S", "001122AABBCC", "walker@example.org"), Arrays.asList(
				cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
		cursor.close();
		db.close();
	}
}
