package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.util.PO3DataHelper;

/**
 * Sends each collected history chunk to the observer as its own callback, tagged with the
 * colon-less address and the device serial.
 */
final class HistoryDeliveryThread extends Thread {
	final PO3Control control;
	HistoryDeliveryThread(PO3Control control){
		this.control=control;
	}
	@Override
	public final void run() {
		for (int i = 0; i < control.historyDataList.size(); i++) {
			control.observer.msgHistroyData(PO3DataHelper.toHistoryData(
					control.context,
					control.getDevice().getAddress().replaceAll(":", ""),
					control.service.getiDPS().getSerial(),
					(byte[]) control.historyDataList.get(i)));
		}
	}
}
