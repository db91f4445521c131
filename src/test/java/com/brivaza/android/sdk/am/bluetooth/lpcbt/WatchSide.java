package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.ble.manager.ServiceSide;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor's side for the tests: records the frames the control writes through the BLE service
 * and builds the frames a monitor answers with.
 */
class WatchSide extends ServiceSide {

	WatchSide() {
		super("00:11:22:AA:BB:CC");
	}

	/** The commands written (the byte after 0xAA), in order. */
	synchronized List<Integer> commands() {
		List<Integer> commands = new ArrayList<Integer>();
		for (byte[] p : written) {
			commands.add(p[5] & 0xFF);
		}
		return commands;
	}
}
