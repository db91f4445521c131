/*
 * Receives a broadcast carrying USERNAME and PASSWORD extras and starts MeasureSendRunnable on a
 * new thread, so the upload work runs outside onReceive, which runs on the main thread.
 */
package it.torvaren.android.filodiretto.homecare.services.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.torvaren.android.hkhealth.util.Utility;

public class MeasureSend extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "onReceive fired!");
		String username = intent.getStringExtra("USERNAME");
		String password = intent.getStringExtra("PASSWORD");
        new Thread(new MeasureSendRunnable(context, username, password)).start();
    }
}
