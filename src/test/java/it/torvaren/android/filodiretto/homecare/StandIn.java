package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import it.torvaren.android.filodiretto.homecare.services.AbstractService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.HomeCareServer;
import server.VideoconferenceHandler;

/**
 * The test side: the server stand-in of stubs/server on a free port, the app pointed at it through
 * the preferences Functions.getWsBase reads, and the device's side of the bound services.
 */
public class StandIn {

	public static HomeCareServer startServer() throws Exception {
		HomeCareServer server = new HomeCareServer(0, new File("stubs/server/homecare.json"));
		server.mount("/video", new VideoconferenceHandler(new File("stubs/server/videoconference.txt")));
		server.start();
		pointAppAt(server.getPort());
		return server;
	}

	public static void pointAppAt(int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("SERVERPROD_URI", "http://127.0.0.1:" + port + "/ws")
				.putString("SERVERVIDEOPROD_URI", "http://127.0.0.1:" + port + "/video").commit();
	}

	/** A user as the login service gives it, saved as the app saves it (pref USER). */
	public static JSONObject saveUser(HomeCareServer server, String username, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ws/getUserAppInfo").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{\"Usercoll\":{\"Username\":\"" + username + "\",\"UserPWD\":\"" + password + "\",\"AppName\":\"HOMECARE\"}}").getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		JSONObject user = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("d").getJSONObject("JSONResult");
		in.close();
		saveUser(user);
		return user;
	}

	public static void saveUser(JSONObject user) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("USER", user.toString()).commit();
	}

	/** Creates the service and hands its binder to whoever binds it, as the system would. */
	public static <T extends AbstractService> T bindable(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(cls).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
				new ComponentName(app, cls), service.onBind(null));
		return service;
	}

	/** The start request the app made for that service (its intent carries the arguments). */
	public static Intent startedWithArgs(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()) && i.hasExtra("ARG0"))
				return i;
		fail(cls.getSimpleName() + " not started");
		return null;
	}

	/** Runs the main looper until the condition holds: the server answers on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
