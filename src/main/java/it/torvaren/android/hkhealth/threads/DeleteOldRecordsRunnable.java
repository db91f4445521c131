/*
 * Runnable that stores a context, a patient and a day limit when it is built. Its run method
 * writes one INFO log entry, tagged with the class's simple name.
 */
package it.torvaren.android.hkhealth.threads;

import android.content.Context;
import android.util.Log;

import it.torvaren.android.hkhealth.util.Utility;

public class DeleteOldRecordsRunnable implements Runnable {
	protected Context	context;
	protected String	patient;
	protected int		dayLimit;

	public DeleteOldRecordsRunnable(Context context, String patient, int dayLimit) {
		super();
		this.context = context;
		this.patient = patient;
		this.dayLimit = dayLimit;
	}

	@Override
	public void run() {
		Utility.writeLog(Log.INFO, getClass().getSimpleName(), "BEGIN DeleteOldRecordsRunnable");
	}
}
