package it.torvaren.android.hkhealth.interfaces;

/**
 * Interfaccia per la gestione del cancellaione della progress dialog
 *
 */
public interface IProgressDialogCancelListener {
	/**
	 * requestId identifies the pending request whose progress dialog was cancelled.
	 */
	void onCancel(String requestId);
}
