/*
 * Starts client verification for one device through BPControl.verifyClient, and skips it entirely
 * while the control's measuring flag is set.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.content.Context;

final class ConnectRunnable implements Runnable{
	private final String address;
	private final Context context;
	private final String name;
	private BPControl control;

	ConnectRunnable(BPControl control ,Context paramContext, String paramString1, String paramString2) {
		this.control = control;
		this.context = paramContext;
		this.address = paramString1;
		this.name = paramString2;
	}

	public final void run() {
		if (!control.measuring) {
			BPControl.verifyClient(this.control,this.context, this.address, this.name);
		}
	}
}
