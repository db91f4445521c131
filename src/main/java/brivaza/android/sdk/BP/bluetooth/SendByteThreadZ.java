/*
 * Sends one command byte through the control's Bluetooth link on its own thread, so the caller
 * does not wait.
 */
package brivaza.android.sdk.BP.bluetooth;

final class SendByteThreadZ extends Thread {
	private final byte command;
	private BPControl control;
	
	SendByteThreadZ(BPControl control,byte paramByte) {
		super();
		this.control = control;
		this.command = paramByte;
	}

	public final void run() {
		this.control.commBlueTooth.sendCommand(this.command);
	}
}
