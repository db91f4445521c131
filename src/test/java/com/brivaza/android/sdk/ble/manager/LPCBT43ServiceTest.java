package com.brivaza.android.sdk.ble.manager;

import static com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter.frame;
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
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The bound BLE service with the host's adapter and GATT: a PO3 the scan finds is connected, its
 * services found, its information read, and identified; it then stands in the connected map and
 * the SDK's hub tells the oximeters' observers.
 */
@RunWith(RobolectricTestRunner.class)
public class LPCBT43ServiceTest {
	private static final String MAC = "8C:DE:52:00:00:01";
	private final PO3Control uuids = new PO3Control();
	private final Context context = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

	@After
	public void forget() {
		LPCBTService.mapBluetooth40DeviceConnected.clear();
	}

	private BluetoothGattCharacteristic readable(String uuid, String value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value.getBytes());
		return c;
	}

	private static byte[] words(byte[] b) {
		byte[] r = new byte[16];
		for (int i = 0; i < 16; i++)
			r[i] = b[(i / 4) * 4 + 3 - i % 4];
		return r;
	}

	@Test
	public void scannedPo3IsConnectedReadAndIdentified() {
		// The SDK's hub, which the BLE service reports connections to.
		final List<String> connected = new ArrayList<String>();
		DeviceManager.getInstance().initDeviceManager(context, "");
		DeviceManager.getInstance().initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
			public void msgDeviceConnect_Po(String mac, String type) {
				connected.add(mac + " " + type);
			}

			public void msgDeviceDisconnect_Po(String mac, String type) {
			}
		});
		LPCBT43Service service = ((LocalBinder) Robolectric.buildService(LPCBT43Service.class).create().get()
				.onBind(new Intent())).getService();
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("Pulse Oximeter");

		service.scanLpcbtDevice();
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.notifyConnection(MAC);
		assertTrue(service.lpcbtDevice instanceof PO3Control);

		BluetoothGattService idps = new BluetoothGattService(UUID.fromString(uuids.get_BLE_IDPS()), 0);
		idps.addCharacteristic(readable(uuids.get_PROTOCOL_STRING(), "com.jiuan.PO3"));
		idps.addCharacteristic(readable(uuids.get_ACCESSORY_NAME(), "PO3"));
		idps.addCharacteristic(readable(uuids.get_FIRMWARE_VERSION(), "1.0.2"));
		idps.addCharacteristic(readable(uuids.get_HARDWARE_VERSION(), "1.0.0"));
		idps.addCharacteristic(readable(uuids.get_ACCESSORY_MANUFA(), "iHealth"));
		idps.addCharacteristic(readable(uuids.get_ACCESSORY_MODEL(), "PO3 11070"));
		idps.addCharacteristic(readable(uuids.get_ACCESSORY_SERIAL(), "\u0001\u007f"));
		BluetoothGattService commService = new BluetoothGattService(UUID.fromString(uuids.get_COMM_SERVICE()[0]), 0);
		BluetoothGattCharacteristic comm = new BluetoothGattCharacteristic(UUID.fromString(uuids.get_COMM_TRANSMIT()[0]),
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		comm.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(uuids.get_CLIENT_CHARACTERISTIC_CONFIG()), 0));
		commService.addCharacteristic(comm);
		shadow.addDiscoverableService(idps);
		shadow.addDiscoverableService(commService);
		shadow.allowCharacteristicNotification(comm);
		// The stack reports the discovery after the connect callback.
		gatt.discoverServices();

		assertEquals("017F", service.getiDPS().getSerial());
		assertEquals(0xFA, shadow.getLatestWrittenBytes()[5] & 0xFF);

		int[] blocks = new int[48];
		for (int i = 0; i < 48; i++)
			blocks[i] = i * 7 + 3;
		int[] seqs = { 0x33, 0x32, 0x31, 0x30 };
		for (int f = 0; f < 4; f++) {
			int[] body = Arrays.copyOfRange(blocks, f * 12, f * 12 + 12);
			if (f == 0) {
				body = Arrays.copyOf(new int[] { 0xFB }, 13);
				System.arraycopy(blocks, 0, body, 1, 12);
			}
			comm.setValue(frame(seqs[f], body));
			shadow.getGattCallback().onCharacteristicChanged(gatt, comm);
		}
		byte[] r0 = new byte[16], r2 = new byte[16];
		for (int i = 0; i < 16; i++) {
			r0[i] = (byte) blocks[i];
			r2[i] = (byte) blocks[32 + i];
		}
		byte[] expected = words(XxteaDecryptor.decrypt(words(r2), XxteaDecryptor.decrypt(words(r0), new byte[16])));
		byte[] answer = shadow.getLatestWrittenBytes();
		assertEquals(0xFC, answer[5] & 0xFF);
		assertEquals(Arrays.toString(expected), Arrays.toString(Arrays.copyOfRange(answer, 6, 22)));

		comm.setValue(frame(0x01, 0xFD));
		shadow.getGattCallback().onCharacteristicChanged(gatt, comm);
		assertEquals(service.lpcbtDevice, LPCBTService.mapBluetooth40DeviceConnected.get("8CDE52000001"));
		assertEquals("[8CDE52000001 PO3]", connected.toString());

	}

	@Test
	public void emptyScanWindowEndsIdle() throws Exception {
		LPCBT43Service service = ((LocalBinder) Robolectric.buildService(LPCBT43Service.class).create().get()
				.onBind(new Intent())).getService();
		service.scanLpcbtDevice();
		Thread.sleep(3500);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent.add(i.getAction());
		assertTrue(sent.toString(), sent.contains(DeviceManager.MSG_BLE_IDLE));
	}
}
