package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * @Description 查询状态信息
 */
final class StateInfoThread extends Thread {

	final LPCBTProtocol holder;

	StateInfoThread(final LPCBTProtocol holder) {
		this.holder = holder;
	}

	/**
	 * Fetches state info off the caller's thread, read from the holder's last response.
	 */
	@Override
	public final void run() {
		this.holder.listener.getStateInfo(LPCBTProtocol
				.payloadOf(this.holder, this.holder.response));
	}
}
