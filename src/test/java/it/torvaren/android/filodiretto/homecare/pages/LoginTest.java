package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.StandIn;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureDataFragment;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;
import it.torvaren.android.hkhealth.db.PressureDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.HomeCareServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private HomeCareServer server;
	private HomeCare activity;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
		activity = Robolectric.buildActivity(HomeCare.class).setup().get();
		// select only asks for the page; its views appear later, so setUp waits for the login
		// button.
		activity.select(Login.ID());
		StandIn.waitFor(() -> activity.findViewById(R.id.B_login) != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills both fields and clicks but does not wait; each caller waits for its own outcome.
	 */
	private void login(String user, String password) {
		((EditText) activity.findViewById(R.id.ET_login_id)).setText(user);
		((EditText) activity.findViewById(R.id.ET_login_pw)).setText(password);
		activity.findViewById(R.id.B_login).performClick();
	}

	@Test
	public void goodPasswordLandsOnHomeAndRegistersThePushToken() throws Exception {
		login("mario.rossi", "casa2024");
		// The home page and the token registered at the server arrive separately, so the test
		// waits for both.
		StandIn.waitFor(() -> activity.findViewById(R.id.B_homepage_pressure) != null && server.getToken("DEMO0001") != null);

		assertEquals("Mario", activity.getUser_2().getUserinfo().getFname());
		assertTrue(activity.getPref("USER").contains("mario.rossi"));
		// The expected sysOp is built from the release of the running Android platform.
		assertEquals("Android " + android.os.Build.VERSION.RELEASE, server.getToken("DEMO0001").get("sysOp"));
		assertNotNull(server.getToken("DEMO0001").get("deviceToken"));
	}

	@Test
	public void aMeasureKeptUnsentAfterAFreshLoginGoesWithTheAlarm() throws Exception {
		login("mario.rossi", "casa2024");
		StandIn.waitFor(() -> activity.findViewById(R.id.B_homepage_pressure) != null);
		// A closed socket leaves a port no one listens on, so the send below fails and the measure
		// stays unsent.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		StandIn.pointAppAt(closed.getLocalPort());
		// The rig is used only for its page, typing and click helpers on this activity. start is
		// never called, so its own server plays no part.
		MeasuresRig rig = new MeasuresRig();
		rig.activity = activity;
		rig.open(PressureDataFragment.ID());
		rig.type(R.id.TV_press_sist, "130");
		rig.type(R.id.TV_press_diast, "85");
		rig.click(R.id.B_press_send);
		PressureDataSource pressures = new PressureDataSource(activity);
		// One unsent record under the user's e-mail shows the measure was saved locally although
		// the send failed.
		StandIn.waitFor(() -> pressures.getAllUnsentRecords("mario.rossi@example.org").size() == 1);

		StandIn.pointAppAt(server.getPort());
		MeasuresRig.fireAlarm(activity);
		StandIn.waitFor(() -> server.getMeasures("mario.rossi").size() == 1);
		assertEquals("130", ((Map<?, ?>) ((Map<?, ?>) server.getMeasures("mario.rossi").get(0).get("dett")).get("press")).get("sistolica"));
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		login("mario.rossi", "sbagliata");
		// A wrong password produces a toast, so its appearance marks the end of the attempt.
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("Nome utente o password errati", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isUserLoggedIn());
		assertNull(activity.findViewById(R.id.B_homepage_pressure));
	}

	@Test
	public void otherRefusalsAndNoServerShowTheirMessages() throws Exception {
		// Each attempt adds one toast, so waiting on a count of 1, 2 and then 3 ties each message
		// to its own attempt.
		login("nessuno", "casa2024");
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Nome utente o password errati", ShadowToast.getTextOfLatestToast());

		login("anna.verdi", "casa2024");
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Utente non abilitato all'uso dell'app", ShadowToast.getTextOfLatestToast());

		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		StandIn.pointAppAt(closed.getLocalPort());
		login("mario.rossi", "casa2024");
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Errore di comunicazione con il server", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isUserLoggedIn());
	}
}
