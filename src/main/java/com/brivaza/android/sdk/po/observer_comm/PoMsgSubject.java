/*
 * Relays oximeter connect and disconnect events to every attached observer, in attach order, on
 * the thread that calls notify.
 */
package com.brivaza.android.sdk.po.observer_comm;

import java.util.Vector;

public class PoMsgSubject {
	private Vector<Interface_Observer_CommMsg_PO> observers = new Vector<Interface_Observer_CommMsg_PO>();

	/**
	 * Nothing filters duplicates, so an observer attached twice hears each event twice.
	 */
	public void attach(Interface_Observer_CommMsg_PO observer) {
		observers.add(observer);
	}

	public void notifyConnected(String mac, String type) {
		for (Interface_Observer_CommMsg_PO observer : observers) {
			observer.msgDeviceConnect_Po(mac, type);
		}
	}

	public void notifyDisconnected(String mac, String type) {
		for (Interface_Observer_CommMsg_PO observer : observers) {
			observer.msgDeviceDisconnect_Po(mac, type);
		}
	}
}
