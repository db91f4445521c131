/*
 * Fans each meter event out to the attached observers by calling the matching method on each one
 * in turn.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Vector;

/**
 * Passes each meter event on to every attached observer, in the order they were attached.
 */
public class Subject_BG {
	/**
	 * The list only grows. An observer attached twice is called twice per event, and an exception
	 * thrown by one observer stops delivery to the observers after it.
	 */
	private Vector<Interface_Observer_BG> observers = new Vector<Interface_Observer_BG>();

	public void attach(Interface_Observer_BG observer) {
		observers.add(observer);
	}

	public void notifyObserverUserStatus(int status) {
		for (Interface_Observer_BG o : observers)
			o.msgUserStatus(status);
	}

	public void notifyObserverDeviceReady() {
		for (Interface_Observer_BG o : observers)
			o.msgDeviceReady();
	}

	public void notifyObserverErrorMsg(int error) {
		for (Interface_Observer_BG o : observers)
			o.msgError(error);
	}

	public void notifyObserverStripIn() {
		for (Interface_Observer_BG o : observers)
			o.msgStripIn();
	}

	public void notifyObserverGetBlood() {
		for (Interface_Observer_BG o : observers)
			o.msgGetBlood();
	}

	/**
	 * The value reaches every observer unchanged; no conversion happens here.
	 */
	public void notifyObserverResult(int result) {
		for (Interface_Observer_BG o : observers)
			o.msgResult(result);
	}

	public void notifyObserverStripOut() {
		for (Interface_Observer_BG o : observers)
			o.msgStripOut();
	}

	public void notifyObserverPowerOff() {
		for (Interface_Observer_BG o : observers)
			o.msgPowerOff();
	}
}
