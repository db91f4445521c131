/*
 * The receiver is registered for the discovery start, found and finished actions. It fills the
 * manager's shared queue while a scan runs and drains it when the scan ends.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Queues the scales a discovery finds and, once it has finished, connects them one by one on a
 * worker thread, since an RFCOMM connect blocks.
 */
final class DiscoveryReceiver extends BroadcastReceiver {
	final HSCommManager manager;

	DiscoveryReceiver(HSCommManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			// A new discovery drops whatever the previous scan had queued but not yet connected.
			manager.queue.clear();
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device == null ? null : device.getName();
			// Devices with no name are skipped, as is any name without HS3, HS4S or HS5.
			if (name != null && (name.contains("HS3") || name.contains("HS4S") || name.contains("HS5"))) {
				manager.queue.offer(device);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// A single thread connects the queued devices in order, so each connect ends before
			// the next starts.
			new Thread() {
				@Override
				public void run() {
					BluetoothDevice device;
					while ((device = (BluetoothDevice) manager.queue.poll()) != null) {
						manager.startBlueToothConnect(device);
					}
				}
			}.start();
		}
	}
}
