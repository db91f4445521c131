package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import server.HomeCareServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private HomeCareServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the splash to its end and returns the activity it opens. */
	private Intent runSplash() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The 3000 ms idle moves the looper clock past the splash delay. The re-login answer
		// arrives on another thread, so waitFor keeps idling until an activity has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// A one-element array lets the lambda hand out the intent it found, since a captured local
		// must be effectively final.
		final Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void savedUserIsLoggedInAgainAndRefreshed() throws Exception {
		JSONObject user = StandIn.saveUser(server, "mario.rossi", "casa2024");
		// The first name is changed locally, so the assertion on "Mario" below proves the splash
		// replaced USER with the server's copy.
		user.getJSONObject("userinfo").put("fname", "Vecchio");
		StandIn.saveUser(user);

		Intent next = runSplash();

		assertEquals(HomeCare.class.getName(), next.getComponent().getClassName());
		assertEquals("F", prefs.getString("OFFLINE", ""));
		assertTrue(prefs.getString("USER", "").contains("\"fname\":\"Mario\""));
	}

	@Test
	public void refusalOrNoServerStartsOfflineKeepingTheUser() throws Exception {
		JSONObject user = StandIn.saveUser(server, "mario.rossi", "casa2024");
		// With a changed password the server refuses the re-login. The splash still opens HomeCare
		// in offline mode and keeps the user as saved, new password included.
		user.getJSONObject("userinfo").put("usepwd", "cambiata");
		StandIn.saveUser(user);
		assertEquals(HomeCare.class.getName(), runSplash().getComponent().getClassName());
		assertEquals("T", prefs.getString("OFFLINE", ""));
		assertTrue(prefs.getString("USER", "").contains("cambiata"));

		// Binding port 0 and then closing the socket yields a port with no listener, so this run
		// finds no server.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StandIn.pointAppAt(closed.getLocalPort());
		// OFFLINE is reset to "F" so that the "T" asserted next comes from this run and not from
		// the refused one above.
		prefs.edit().putString("OFFLINE", "F").commit();
		assertEquals(HomeCare.class.getName(), runSplash().getComponent().getClassName());
		assertEquals("T", prefs.getString("OFFLINE", ""));
		assertEquals("Server non raggiungibile: l'app funziona in modalità offline", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getString("USER", "").contains("mario.rossi"));
	}
}
