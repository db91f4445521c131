/*
 * Callback contract delivering an alert dialog's closing result as a string, tagged by request id.
 */
package it.torvaren.android.hkhealth.interfaces;

public interface IAlertDialogCloseListener {
	public void alertClosed(String requestId, String result);
}
