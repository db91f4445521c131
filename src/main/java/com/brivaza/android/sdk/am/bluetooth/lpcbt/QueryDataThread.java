package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * @Description 查询数据线程
 */
final class QueryDataThread extends Thread {

	final LPCBTProtocol holder;

	QueryDataThread(final LPCBTProtocol holder) {
		this.holder = holder;
	}

	/**
	 * Runs the data query off the caller's thread, read from the holder's last response.
	 */
	@Override
	public final void run() {
		this.holder.listener.queryData(LPCBTProtocol
				.payloadOf(this.holder, this.holder.response));
	}
}
