/*
 * Checks how BPCommManager.startConnect records a bonded meter played by FakeMeter. A meter that
 * completes the identification handshake lands in the static map of connected BP devices along
 * with its type. One whose connect fails, or whose handshake answer is refused, leaves both static
 * maps empty. Because those maps and abiControl are static, every test is followed by clearing
 * them.
 */
package brivaza.android.sdk.BP.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BPCommManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void forgetDevices() {
		BPCommManager.mapBPDeviceConnected.clear();
		BPCommManager.mapABIDeviceConnected.clear();
		BPCommManager.abiControl = null;
	}

	@Test
	public void bp7IsIdentified() throws Exception {
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:77", "BP7 0815");
		new FakeMeter(device);

		// startConnect is expected to finish the whole handshake before it returns, since the
		// assertions follow with no waiting.
		new BPCommManager(context, "mario").startConnect(device);

		assertTrue(BPCommManager.mapBPDeviceConnected.containsKey(device));
		// In this setup, BP7 appears only in the name given to the bonded device.
		assertEquals("BP7", BPCommManager.onlineBPDeviceType);
	}

	@Test
	public void aMeterOutOfReachOrRejectedIsNotRecorded() throws Exception {
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:55", "BP5 2210");
		FakeMeter meter = new FakeMeter(device);
		// The socket is closed and its connect throws, so not even the identify command 0xFA
		// reaches the meter.
		meter.failConnect();
		new BPCommManager(context, "mario").startConnect(device);
		assertFalse(meter.sawCommand(0xFA));
		assertTrue(BPCommManager.mapBPDeviceConnected.isEmpty());

		// Resetting the device shadows before building a new FakeMeter keeps the previous
		// scenario's socket and connect failure out of the next one.
		ShadowBluetoothDevice.reset();
		meter = new FakeMeter(device);
		// With accept off, FakeMeter answers the host's 0xFC reply with 0xFE instead of 0xFD, so
		// the handshake reaches its last step and is refused there.
		meter.accept = false;
		new BPCommManager(context, "mario").startConnect(device);
		assertTrue(meter.sawCommand(0xFC));
		assertTrue(BPCommManager.mapBPDeviceConnected.isEmpty());
		// The fallback ABI control finds the socket closed and keeps nothing either.
		assertTrue(BPCommManager.mapABIDeviceConnected.isEmpty());

		ShadowBluetoothDevice.reset();
		BluetoothDevice bp7 = FakeMeter.bondedDevice("00:11:22:33:44:77", "BP7 0815");
		meter = new FakeMeter(bp7);
		meter.accept = false;
		new BPCommManager(context, "mario").startConnect(bp7);
		assertTrue(BPCommManager.mapBPDeviceConnected.isEmpty());
		// Its socket is closed too: the fallback cannot connect, so the meter is asked to identify once.
		assertEquals(1, meter.written.stream().filter(f -> f.length > 5 && f[5] == (byte) 0xFA).count());
	}
}
