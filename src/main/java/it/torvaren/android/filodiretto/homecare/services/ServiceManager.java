/*
 * Starts the given service class and binds to it, and, once the connection callback fires, sends a
 * register message whose replyTo is the incoming Messenger. stop undoes these steps in reverse
 * order. The fields service and bound are the shared state: bound means an unbind is owed, and
 * service means a Messenger is live.
 */
package it.torvaren.android.filodiretto.homecare.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * Client side of an AbstractService: starts it with the arguments as extras "ARG0", "ARG1", ...,
 * binds to it and registers the incoming handler, which then gets every message the service sends.
 * stop undoes all of it and may be called again.
 */
public class ServiceManager {

	private Context context;
	private Class<? extends AbstractService> serviceClass;
	private Messenger incoming;
	/**
	 * Stays null from bindService until onServiceConnected, and again after a disconnect; stop
	 * skips the unregister message while it is null.
	 */
	private Messenger service = null;
	/**
	 * True only when bindService returned true; onServiceDisconnected leaves it set, so stop still
	 * unbinds.
	 */
	private boolean bound = false;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = new Messenger(binder);
			Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
			// stop sends this same Messenger as the replyTo of the unregister message.
			msg.replyTo = incoming;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				Utility.writeLog(Log.ERROR, Tag.LOG_SERVICE, "Register client: " + e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	public ServiceManager(Context context, Class<? extends AbstractService> serviceClass, Handler incomingHandler) {
		this.context = context;
		this.serviceClass = serviceClass;
		this.incoming = new Messenger(incomingHandler);
	}

	public void start(String... args) {
		Intent intent = new Intent(context, serviceClass);
		// For start("a", "b") the extras are ARG0="a" and ARG1="b"; with no arguments, no extras
		// are put.
		for (int i = 0; i < args.length; i++)
			intent.putExtra("ARG" + i, args[i]);
		context.startService(intent);
		// The bind intent carries no extras; only the start intent passes the arguments.
		bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		if (bound) {
			if (service != null) {
				Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
				msg.replyTo = incoming;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Utility.writeLog(Log.ERROR, Tag.LOG_SERVICE, "Unregister client: " + e.getMessage());
				}
			}
			context.unbindService(connection);
			bound = false;
			service = null;
		}
		// Runs even when not bound, so a second stop only repeats stopService.
		context.stopService(new Intent(context, serviceClass));
	}
}
