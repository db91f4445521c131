/*
 * Checks ABICommManager against a FakeMeter. After the handshake, the manager keeps the cuff in
 * abiControl.firstDevice and announces it only when the meter's status reply carries 0x01. It also
 * stores a result frame for the user, passes a licence refusal on to the observer, and keeps no
 * cuff when the identification reply is cut short. Observers are dynamic proxies that log each
 * callback as text into events, which the tests then search. abiControl is static, so it is reset
 * after every test.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.android.sdk.BP.bluetooth.FakeMeter;
import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_ABI;
import brivaza.android.sdk.BP.sync.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ABICommManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();

	/** Records each callback as "name:arg,arg". */
	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		// The proxy implements the whole interface. Each call appends its method name, then every
		// argument followed by a comma, so one argument gives msgUserStatus:6, with the trailing
		// comma.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			StringBuilder event = new StringBuilder(method.getName()).append(':');
			for (Object arg : args)
				event.append(arg instanceof int[] ? java.util.Arrays.toString((int[]) arg) : arg).append(',');
			events.add(event.toString());
			return null;
		});
	}

	private FakeMeter connect(int status) throws Exception {
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:66", "BP5 3301");
		FakeMeter meter = new FakeMeter(device);
		// FakeMeter puts this value twice at the end of its 0x21 status reply, and that value
		// decides whether the cuff is kept.
		meter.status = status;
		ABICommManager manager = new ABICommManager(context, "mario");
		// The observer is attached before startConnect so that the device-connect announcement is
		// caught.
		manager.msgSubject.attach(recorder(Interface_Observer_CommMsg_ABI.class));
		manager.startConnect(device);
		return meter;
	}

	@After
	public void forget() {
		ABICommManager.abiControl = null;
	}

	@Test
	public void anAbiCuffIsKeptAnnouncedAndItsResultStored() throws Exception {
		FakeMeter meter = connect(0x01);
		BloodPressureDevice cuff = ABICommManager.abiControl.firstDevice;
		assertTrue(cuff.zeroMode);
		// The announcement carries the address without colons and the type ABI.
		assertTrue(events.contains("msgDeviceConnect:001122334466,ABI,"));

		ABICommManager.abiControl.callback.attach(recorder(Interface_Observer_ABI.class));
		// This uses sequence 6 and the same result bytes as the BP control test, so again 40 with
		// 80 is expected to be stored as a systolic of 120.
		meter.send(FakeMeter.frame(0, 6, 0xA1, 0x36, 40, 80, 70, 0));

		assertTrue(events.contains("msgResult:0,[40, 80, 70, 0],"));
		Cursor row = new DatabaseHelper(context).query("TB_BPMeasureResult", null, null);
		row.moveToFirst();
		assertEquals(120, row.getInt(row.getColumnIndex("bpHP")));
		assertEquals(80, row.getInt(row.getColumnIndex("bpLP")));
		assertEquals(70, row.getInt(row.getColumnIndex("bpHR")));
		row.close();
	}

	@Test
	public void startingAMeasurementIsRefusedByTheLicence() throws Exception {
		connect(0x01);
		ABICommManager.abiControl.callback.attach(recorder(Interface_Observer_ABI.class));

		// The refusal arrives asynchronously. The loop idles the main looper on each pass so that
		// callbacks posted there run, for up to about 3 seconds.
		ABICommManager.abiControl.firstDevice.startOpenApi(context, "client-1", "secret");

		for (int i = 0; i < 300 && !events.contains("msgUserStatus:6,"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(events.contains("msgUserStatus:6,"));
	}

	@Test
	public void aMeterNotInAbiModeIsNotKept() throws Exception {
		// The meter's status reply carries 0, so the cuff must not be kept.
		connect(0x00);

		assertNull(ABICommManager.abiControl.firstDevice);
		assertNull(ABICommManager.abiControl.secondDevice);
		assertFalse(events.toString().contains("msgDeviceConnect"));
	}

	@Test
	public void aShortIdentificationReplyKeepsNoCuff() throws Exception {
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:66", "BP5 3301");
		// Only the 0xFA command is overridden: its reply carries just A1 FA and none of the three
		// 16-byte blocks FakeMeter normally sends. Every other command falls through to the normal
		// fake.
		new FakeMeter(device) {
			@Override
			public void write(byte[] b, int off, int len) {
				if (len > 5 && b[off + 5] == (byte) 0xFA)
					send(frame(0, b[off + 3], 0xA1, 0xFA));
				else
					super.write(b, off, len);
			}
		};

		new ABICommManager(context, "mario").startConnect(device);

		assertNull(ABICommManager.abiControl.firstDevice);
		assertNull(ABICommManager.abiControl.secondDevice);
	}
}
