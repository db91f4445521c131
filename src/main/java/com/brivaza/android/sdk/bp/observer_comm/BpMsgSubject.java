/*
 * Keeps blood pressure connection observers in the order they were attached, and calls each of
 * them on connect or disconnect.
 */
package com.brivaza.android.sdk.bp.observer_comm;

import java.util.Vector;

/**
 * Tells every attached observer when a blood pressure device connects or disconnects.
 */
public class BpMsgSubject {

    /**
     * A raw Vector, with each element cast back when notified. An observer attached twice is
     * called twice, and nothing removes one.
     */
    private Vector observers = new Vector();

    public void attach(Interface_Observer_CommMsg_BP observer) {
        observers.add(observer);
    }

    public void notifyConnected(String mac, String deviceType) {
        for (int i = 0; i < observers.size(); i++) {
            ((Interface_Observer_CommMsg_BP) observers.get(i)).msgDeviceConnect(mac, deviceType);
        }
    }

    public void notifyDisconnect(String mac, String deviceType) {
        for (int i = 0; i < observers.size(); i++) {
            ((Interface_Observer_CommMsg_BP) observers.get(i)).msgDeviceDisconnect(mac, deviceType);
        }
    }
}
