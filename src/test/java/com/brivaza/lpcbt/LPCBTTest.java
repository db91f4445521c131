/*
 * Exercises LPCBT, the BLE client, on Robolectric's Bluetooth adapter and GATT shadows, with this
 * test as its callback; each callback is logged as a string in events. connect() makes the client
 * open a GATT and gives the shadow an information service and a communication service, with UUIDs
 * taken from PO3Control. It then signals the connection. The main test follows a scan result,
 * connection and discovery, enabling notifications, the chained information reads, a write, a
 * notification and the disconnect. The second test checks that a failed read stops the chain.
 */
package com.brivaza.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.lpcbt.callback.LPCBTCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The BLE client with the host's adapter and GATT: a PO3 (its UUIDs from PO3Control) is found,
 * connected, its services and information read, and frames go both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class LPCBTTest implements LPCBTCallBack {
	private static final String MAC = "8C:DE:52:00:00:01";
	private final PO3Control po3 = new PO3Control();
	/**
	 * Callback log in arrival order; the tests assert on positions in it.
	 */
	private final List<String> events = new ArrayList<String>();
	private Context context;
	private BluetoothAdapter adapter;
	private LPCBT lpcbt;
	private BluetoothDevice device;
	private BluetoothGattCharacteristic comm;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		lpcbt = new LPCBT(context);
		// Registers this test as the callback that receives the client's events.
		lpcbt.lpcbtNotify.attach(lpcbt, this);
		// The client takes its service and characteristic UUIDs from this PO3Control.
		lpcbt.setLpcbtdevice(po3);
		device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("Pulse Oximeter");
	}

	/**
	 * A characteristic that allows reads and already holds the given value.
	 */
	private BluetoothGattCharacteristic readable(String uuid, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value);
		return c;
	}

	/** Connects to the PO3 and lets the client discover its services; serial is its 2A25 value. */
	private ShadowBluetoothGatt connect(byte[] protocol, byte[] serial) {
		lpcbt.connectDevice(MAC);
		// The GATT the client opened in connectDevice.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService idps = new BluetoothGattService(UUID.fromString(po3.get_BLE_IDPS()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		idps.addCharacteristic(readable(po3.get_PROTOCOL_STRING(), protocol));
		idps.addCharacteristic(readable(po3.get_ACCESSORY_NAME(), "PO3".getBytes()));
		idps.addCharacteristic(readable(po3.get_FIRMWARE_VERSION(), "1.0.2".getBytes()));
		idps.addCharacteristic(readable(po3.get_HARDWARE_VERSION(), "1.0.0".getBytes()));
		idps.addCharacteristic(readable(po3.get_ACCESSORY_MANUFA(), "iHealth".getBytes()));
		idps.addCharacteristic(readable(po3.get_ACCESSORY_MODEL(), "PO3 11070".getBytes()));
		idps.addCharacteristic(readable(po3.get_ACCESSORY_SERIAL(), serial));
		// Only the first entries of the comm service and transmit UUID lists are used.
		BluetoothGattService commService = new BluetoothGattService(UUID.fromString(po3.get_COMM_SERVICE()[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		comm = new BluetoothGattCharacteristic(UUID.fromString(po3.get_COMM_TRANSMIT()[0]),
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// The client-configuration descriptor, where notifications are switched on and off.
		comm.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(po3.get_CLIENT_CHARACTERISTIC_CONFIG()),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		commService.addCharacteristic(comm);
		shadow.addDiscoverableService(idps);
		shadow.addDiscoverableService(commService);
		// Services are added before the connection is signalled so that the discovery it triggers
		// finds them.
		shadow.allowCharacteristicNotification(comm);
		shadow.notifyConnection(MAC);
		return shadow;
	}

	@Test
	public void po3FoundConnectedReadAndTalkedTo() {
		lpcbt.startScanDevice();
		// Delivers one scan result with RSSI -60 to the callback the client registered with the
		// adapter.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		assertEquals("scan " + MAC + " -60", events.get(0));

		ShadowBluetoothGatt shadow = connect("com.jiuan.PO3".getBytes(), new byte[] { 0x01, (byte) 0xAB });
		// Discovery starts inside the connect callback, so its result comes first.
		assertEquals("discovered 1", events.get(1));
		assertEquals("state 2", events.get(2));

		lpcbt.discoverService();
		// discoverService switches notifications on by writing the enable value to the descriptor.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				comm.getDescriptor(UUID.fromString(po3.get_CLIENT_CHARACTERISTIC_CONFIG())).getValue());
		assertEquals("descriptor written", events.get(3));

		lpcbt.getIDPS();
		// Each read starts the next from its callback: protocol, name, firmware, hardware,
		// manufacturer, model, serial, all read once.
		assertEquals(7, events.size() - 4);
		assertTrue(events.contains("read " + po3.get_ACCESSORY_SERIAL() + " true"));
		assertEquals("com.jiuan.PO3", lpcbt.getProtocol());
		assertEquals("PO3 11070", lpcbt.getAcceMode());
		// The serial bytes 0x01, 0xAB come back as the hex string 01AB.
		assertEquals("01AB", lpcbt.getAcceSeri());

		byte[] frame = { (byte) 0xB0, 4, 0, 0, (byte) 0xAA, 0x0A, (byte) 0xB4 };
		lpcbt.sendData(device, frame);
		// The frame reaches the characteristic unchanged.
		assertArrayEquals(frame, shadow.getLatestWrittenBytes());

		comm.setValue(new byte[] { (byte) 0xA0, 5 });
		// A notification of A0 05 reaches the callback and is logged as A005.
		shadow.getGattCallback().onCharacteristicChanged(shadowOf(device).getBluetoothGatts().get(0), comm);
		assertEquals("changed A005", events.get(events.size() - 1));

		// On a disconnect the client turns the device's notifications off.
		shadow.notifyDisconnection(MAC);
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
				comm.getDescriptor(UUID.fromString(po3.get_CLIENT_CHARACTERISTIC_CONFIG())).getValue());
		assertEquals("state 0", events.get(events.size() - 1));
	}

	/** A read that comes back empty is reported once, as failed, and ends the chain. */
	@Test
	public void emptyInformationIsOneFailure() {
		ShadowBluetoothGatt shadow = connect("com.jiuan.PO3".getBytes(), new byte[] { 1 });
		lpcbt.discoverService();
		events.clear();
		// A characteristic with no value, delivered as a read with GATT_FAILURE.
		BluetoothGattCharacteristic empty = readable(po3.get_PROTOCOL_STRING(), null);
		shadow.getGattCallback().onCharacteristicRead(shadowOf(device).getBluetoothGatts().get(0), empty, BluetoothGatt.GATT_FAILURE);
		// Exactly one event: no read of the next characteristic follows the failure.
		assertEquals(1, events.size());
		assertEquals("read " + po3.get_PROTOCOL_STRING() + " false", events.get(0));
	}

	@Override
	public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
		events.add("state " + newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothDevice device, int status) {
		events.add("discovered " + status);
	}

	@Override
	public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
		events.add("scan " + device.getAddress() + " " + rssi);
	}

	@Override
	public void onCharacteristicChanged(BluetoothDevice device, byte[] data) {
		// Formats each byte as two upper-case hex digits, so 0xA0, 0x05 logs as A005.
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02X", b));
		events.add("changed " + hex);
	}

	@Override
	public void onCharacteristicRead(byte[] data, UUID uuid, int status, boolean state) {
		events.add("read " + uuid + " " + state);
	}

	/**
	 * Descriptor reads are not logged.
	 */
	@Override
	public void onDescriptorRead(byte[] data, UUID uuid, int status) {
	}

	@Override
	public void onDescriptorWrite() {
		events.add("descriptor written");
	}
}
