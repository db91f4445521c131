package it.torvaren.android.filodiretto.homecare.services;

import android.os.Message;
import android.util.Log;

import it.torvaren.android.hkhealth.util.Utility;

public class ConnectionCheckService extends AbstractService {

	public static final int CHECK_OK = 2;
	public static final int CHECK_KO = 3;

	private Thread thread;

	@Override
	public void onStartService() {
		// Sends CHECK_OK or CHECK_KO to all clients every 30 seconds. The loop ends only on an
		// exception, such as an interrupt during sleep. Each start command replaces the previous thread.
		if (thread != null) {
			thread.interrupt();
		}
		thread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						boolean isConnected = Utility
								.CheckInternet(getBaseContext());
						Message msg = new Message();
						if (isConnected) {
							msg.what = CHECK_OK;
						} else {
							msg.what = CHECK_KO;
						}
						send(msg);
						sleep(30000);
					}
				} catch (Exception e) {
					Utility.writeLog(Log.ERROR, "ConnectionCheckService", e.getMessage());
				}
			};
		};
		thread.start();
	}

	@Override
	public void onStopService() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		
	}

	@Override
	public void onReceiveMessage(Message msg) {
		
	}
}
