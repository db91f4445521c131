/*
 * Starts a history request on a worker thread when offNum, taken from byte 2 of the start packet,
 * is non-zero. Otherwise it sends the observer a null history callback.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * Historical data requests
 */
final class HistoryStartThread extends Thread {
	final PO3Control control;
	HistoryStartThread(PO3Control control){
		this.control=control;
	}
	@Override
	public final void run() {
			if(control.offNum != 0){
				control.getHistoryDatas();
			}else{
				control.observer.msgHistroyData(null);
			}
	}
}
