package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2.BluetoothDeviceItem;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapter2Test {

	@Test
	public void rowsOfferPairingOrSelectionAndReportTheTappedRow() {
		final int[] tapped = { -1 };
		DeviceListAdapter2 adapter = new DeviceListAdapter2(RuntimeEnvironment.getApplication());
		adapter.setListener(new DeviceListAdapter2.OnDeviceButtonClickListener() {
			@Override
			public void onDeviceButtonClick(int position) {
				tapped[0] = position;
			}
		});
		assertEquals("a list set later", 0, adapter.getCount());
		ArrayList<BluetoothDeviceItem> devices = new ArrayList<BluetoothDeviceItem>();
		adapter.setData(devices);
		devices.add(adapter.new BluetoothDeviceItem().setName("iHealth BP5").setAddress("00:11:22:33:44:55").setBonded(true));
		devices.add(adapter.new BluetoothDeviceItem().setName("iHealth BP5").setAddress("00:11:22:33:44:66"));
		assertTrue(adapter.new BluetoothDeviceItem().setAddress("00:11:22:33:44:66").isAlreadyIn(devices));

		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View bonded = adapter.getView(0, null, parent);
		View unbonded = adapter.getView(1, null, parent);

		assertEquals("00:11:22:33:44:55", ((TextView) bonded.findViewById(R.id.TV_listitem_device_address)).getText().toString());
		assertEquals("SELEZIONA", ((Button) bonded.findViewById(R.id.B_listitem_device)).getText().toString());
		assertEquals("ASSOCIA", ((Button) unbonded.findViewById(R.id.B_listitem_device)).getText().toString());
		unbonded.findViewById(R.id.B_listitem_device).performClick();
		assertEquals(1, tapped[0]);
	}
}
