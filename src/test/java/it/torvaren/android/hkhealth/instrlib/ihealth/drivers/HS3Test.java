/*
 * Runs the HS3 scale driver against a fake scale under Robolectric and checks what the driver
 * reports. The test is the driver's handler, so handleMsg_iHealth turns each report into an "id
 * text" string queued in messages, and next() takes them in order. Each test starts from a
 * logged-in activity and a named Bluetooth device.
 */
package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;

import com.brivaza.android.sdk.hs.bluetooth.FakeScale;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;

import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HS3Test implements HandlerInterface_iHealth {
	private static final String MAC = "00:11:22:AA:BB:FF";
	private final List<String> messages = new ArrayList<String>();
	private MainActivity activity;
	private BluetoothDevice device;

	@Override
	public void handleMsg_iHealth(int id, Object obj) {
		// The cast fails on anything but a Bundle. ERROR_STRING wins over USERSTATUS, and a bundle
		// with neither leaves a trailing space: id 1 with status 6 gives "1 6", id -1 with "errore
		// 7" gives "-1 errore 7".
		Bundle b = (Bundle) obj;
		messages.add(id + " " + (b.containsKey("ERROR_STRING") ? b.getString("ERROR_STRING") : b.containsKey("USERSTATUS") ? b.getInt("USERSTATUS") : ""));
	}

	private String next() throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// posted reports arrive; a missing report then fails its assertion with null instead of
		// hanging.
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages.isEmpty() ? null : messages.remove(0);
	}

	@Before
	public void loggedUser() {
		FakeScale.forgetManager();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		User user = new User();
		Userinfo info = new Userinfo();
		info.setUsername("patient");
		info.setClientID("client");
		user.setUserinfo(info);
		activity.setUser(user, false);
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName("iHealth HS3");
	}

	@After
	public void forget() {
		// The map is static and outlives the test instance, so a connection left by one test would
		// reach the next.
		HSCommManager.mapHS3DeviceConnected.clear();
	}

	@Test
	public void noScaleInReach() throws Exception {
		FakeScale scale = new FakeScale(device, f -> null);
		scale.failConnect();
		HS3 driver = new HS3(activity, this, MAC);
		driver.connect();
		assertEquals("-1 connessione alla bilancia non riuscita", next());
		assertFalse(driver.isConnected());
		scale.close();
	}

	@Test
	public void refusalErrorCodeAndSilentScale() throws Exception {
		FakeScale scale = new FakeScale(device, f -> null);
		HS3 driver = new HS3(activity, this, MAC);
		driver.connect();
		assertEquals("1 6", next());
		assertTrue(driver.isConnected());
		scale.send(frame(0xA0, 0, 0xA6, 0x22, 0x03, 0x07));
		assertEquals("-1 errore 7", next());
		// the scale asks for the clock but never acks it
		scale.send(frame(0xA0, 0, 0xA6, 0x32, 0x05));
		// Passes only if the driver reports the unanswered clock request within the roughly five
		// seconds next() waits.
		assertEquals("-1 la bilancia non risponde", next());
		driver.disconnect();
		scale.close();
	}
}
