package it.torvaren.android.filodiretto.homecare;

/**
 * An error a service passes to its clients: the app's error code and the message.
 */
public class ErrorMessage {

	private int errCode;
	private String errMsg;

	public ErrorMessage(int errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
}
