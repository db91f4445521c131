package it.torvaren.android.hkhealth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxMeasureFragment;
import it.torvaren.android.hkhealth.instrlib.ihealth.drivers.PO3;

/**
 * Watches the Bluetooth adapter for a measure page: state, discovery and bonding come back
 * through the SimpleBluetoothHandler callbacks. It also keeps the activity's deviceMap (address
 * to instrument code) filled with the bonded instruments, and for the oximetry page with the
 * oximeters the SDK connects, so the pages can offer them without a search. It stays registered
 * until destroy.
 */
public class SimpleBluetoothManager {

	/**
	 * The instrument codes the measure pages look for; a bonded device whose name holds one is an
	 * instrument.
	 */
	private static final String[] INSTRUMENTS = { "BP5", "HS3", "PO3" };

	private SimpleBluetoothHandler handler;
	private MainActivity activity;
	private BluetoothAdapter adapter;

	public SimpleBluetoothManager(SimpleBluetoothHandler handler, MainActivity activity) {
		this.handler = handler;
		this.activity = activity;
		adapter = BluetoothAdapter.getDefaultAdapter();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		activity.registerReceiver(bluetoothReceiver, filter);

		if (isBluetoothEnabled()) {
			for (BluetoothDevice device : adapter.getBondedDevices())
				addInstrument(device);
		}
		// The oximeter is a BLE device, seldom bonded: the SDK's hub finds and lists it.
		if (adapter != null && handler instanceof PulsoxMeasureFragment)
			PO3.startScan(activity);
	}

	public boolean isBluetoothEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	public void startDiscovery() {
		adapter.startDiscovery();
	}

	/**
	 * Unregisters the receiver and stops a running discovery.
	 */
	public void destroy() {
		activity.unregisterReceiver(bluetoothReceiver);
		if (adapter != null && adapter.isDiscovering())
			adapter.cancelDiscovery();
	}

	private void addInstrument(BluetoothDevice device) {
		String name = device.getName();
		for (String code : INSTRUMENTS) {
			if (name != null && name.contains(code))
				activity.deviceMap.put(device.getAddress(), code);
		}
	}

	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothDevice.ERROR) == BluetoothAdapter.STATE_ON) {
					for (BluetoothDevice device : adapter.getBondedDevices())
						addInstrument(device);
					handler.btOn();
				} else {
					handler.btOff();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				handler.btDiscoveryStarted();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				handler.btDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				handler.btDiscoveryFinished();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// As the BP5 driver: only BONDING to BONDED and BONDED to NONE are reported.
				if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
					addInstrument(device);
					handler.btDeviceBonded();
				} else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
					activity.deviceMap.remove(device.getAddress());
					handler.btDeviceNotBonded();
				}
			}
		}
	};
}
