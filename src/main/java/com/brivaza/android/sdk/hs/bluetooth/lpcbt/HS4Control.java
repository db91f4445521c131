package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;
import com.brivaza.android.sdk.hs.bluetooth.Connection;
import com.brivaza.android.sdk.hs.bluetooth.DataListener;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.hs.bluetooth.PacketCallback;
import com.brivaza.android.sdk.hs.bluetooth.PacketParser;

import java.util.Vector;

/**
 * The HS4 body scale over BLE ("Body Scale"). It speaks the HS4S frames, so hs4sControl does the
 * work; this class is its link: notified bytes are rebuilt into frames for its listeners, and
 * what it writes goes out through the service. The scale's 0xFD (channel connected) reports the
 * device identified to the BLE layer.
 */
public class HS4Control extends BaseLpcbtDevice implements Connection, PacketCallback, DataListener {
	private ConnectionCallback connectionCallback;
	private LPCBTService service;
	private BluetoothDevice device;
	public Hs4sControl hs4sControl;
	private Vector<DataListener> listeners = new Vector<DataListener>();
	private PacketParser parser = new PacketParser();
	private LcbtCommand command = new LcbtCommand() {
		@Override
		public void b(byte[] data) {
			parser.feed(data, data.length);
		}
	};

	public HS4Control(ConnectionCallback connectionCallback, LPCBTService service, BluetoothDevice device) {
		this.connectionCallback = connectionCallback;
		this.service = service;
		this.device = device;
		parser.setCallback(this);
		listeners.add(this);
	}

	/** Called once the device information is read: the HS4S control opens its handshake. */
	@Override
	public void identification() {
		hs4sControl = new Hs4sControl(this, service.getContext(), device);
	}

	@Override
	public void onPacket(byte[] packet) {
		if (packet == null || packet.length < 6) {
			return;
		}
		for (DataListener listener : listeners) {
			listener.onPacket(packet[5] & 0xFF, packet);
		}
	}

	@Override
	public void onPacket(int cmd, byte[] packet) {
		if (cmd == 0xFD) {
			connectionCallback.a(true, device);
		}
	}

	@Override
	public void addListener(DataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void write(byte[] bytes) {
		service.sendData(device, bytes, command);
	}

	@Override
	public void close() {
		disconnect();
	}

	@Override
	public void disconnect() {
		service.disconnect(device);
	}

	@Override
	public void discoverService() {
		service.discoverService();
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public DeviceInfo getIDPS() {
		return service.getiDPS();
	}

	@Override
	public LcbtCommand getLcbtCommand() {
		return command;
	}

	/**
	 * 16-bit Bluetooth UUIDs in the base form: 180A is the standard Device Information service,
	 * 2902 the client configuration descriptor.
	 */
	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * The code names no comm service of its own for the HS4: these are the vendor service FF70 and
	 * characteristic FF71 the PO3 of the same BLE layer uses.
	 */
	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[] { "0000FF71-0000-1000-8000-00805f9b34fb" };
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[] { "0000FF70-0000-1000-8000-00805f9b34fb" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "0000FF71-0000-1000-8000-00805f9b34fb" };
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_PROTOCOL_STRING() {
		return "00002a30-0000-1000-8000-00805f9b34fb";
	}
}
