/*
 * Checks the PO3 oximeter driver against an oximeter registered in the BLE service's static map of
 * connected devices. Reports reach handleMsg_iHealth, which prints the id and the values of five
 * known keys, and next() pumps the main looper until one is queued. One test finds the device and
 * follows its readings; the other finds none and expects a refusal.
 */
package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PO3Test implements HandlerInterface_iHealth {
	private final List<String> messages = new ArrayList<String>();
	private MainActivity activity;

	@Override
	public void handleMsg_iHealth(int id, Object obj) {
		Bundle b = (Bundle) obj;
		StringBuilder text = new StringBuilder().append(id);
		// Keys print in this fixed order whatever the bundle holds, and absent or other keys are
		// skipped: id 203 with BLOODOXYGEN 97 and PULSERATE 72 gives "203 97 72".
		for (String key : new String[] { "CONNECTRESULT", "USERSTATUS", "BLOODOXYGEN", "PULSERATE", "ERROR" }) {
			if (b.containsKey(key))
				text.append(' ').append(b.get(key));
		}
		messages.add(text.toString());
	}

	private String next() throws InterruptedException {
		// Up to 500 rounds of 10 ms with the main looper idled each time; null if no report comes
		// within about five seconds.
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages.isEmpty() ? null : messages.remove(0);
	}

	@Before
	public void loggedUser() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		User user = new User();
		Userinfo info = new Userinfo();
		info.setUsername("patient");
		user.setUserinfo(info);
		activity.setUser(user, false);
	}

	@After
	public void forget() {
		LPCBTService.mapBluetooth40DeviceConnected.clear();
	}

	/**
	 * An oximeter the BLE service has identified: the driver reports it connected, then the SDK's
	 * licence refusal; the readings the oximeter sends still reach the client, with the page's keys.
	 */
	@Test
	public void connectedRefusedAndReadings() throws Exception {
		Oximeter po3 = new Oximeter();
		// The key is an address without colons; oximeterNotConnected passes an address whose
		// colon-free form is never put here, so its connect fails.
		LPCBTService.mapBluetooth40DeviceConnected.put("8CDE52000001", po3.control);
		PO3 driver = new PO3(activity, this, po3.device.getAddress());

		assertTrue(driver.connect());
		assertEquals("5 true", next());
		assertEquals("4 6", next());
		assertTrue(driver.isConnected());
		assertEquals("PO3", driver.getName());

		int before = po3.written.size();
		driver.getBattery();
		driver.startRealTime();
		// Neither call may write a frame to the oximeter.
		assertEquals(before, po3.written.size());

		po3.send(0x02, 0xBF, 97, 72, 9);
		assertEquals("203 97 72", next());
		po3.send(0x03, 0xBE);
		// The second frame carries no values, yet the report repeats 97 and 72.
		assertEquals("204 97 72", next());
	}

	@Test
	public void oximeterNotConnected() throws Exception {
		PO3 driver = new PO3(activity, this, "8C:DE:52:00:00:02");
		assertFalse(driver.connect());
		assertEquals("-1 saturimetro non connesso", next());
		assertFalse(driver.isConnected());
	}
}
