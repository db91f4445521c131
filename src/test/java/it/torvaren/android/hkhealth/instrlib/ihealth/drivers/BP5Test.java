/*
 * The test class itself is the page's handler and records each message id with its Bundle. The
 * @Before builds the activity with a user, plays a bonded meter with FakeMeter, connects the
 * driver and idles the main looper. Each step of the test then waits for a message id with await,
 * and the @After empties the static map of connected meters.
 */
package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivaza.android.sdk.BP.bluetooth.BPCommManager;
import brivaza.android.sdk.BP.bluetooth.FakeMeter;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;

/**
 * The pressure page's driver: a meter's error reaches the page's handler as text, and its power
 * off as a message.
 */
@RunWith(RobolectricTestRunner.class)
public class BP5Test implements HandlerInterface_iHealth {

	private static final String MAC = "00:11:22:33:44:55";
	/**
	 * ids and bundles grow in step, so an id's index gives its bundle.
	 */
	private final List<Integer> ids = new ArrayList<Integer>();
	private final List<Bundle> bundles = new ArrayList<Bundle>();
	private MainActivity activity;
	private FakeMeter meter;
	private BP5 driver;

	@Override
	public void handleMsg_iHealth(int id, Object obj) {
		ids.add(id);
		bundles.add((Bundle) obj);
	}

	@Before
	public void connect() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Userinfo info = new Userinfo();
		info.setUsername("mario.rossi");
		info.setClientID("client-1");
		User user = new User();
		user.setUserinfo(info);
		activity.setUser(user, false);
		meter = new FakeMeter(FakeMeter.bondedDevice(MAC, "BP5 2210"));

		driver = new BP5(activity, this, MAC);
		driver.connect();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void forget() {
		BPCommManager.mapBPDeviceConnected.clear();
	}

	/**
	 * Polls up to 300 times, idling the looper and sleeping 10 ms each round, which is about 3
	 * seconds in all. It fails if the id never arrives and otherwise returns the bundle of the
	 * first message with that id.
	 */
	private Bundle await(int id) throws InterruptedException {
		for (int i = 0; i < 300 && !ids.contains(id); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("message " + id, ids.contains(id));
		return bundles.get(ids.indexOf(id));
	}

	@Test
	public void aMeterErrorAndThePowerOffReachThePage() throws Exception {
		// The first wait is on id 5, whose bundle holds CONNECTRESULT.
		assertTrue(await(5).getBoolean("CONNECTRESULT"));

		meter.send(FakeMeter.frame(0, 4, 0xA1, 0x38, 3));
		// The error arrives under id -1, with the code as text: the frame's last byte 3 becomes
		// "3".
		assertEquals("3", await(-1).getString("ERROR_STRING"));

		meter.unplug();
		assertTrue(await(16).getBoolean("POWEROFF"));
		// After power off, the driver also reports itself disconnected.
		assertFalse(driver.isConnected());
	}
}
