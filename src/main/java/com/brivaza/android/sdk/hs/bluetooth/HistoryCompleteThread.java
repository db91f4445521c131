package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Reports the collected records, keeping only those after the last sync marker.
 */
final class HistoryCompleteThread extends Thread {
	final HS3Control control;

	HistoryCompleteThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserveroffLineData(control.changeHS3ByteArray2Json(
				"offlineData", control.historyBytes, false));
	}
}
