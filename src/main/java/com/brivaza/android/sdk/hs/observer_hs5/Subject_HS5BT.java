/*
 * Relays the HS5 user-slot outcome to every attached observer, in attach order, on the notifying
 * thread.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

import java.util.Vector;

public class Subject_HS5BT {
	private Vector<Interface_Observer_HS5BT> observers = new Vector<Interface_Observer_HS5BT>();

	public void attach(Interface_Observer_HS5BT observer) {
		observers.add(observer);
	}

	public void notifyObserverResult(boolean success) {
		for (Interface_Observer_HS5BT observer : observers) {
			observer.msgResult(success);
		}
	}
}
