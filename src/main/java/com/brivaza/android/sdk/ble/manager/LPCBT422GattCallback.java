/*
 * Drives one GATT connection through LPCBT422Service. On connect it picks a controller class from
 * the device name and starts service discovery. It then locates the communication service and
 * enables notifications on its receive characteristic. The descriptor write that follows starts a
 * chain of identity reads: protocol, name, firmware, hardware, manufacturer, model and serial.
 * Each read result is stored in a static field of the service and in service.idps, and the serial
 * hands off to gattCallback. Notifications go to the connected device's command object, and
 * disconnects remove the device and report state 0.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

final class LPCBT422GattCallback extends BluetoothGattCallback {

	/**
	 * Cleared at the start of each discovery and set only when an "Activity" device exposes the
	 * alternate communication service.
	 */
	boolean activityFound = false;

	final LPCBT422Service service;

	LPCBT422GattCallback(LPCBT422Service service) {
		this.service = service;
	}

	@Override
	public final void onCharacteristicChanged(
			BluetoothGattCharacteristic characteristic) {



		// The MAC is taken from service.currentDevice, so each notification is credited to the
		// last connected device.
		String mac = service.currentDevice.getAddress().replace(":", "");

		// Until the device is recorded in the connected map, data goes to the service-level
		// dataCallback; after that it goes to the device's own command object.
		BaseLpcbtDevice baseLpcbtDevice = (BaseLpcbtDevice) LPCBT422Service.mapBluetooth40DeviceConnected.get(mac);
		if(baseLpcbtDevice == null){
			service.dataCallback.b(characteristic.getValue());
		}else{
			baseLpcbtDevice.getLcbtCommand().b(characteristic.getValue());
		}

	}

	@Override
	public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

		// Each branch stores one identity field and then requests the next, so only one read is
		// outstanding at a time; a read that never completes stops the chain there.
		UUID uuid = characteristic.getUuid();


		/* 读取支持的服务 */
		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_PROTOCOL_STRING()))){

			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// reached; if it were, the earlier static value would be forwarded.
				LPCBT422Service.protocol = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}

			service.idps.a(LPCBT422Service.protocol);

			LPCBT422Service.readAccessoryName(service, service.currentDevice);
		}


		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_NAME()))){

			try {
				LPCBT422Service.acceName = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			service.idps.b(LPCBT422Service.acceName);

			LPCBT422Service.readFirmwareVersion(service, service.currentDevice);


		}

		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_FIRMWARE_VERSION()))){

			/* 固件号 */
			try {
				LPCBT422Service.acceFirm = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.c(LPCBT422Service.acceFirm);

			LPCBT422Service.readHardwareVersion(service, service.currentDevice);
		}

		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_HARDWARE_VERSION()))){


			/* 硬件号*/
			try {
				LPCBT422Service.acceHard = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.d(LPCBT422Service.acceHard);


			LPCBT422Service.readManufacturer(service, service.currentDevice);
		}


		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MANUFA()))){
			/* 厂商名称 */
			try {
				LPCBT422Service.acceManu = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.e(LPCBT422Service.acceManu);

			LPCBT422Service.readModel(service, service.currentDevice);
		}


		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MODEL()))){
			/* 型号名称 */
			try {
				LPCBT422Service.acceMode = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.f(LPCBT422Service.acceMode);

			LPCBT422Service.readSerial(service, service.currentDevice);
		}

		if(uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_SERIAL()))){
			/* 序列号 */

			LPCBT422Service.acceSeri = LPCBT422Service.bytesToHex(service, characteristic.getValue());
			// The serial is the only field kept as hex rather than decoded as text.
			service.idps.g(LPCBT422Service.acceSeri);


			// End of the read chain; control passes to the same gattCallback that was given to the
			// controller constructor.
			service.gattCallback.a();
		}

	}

	@Override
	public final void onConnectionStateChange(BluetoothDevice device,int status,int newState) {

		// Connection events are ignored until ProfileServiceListener has set service.bluetoothGatt.
		if (newState == BluetoothProfile.STATE_CONNECTED && service.bluetoothGatt != null) {
			// Recorded before discovery, because notifications and the read chain take the MAC and
			// target from currentDevice.
			service.currentDevice = device;

			// Names are tested in this order, and the first match wins; a name matching none
			// leaves the old controller in place and starts no discovery. For example, "AM3S-01"
			// gets AM3SControl.
			if (device.getName().contains("AM3S")) {

				// connection and lpcbtDevice point to the same controller; lpcbtDevice supplies
				// the UUID getters used by discovery and the read chain.
				service.connection = new AM3SControl(service.gattCallback, service, device);
				service.lpcbtDevice = service.connection;

				/* 开始读取服务 */
				service.discoverService();
			} else if (device.getName().contains("Activity")) {

				service.connection  = new AM3Control(service.gattCallback, service, device);
				service.lpcbtDevice = service.connection;

				/* 开始读取服务 */
				service.discoverService();
			}else if(device.getName().contains("Pulse")){
				service.connection  = new PO3Control(service.gattCallback, service, device);
				service.lpcbtDevice = service.connection;

				/* 开始读取服务 */
				service.discoverService();
			}else if(device.getName().contains("Body")){
				service.connection  = new HS4Control(service.gattCallback, service, device);
				service.lpcbtDevice = service.connection;

				/* 开始读取服务 */
				service.discoverService();
			}

		}
		// Disconnects are dropped once the service is destroyed.
		if (newState == BluetoothProfile.STATE_DISCONNECTED && service.bluetoothGatt != null
				&& !service.destroyed) {
			String mac = device.getAddress().replace(":", "");
			
			// Dropping the entry makes later notifications for this MAC fall back to dataCallback.
			LPCBT422Service.mapBluetooth40DeviceConnected.remove(mac);
			service.deviceManager.lpcbtconnectCall.a(device, 0);
		}
	
	
	}

	@Override
	public final void onDescriptorRead(BluetoothGattDescriptor descriptor,
			int status) {
		final BluetoothGattCharacteristic characteristic = descriptor
				.getCharacteristic();
		
		// Notifications are enabled on the characteristic that owns the descriptor just read.
		service.enableNotification(true, characteristic);
	
	}

	@Override
	public final void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
		
		// A finished descriptor write means notifications are on, so the identity read chain can
		// begin.
		LPCBT422Service.readProtocolString(service);
		
	}

	@Override
	public final void onScanResult(BluetoothDevice device, int RSSI,byte[] scanRecord) {


		// Only non-broadcast advertisements from names containing "Pulse" lead to a connect.
		if (!service.checkIfBroadcastMode(scanRecord)) {
			if (device.getName() != null && device.getName().contains("Pulse")) {
				service.connectLater(device);
			} 
		}
	
	}

	@Override
	public final void onServicesDiscovered(BluetoothDevice device, int status) {

		/* 存储可以用的服务 */
		if (status == 0) {


			/* 先获取全部的服务 */
			List<BluetoothGattService> list = service.bluetoothGatt
					.getServices(device);

			// Reset so that a previous device's match cannot keep the alternate UUIDs switched on.
			activityFound = false;
			for (BluetoothGattService ser : list) {
				/* 判断是否开启了通讯服务 */
				if(device.getName().contains("Activity")){
					// UUID.toString yields lowercase hex, so this lowercase literal can match by
					// plain string equality.
					if (ser.getUuid().toString().equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {

						service.useAlternateUuids = true;

						activityFound = true;
					}
				}
				
			}

			if(!activityFound){
				service.useAlternateUuids = false;
			}

			// Index 1 of each get_COMM_* array is the alternate set and index 0 the default; an
			// "Activity" device exposing the matching service reads index 1 of all three arrays.
			String serviceUUID = service.useAlternateUuids ? service.lpcbtDevice.get_COMM_SERVICE()[1] : service.lpcbtDevice
					.get_COMM_SERVICE()[0];

					/* 获取当前服务 */
					final BluetoothGattService gattService = service.bluetoothGatt.getService(
							device, UUID.fromString(serviceUUID));

					// Without the communication service, notifications are never enabled, so the
					// descriptor write and the read chain never happen.
					if (gattService == null) {
						return;
					}

					
					/* 开始获取特征 */
					String TRANSUUID = service.useAlternateUuids ? service.lpcbtDevice.get_COMM_TRANSMIT()[1] : service.lpcbtDevice
							.get_COMM_TRANSMIT()[0];


					BluetoothGattCharacteristic transmitCharacteristic = gattService
							.getCharacteristic(UUID.fromString(TRANSUUID));

					String RECEVUUID = service.useAlternateUuids ? service.lpcbtDevice.get_COMM_RECEIVE()[1] : service.lpcbtDevice
							.get_COMM_RECEIVE()[0];

					final BluetoothGattCharacteristic receiveCharacteristic = gattService
							.getCharacteristic(UUID.fromString(RECEVUUID));

					// Only the receive characteristic is checked; the three maps are all keyed by
					// the colon-free MAC.
					if (receiveCharacteristic != null) {

						/* 储存可用的服务 */
						service.deviceStateMap.put(device.getAddress().replace(":", ""), service.lpcbtDevice);

						/* 储存服务对象 */
						service.serviceMap.put(device.getAddress().replace(":", ""), gattService);

						/* 储存发送的对象 */
						service.characteristicMap.put(device.getAddress().replace(":", ""), transmitCharacteristic);

						/* 打开特征 */
						service.enableNotification(true, receiveCharacteristic);
					}
					
					
					
	
				}
	
	}
}
