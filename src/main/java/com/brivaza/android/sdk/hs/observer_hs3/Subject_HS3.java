/*
 * Relays each HS3 event to every attached observer in attach order, with one notify method per
 * callback and the callbacks running on the notifying thread.
 */
package com.brivaza.android.sdk.hs.observer_hs3;

import java.util.Vector;

public class Subject_HS3 {
	private Vector<Interface_Observer_HS3> observers = new Vector<Interface_Observer_HS3>();

	/**
	 * An observer attached twice receives every event twice.
	 */
	public void attach(Interface_Observer_HS3 observer) {
		observers.add(observer);
	}

	public void notifyObserverConnectResult(boolean connected) {
		for (Interface_Observer_HS3 observer : observers) {
			observer.msgConnectResult(connected);
		}
	}

	public void notifyObserverUserStatus(int userStatus) {
		for (Interface_Observer_HS3 observer : observers) {
			observer.msgUserStatus(userStatus);
		}
	}

	public void notifyObserverErrorMsg(int errorCode) {
		for (Interface_Observer_HS3 observer : observers) {
			observer.msgError(errorCode);
		}
	}

	/**
	 * The JSON strings pass through untouched; nothing here parses or checks them.
	 */
	public void notifyObserverResult(String resultJson) {
		for (Interface_Observer_HS3 observer : observers) {
			observer.msgResult(resultJson);
		}
	}

	public void notifyObserveroffLineData(String offlineJson) {
		for (Interface_Observer_HS3 observer : observers) {
			observer.msgOffLineData(offlineJson);
		}
	}
}
