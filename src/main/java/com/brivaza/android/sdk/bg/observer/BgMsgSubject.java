/*
 * Keeps the connection-state observers in the order they were attached, and tells each one when a
 * meter disconnects.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Observers of the BG connection state.
 */
public class BgMsgSubject {
	private Vector<Interface_Observer_BGCoomMsg> observerList = new Vector<Interface_Observer_BGCoomMsg>();

	public void attach(Interface_Observer_BGCoomMsg observer) {
		observerList.add(observer);
	}

	/**
	 * Enumerates the live Vector, so observers attached later can still appear.
	 */
	public Enumeration observers() {
		return observerList.elements();
	}

	public void notifyDisconnect(String mac, String type) {
		for (Interface_Observer_BGCoomMsg o : observerList)
			o.msgDeviceDisconnect_Bg(mac, type);
	}
}
