package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * @Description 查询状态信息
 */
final class StateInfoThread extends Thread {

	final BluetoothRequestHolder holder;

	StateInfoThread(final BluetoothRequestHolder holder) {
		this.holder = holder;
	}

	/**
	 * Fetches state info off the caller's thread, keyed by this holder's deviceKey.
	 */
	@Override
	public final void run() {
		this.holder.dataQueryService.getStateInfo(BluetoothRequestHolder
				.access$2700(this.holder, this.holder.deviceKey));
	}
}
