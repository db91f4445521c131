/*
 * Base for Android services that exchange Message objects with bound clients through a Messenger.
 * A client registers by sending MSG_REGISTER_CLIENT with its replyTo Messenger; the handler keeps
 * that Messenger and broadcasts a READY bundle, and every other code goes to the subclass's
 * onReceiveMessage. Each start command copies the intent's extras into args before onStartService
 * runs, and onDestroy calls onStopService. Subclasses push results through send, which drops any
 * client whose send throws RemoteException.
 */
package it.torvaren.android.filodiretto.homecare.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.ArrayList;

public abstract class AbstractService extends Service {
    /**
	 * CLIENTS
	 */
    public static final int	MSG_REGISTER_CLIENT = 9991;
    /**
     * Subclasses must not use 9991 or 9992 for their own message codes, because IncomingHandler
     * consumes these two before onReceiveMessage is reached.
     */
    public static final int MSG_UNREGISTER_CLIENT = 9992;
    /**
     * Reply Messengers of registered clients; a client that registers twice is added twice and
     * then receives every broadcast twice.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

	/**
	 * Messenger receiving messages from clients
	 */
	final Messenger	mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Bundle of arguments
	 */
	protected Bundle args;

	@SuppressLint("HandlerLeak")
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_REGISTER_CLIENT:
				Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Client registered: "+msg.replyTo);
				mClients.add(msg.replyTo);
				// READY goes to every registered client, not only the new one, each time any
				// client registers.
				ready();
				break;
			case MSG_UNREGISTER_CLIENT:
				Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Client un-registered: "+msg.replyTo);
				mClients.remove(msg.replyTo);
				break;
			default:
				onReceiveMessage(msg);
				break;
			}
		}
	}
	
	public abstract void onReceiveMessage(Message msg);

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Service Started.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which START_STICKY gives when the system restarts the service with no
		// pending start, skips onStartService and leaves args unchanged.
		if (intent != null){
			args = intent.getExtras();
			onStartService();
			Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Received start id "+startId+": "+intent);
		}
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onStopService();
		Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE,"Service Stopped.");
	}

	protected void send(Message msg){
		// Iterates from the end so that removing a dead client by index does not shift clients
		// still to be visited.
		for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
            	Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Sending message to clients: "+msg);
                // Message.obtain copies the message, so each client is sent its own instance.
                mClients.get(i).send(Message.obtain(msg));
            }
            catch (RemoteException e) {
            	Utility.writeLog(Log.DEBUG, Tag.LOG_SERVICE, "Client is dead. Removing from list: "+i);
                mClients.remove(i);
            }
        }
	}
	
	public void ready(){
		Message ready = new Message();
		ready.what = MSG_REGISTER_CLIENT;
		Bundle b = new Bundle();
		b.putString(Tag.MSG_GENERIC, "READY");
		ready.obj = b;
		send(ready);
	}
	
	public abstract void onStartService();
	
	public abstract void onStopService();
}
