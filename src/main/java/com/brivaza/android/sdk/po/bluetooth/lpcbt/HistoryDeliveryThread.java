package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.util.PO3DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each collected history chunk to the observer as its own callback, tagged with the
 * colon-less address and the device serial. The chunks are taken from the control when the
 * thread is made, so the next sync collects only its own.
 */
final class HistoryDeliveryThread extends Thread {
	final PO3Control control;
	private final List historyDataList;
	HistoryDeliveryThread(PO3Control control){
		this.control=control;
		this.historyDataList = new ArrayList(control.historyDataList);
		control.historyDataList.clear();
	}
	@Override
	public final void run() {
		for (int i = 0; i < historyDataList.size(); i++) {
			control.observer.msgHistroyData(PO3DataHelper.toHistoryData(
					control.context,
					control.getDevice().getAddress().replaceAll(":", ""),
					control.service.getiDPS().getSerial(),
					(byte[]) historyDataList.get(i)));
		}
	}
}
