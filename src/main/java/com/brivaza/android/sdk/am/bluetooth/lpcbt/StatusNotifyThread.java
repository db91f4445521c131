/*
 * The flag is fixed at construction and delivered unchanged to msgUserStatus_AM3 when run
 * executes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Reports the authorization status to the AM3 observer.
 */
final class StatusNotifyThread extends Thread {

	final OpenApiThread request;

	private final int flag;

	StatusNotifyThread(final OpenApiThread request, final int flag) {
		this.request = request;
		this.flag = flag;
	}

	@Override
	public final void run() {
		// This walks request, holder, dialog request and control. If any link is null, a
		// NullPointerException is thrown on this thread.
		this.request.holder.request.control.observer.msgUserStatus_AM3(this.flag);
	}
}
