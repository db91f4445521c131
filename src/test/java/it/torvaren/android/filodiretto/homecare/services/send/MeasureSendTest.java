/*
 * Tests the background sending that an alarm triggers, using the rig's server and database. Each
 * test stores unsent measures, fires the alarm through MeasuresRig.fireAlarm, idles, and then
 * awaits the effect. Online, that is a set send date and a next scheduled alarm, or one send per
 * table when the alarm starts a fresh application. Offline, only the last-notify time moves and a
 * notification is posted. setUp builds the rig without starting it, so each test chooses between
 * start and serve.
 */
package it.torvaren.android.filodiretto.homecare.services.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.db._BaseDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MeasureSendTest {

	private MeasuresRig rig;
	/**
	 * The shadow of the application's alarm manager, used to see that the next alarm gets
	 * scheduled.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig();
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * The first stored pressure of the rig's user, re-read on each call so awaits can poll it.
	 */
	private Pressure stored() {
		return new PressureDataSource(RuntimeEnvironment.getApplication()).getAllRecords(MeasuresRig.EMAIL).get(0);
	}

	private void fireAlarm() throws Exception {
		MeasuresRig.fireAlarm(RuntimeEnvironment.getApplication());
		rig.idle();
	}

	@Test
	public void theAlarmSendsWhatWasKeptUnsent() throws Exception {
		rig.start();
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		fireAlarm();
		// Waits on the stored send date, and reads the received JSON only after it.
		rig.await(() -> stored().getDateSend() != null);

		JSONObject sent = rig.received.get(0);
		// The sent JSON carries the account of the user who owns the stored measure.
		assertEquals("mrossi", sent.getJSONObject("UserColl").getString("username"));
		assertEquals("125", sent.getJSONObject("dett").getJSONObject("press").getString("sistolica"));
		// The run must leave a next alarm scheduled.
		rig.await(() -> alarms.getNextScheduledAlarm() != null);
	}

	@Test
	public void anAlarmThatStartsTheAppSendsEveryTableOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only serve, not start, is called, so no activity exists when the alarm fires.
		rig.serve();
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		Pulsox o = new Pulsox();
		o.setValueSat("97");
		o.setValueFreq("70");
		o.setValuePi("");
		// One unsent record per table, each with its own time, so four sends are expected.
		MeasuresRig.store(new PulsoxDataSource(app), o, "2026/01/10 08:05", null);
		Weight w = new Weight();
		w.setValue("72.50");
		MeasuresRig.store(new WeightDataSource(app), w, "2026/01/10 08:10", null);
		Glycemia g = new Glycemia();
		g.setValue("110");
		g.setMed("No");
		g.setMeal("Digiuno");
		MeasuresRig.store(new GlycemiaDataSource(app), g, "2026/01/10 08:15", null);
		// a new process: no data source class used yet, only the Application started
		_BaseDataSource.getDataSourcesList().clear();
		// Re-running the Application's onCreate must make every table known again, because the
		// list was just emptied.
		app.onCreate();

		// Arms the alarm for the stored user before it is fired.
		Functions.setAlarm(app, "mrossi", "segreta", 1);
		fireAlarm();
		rig.await(() -> rig.received.size() == 4);
		// After the fourth send, a pause and another idle leave time for any duplicate send to
		// arrive, so the size check below can catch it.
		Thread.sleep(300);
		rig.idle();

		Set<String> types = new HashSet<String>();
		for (JSONObject sent : rig.received)
			types.add(sent.getString("type_parametro"));
		// One type code per table. The set alone would hide duplicates, hence the separate size
		// check.
		assertEquals(new HashSet<String>(Arrays.asList("P", "S", "W", "G")), types);
		assertEquals(4, rig.received.size());
	}

	@Test
	public void offlineTheAlarmOnlyNotesTheAttemptAndComesBack() throws Exception {
		rig.start();
		ConnectivityManager cm = (ConnectivityManager) rig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		fireAlarm();
		// at most hourly: the last attempt, two hours old here, moves to now
		rig.await(() -> !stored().getLastNotify().equals("2026/01/10 08:00"));
		// Offline nothing is sent: the send date stays null and the server receives nothing.
		assertNull(stored().getDateSend());
		assertTrue(rig.received.isEmpty());
		// and the user is told which measure waits
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		String text = shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The text names the waiting parameter and has no unreplaced placeholder left in it.
		assertTrue(text, text.contains("Pressione") && !text.contains("[%param]"));
		// Even offline, the next alarm is scheduled.
		rig.await(() -> alarms.getNextScheduledAlarm() != null);
	}
}
