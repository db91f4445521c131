/*
 * Relays scale connect and disconnect events to every attached observer, in attach order, on the
 * thread that calls notify.
 */
package com.brivaza.android.sdk.hs.observer_comm;

import java.util.Vector;

public class HsMsgSubject {
	private Vector<Interface_Observer_CommMsg_HS> observers = new Vector<Interface_Observer_CommMsg_HS>();

	/**
	 * Nothing filters duplicates, so an observer attached twice hears each event twice.
	 */
	public void attach(Interface_Observer_CommMsg_HS observer) {
		observers.add(observer);
	}

	public void notifyConnected(String mac, String type) {
		for (Interface_Observer_CommMsg_HS observer : observers) {
			observer.msgDeviceConnect_Hs(mac, type);
		}
	}

	public void notifyDisconnected(String mac, String type) {
		for (Interface_Observer_CommMsg_HS observer : observers) {
			observer.msgDeviceDisconnect_Hs(mac, type);
		}
	}
}
