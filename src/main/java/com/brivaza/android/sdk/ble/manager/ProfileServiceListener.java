package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

/**
 * Tracks the GATT profile proxy. It registers gattCallback when profile type 7 connects and clears
 * service.bluetoothGatt when that profile goes away.
 */
final class ProfileServiceListener implements BluetoothProfile.ServiceListener{

	final LPCBT422Service service;

	ProfileServiceListener(LPCBT422Service service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(int type, BluetoothProfile profile) {

		if (type == 7) {
			service.bluetoothGatt = (BluetoothGatt) profile;

			/* 注册程序 */
			service.bluetoothGatt.registerApp(LPCBT422Service.createGattCallback(service));

		}

	}

	@Override
	public final void onServiceDisconnected(int type) {

		if (type == 7) {

			/* 断开服务 */
			if (service.bluetoothGatt != null) {
				service.bluetoothGatt.unregisterApp();
			}
			// With gatt null, the callback's gatt checks stop all handling of connection events.
			service.bluetoothGatt = null;
		}

	}
	
}
