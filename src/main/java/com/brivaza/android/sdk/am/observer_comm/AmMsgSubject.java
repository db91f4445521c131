/*
 * Passes connect and disconnect events to every attached observer, in the order they were
 * attached.
 */
package com.brivaza.android.sdk.am.observer_comm;

import java.util.Vector;

public class AmMsgSubject {
	/**
	 * Duplicates are kept, so an observer attached twice is notified twice, and no method removes
	 * one.
	 */
	private Vector<Interface_Observer_CommMsg_AM> observers = new Vector<Interface_Observer_CommMsg_AM>();

	public void attach(Interface_Observer_CommMsg_AM observer) {
		observers.add(observer);
	}

	public void notifyConnected(String mac, String type) {
		for (Interface_Observer_CommMsg_AM observer : observers) {
			observer.msgDeviceConnect_Am(mac, type);
		}
	}

	public void notifyDisconnected(String mac, String type) {
		for (Interface_Observer_CommMsg_AM observer : observers) {
			observer.msgDeviceDisconnect_Am(mac, type);
		}
	}
}
