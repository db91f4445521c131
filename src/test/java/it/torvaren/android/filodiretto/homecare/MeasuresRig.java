package it.torvaren.android.filodiretto.homecare;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.model.HC.Misurazione;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test rig of the measure pages: a logged-in user with ranges for the four measures, the app's
 * activity, a local /regMisurazione that answers as the server does, and the user's taps.
 */
public class MeasuresRig {

	public static final String EMAIL = "mario.rossi@example.org";

	/** Bodies received by /regMisurazione, in order. */
	public final List<JSONObject> received = new ArrayList<JSONObject>();
	/** When set, the server's reply instead of an acceptance. */
	public volatile String reply;
	private HttpServer server;
	public HomeCare activity;

	/** Starts the server and the activity, with a user saved as after a login. */
	public MeasuresRig start() throws Exception {
		serve();
		// the home page binds these, and the system hands over their binders
		StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
		activity = Robolectric.buildActivity(HomeCare.class).setup().get();
		idle();
		return this;
	}

	/** Starts the server alone, with a user saved as after a login. */
	public MeasuresRig serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ws/regMisurazione", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			Date now = new Date();
			String answer = "{\"d\":{\"cErr\":0,\"ErrMsg\":\"\",\"JSONResult\":{\"data\":\""
					+ new SimpleDateFormat("dd/MM/yyyy").format(now) + "\",\"ora\":\""
					+ new SimpleDateFormat("HH:mm").format(now) + "\",\"panic\":false,\"panicmessage\":\"\"}}}";
			try {
				synchronized (received) {
					received.add(new JSONObject(body.toString("UTF-8")));
				}
			} catch (Exception e) {
				answer = "{\"d\":{\"cErr\":-1,\"ErrMsg\":\"bad request\"}}";
			}
			if (reply != null)
				answer = reply;
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit()
				.putString("USER", HKApplication.getInstance().writeValueAsString(user()))
				.putString("SERVERPROD_URI", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws")
				.commit();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private static Misurazione misurazione(String type, String soloMan, String... range) {
		Misurazione m = new Misurazione();
		m.setTipomis(type);
		m.setRange(Arrays.asList(range));
		m.setDatascadenza("2099-12-31");
		m.setSolo_man(soloMan);
		return m;
	}

	public static User user() {
		Userinfo info = new Userinfo();
		info.setUsername("mrossi");
		info.setUsepwd("segreta");
		info.setEmail(EMAIL);
		User u = new User();
		u.setUserinfo(info);
		u.setMisurazioni(Arrays.asList(
				misurazione("P", "F", "PS:[90,140]", "PD:[60,90]", "P:[50,100]"),
				// oximetry by hand only
				misurazione("S", "T", "P:[50,100]", "O2:[94,100]"),
				misurazione("W", "F", "W:[50,90]"),
				misurazione("G", "F", "G:[70,140]")));
		return u;
	}

	/** A stored pressure as the data page saves it; sent when dateSend is given. */
	public Pressure storePressure(String dateMis, String sist, String diast, String freq, String dateSend) {
		Pressure p = new Pressure();
		p.setValueSist(sist);
		p.setValueDiast(diast);
		p.setValueFreq(freq);
		return store(new PressureDataSource(RuntimeEnvironment.getApplication()), p, dateMis, dateSend);
	}

	/** A stored measure of any type, its own values set, as its data page saves it. */
	public static <T extends _BaseRecord> T store(_BaseDataSource<T> ds, T r, String dateMis, String dateSend) {
		r.setPatient(EMAIL);
		r.setDateMis(dateMis);
		r.setNote("");
		r.setInstr("MAN");
		r.setDateSendReq(dateMis);
		r.setLastNotify(dateMis);
		r.setUserType("USER");
		r.setUserData("{}");
		r.setDateSend(dateSend);
		return ds.addRecord(r);
	}

	/**
	 * Fires the pending sending alarm, as the system does when its time comes, with each data
	 * source registered once as in one process: every test's Application registered them again.
	 */
	public static void fireAlarm(Context context) throws Exception {
		List<Class<?>> sources = _BaseDataSource.getDataSourcesList();
		List<Class<?>> once = new ArrayList<Class<?>>(new LinkedHashSet<Class<?>>(sources));
		sources.clear();
		sources.addAll(once);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		if (alarm == null)
			throw new AssertionError("the app arms the sending alarm");
		am.cancel(alarm.operation);
		alarm.operation.send();
	}

	public void open(long pageId) {
		activity.select(pageId);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds: answers come back on it from other threads. */
	public void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
			idle();
		}
	}

	public View view(int id) {
		return activity.findViewById(id);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void click(int id) {
		view(id).performClick();
		idle();
	}

	/** Taps the value field, then the keys of value on the numpad that opens, then OK. */
	public void type(int field, String value) {
		click(field);
		keys(value);
	}

	/** On the numpad shown, the keys of value ('<' erases), then OK. */
	public void keys(String value) {
		DialogFragment numpad = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		Dialog d = numpad.getDialog();
		for (char c : value.toCharArray()) {
			int key = c == '.' ? R.id.TV_numpad_point
					: c == '<' ? R.id.RL_numpad_bs
					: activity.getResources().getIdentifier("TV_numpad_" + c, "id", activity.getPackageName());
			d.findViewById(key).performClick();
		}
		d.findViewById(R.id.RL_numpad_enter).performClick();
		idle();
	}

	/** Taps the chart and reads the title and value of the measure dialog it opens. */
	public String tapChart(float x, float y) {
		View chart = view(R.id.LC_chart);
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		MeasureResult r = (MeasureResult) ((ListView) d.findViewById(R.id.LV_dialogresults_list)).getAdapter().getItem(0);
		return ((TextView) d.findViewById(R.id.TV_dialog_title)).getText() + " " + r.getValue();
	}

	/** Title and text of the last dialog shown with the app's dialog layouts. */
	public String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.TV_dialog_title, R.id.TV_dialog_text, R.id.TV_dialogresults_instrument }) {
			View v = d.findViewById(id);
			if (v != null)
				sb.append(((TextView) v).getText()).append('\n');
		}
		return sb.toString();
	}
}
