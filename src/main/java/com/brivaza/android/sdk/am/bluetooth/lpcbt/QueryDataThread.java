package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * @Description 查询数据线程
 */
final class QueryDataThread extends Thread {

	final BluetoothRequestHolder holder;

	QueryDataThread(final BluetoothRequestHolder holder) {
		this.holder = holder;
	}

	/**
	 * Runs the data query off the caller's thread, keyed by this holder's deviceKey.
	 */
	@Override
	public final void run() {
		this.holder.dataQueryService.queryData(BluetoothRequestHolder
				.access$2700(this.holder, this.holder.deviceKey));
	}
}
