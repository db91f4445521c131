package it.torvaren.android.filodiretto.homecare.services.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MeasureSendTest {

	private MeasuresRig rig;
	private AlarmManager am;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig().start();
		am = (AlarmManager) rig.activity.getSystemService(Context.ALARM_SERVICE);
		alarms = shadowOf(am);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Pressure stored() {
		return new PressureDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL).get(0);
	}

	/** Fires the pending alarm, as the system does when its time comes. */
	private void fireAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull("the app arms the sending alarm", alarm);
		am.cancel(alarm.operation);
		alarm.operation.send();
		rig.idle();
	}

	@Test
	public void theAlarmSendsWhatWasKeptUnsent() throws Exception {
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		fireAlarm();
		rig.await(() -> stored().getDateSend() != null);

		JSONObject sent = rig.received.get(0);
		assertEquals("mrossi", sent.getJSONObject("UserColl").getString("username"));
		assertEquals("125", sent.getJSONObject("dett").getJSONObject("press").getString("sistolica"));
		rig.await(() -> alarms.getNextScheduledAlarm() != null);
	}

	@Test
	public void offlineTheAlarmOnlyNotesTheAttemptAndComesBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) rig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		fireAlarm();
		// at most hourly: the last attempt, two hours old here, moves to now
		rig.await(() -> !stored().getLastNotify().equals("2026/01/10 08:00"));
		assertNull(stored().getDateSend());
		assertTrue(rig.received.isEmpty());
		rig.await(() -> alarms.getNextScheduledAlarm() != null);
	}
}
