package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.parameters.Parameter2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;
import java.util.function.BooleanSupplier;

/**
 * The oximetry page with a PO3 the SDK's BLE service has connected (the oximeter played): the
 * device list, the connection, the licence refusal and a reading the oximeter sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PulsoxMeasureFragmentTest {

	@After
	public void forget() {
		LPCBTService.mapBluetooth40DeviceConnected.clear();
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PO3")) {
			if (item.msg.equals(text))
				return true;
		}
		return false;
	}

	@Test
	public void connectRefusedAndReading() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		User user = new User();
		Userinfo info = new Userinfo();
		info.setUsername("patient");
		info.setEmail("patient@example.org");
		user.setUserinfo(info);
		activity.setUser(user, false);
		Hashtable<String, Parameter2> ranges = new Hashtable<String, Parameter2>();
		ranges.put("S_O2", new Parameter2("S_O2", 90, 100, false));
		ranges.put("S_P", new Parameter2("S_P", 50, 100, false));
		activity.set("RANGETABLE", ranges);

		Oximeter po3 = new Oximeter();
		LPCBTService.mapBluetooth40DeviceConnected.put("8CDE52000001", po3.control);
		activity.deviceMap.put(po3.device.getAddress(), "PO3");

		PulsoxMeasureFragment page = new PulsoxMeasureFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.B_instrument_measure_search).performClick();
		ListView list = (ListView) activity.findViewById(R.id.LV_instrument_measure_devices);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		page.onDeviceButtonClick(0);
		until(() -> logged("USER STATUS: 6"));
		assertTrue(logged("CONNECT RESULT: true"));
		Button start = (Button) activity.findViewById(R.id.B_instrument_measure_start);
		assertEquals(View.VISIBLE, start.getVisibility());

		// The licence is refused: MISURA sends nothing to the oximeter.
		int before = po3.written.size();
		start.performClick();
		assertEquals(before, po3.written.size());

		po3.send(0x02, 0xBF, 97, 72, 9);
		TextView description = (TextView) activity.findViewById(R.id.TV_instrument_measure_messagedesc);
		until(() -> description.getText().toString().contains("Saturazione: 97%"));
		assertTrue(description.getText().toString().endsWith("Freq. cardiaca: 72bpm"));
	}
}
