package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.brivaza.android.sdk.ble.manager.GattSide;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.lpcbt.LPCBT;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * From the app's start, on a phone with Bluetooth and BLE: the oximetry page's device button opens
 * the measure page, whose start has the SDK's hub scan; the PO3 it finds (played on the host's
 * GATT) is listed, connected, meets the licence refusal, and a reading it sends is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PulsoxMeasureFragmentTest {
	private MeasuresRig rig;

	@After
	public void forget() {
		rig.stop();
		DeviceManager.getInstance().unReceiver();
		LPCBTService.mapBluetooth40DeviceConnected.clear();
		// static: the next test's BLE client starts as in a new process
		LPCBT.destroy = false;
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PO3")) {
			if (item.msg.equals(text))
				return true;
		}
		return false;
	}

	@Test
	public void fromTheDeviceButtonConnectRefusedAndReading() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
				new ComponentName(app, LPCBT43Service.class), service.onBind(null));
		// the SDK's hub is a singleton: it starts on this test's adapter, as in a new process
		Field hubAdapter = DeviceManager.class.getDeclaredField("bluetoothAdapter");
		hubAdapter.setAccessible(true);
		hubAdapter.set(DeviceManager.getInstance(), adapter);
		rig = new MeasuresRig().start();
		// this user measures the oximetry with the device too
		rig.activity.getUser_2().getMisurazioni().get(1).setSolo_man("F");

		rig.open(PulsoxInstrumentFragment.ID());
		rig.click(R.id.B_instrument_new);
		// discovery first, then the BLE scan
		rig.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		GattSide po3 = new GattSide(service, "8C:DE:52:00:00:01", "Pulse Oximeter");
		po3.found();

		rig.click(R.id.B_instrument_measure_search);
		ListView list = (ListView) rig.view(R.id.LV_instrument_measure_devices);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.B_listitem_device).performClick();
		rig.await(() -> logged("USER STATUS: 6"));
		assertTrue(logged("CONNECT RESULT: true"));
		assertEquals(View.VISIBLE, rig.view(R.id.B_instrument_measure_start).getVisibility());

		// The licence is refused: MISURA sends nothing to the oximeter.
		byte[] before = po3.written();
		rig.click(R.id.B_instrument_measure_start);
		assertSame(before, po3.written());

		po3.send(0x02, 0xBF, 97, 72, 9);
		rig.await(() -> rig.text(R.id.TV_instrument_measure_messagedesc).contains("Saturazione: 97%"));
		assertTrue(rig.text(R.id.TV_instrument_measure_messagedesc).endsWith("Freq. cardiaca: 72bpm"));
	}
}
