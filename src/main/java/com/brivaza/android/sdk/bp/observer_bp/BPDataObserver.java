package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;

import brivaza.android.sdk.BP.observer.bluetooth.BluetoothMsgListener;
import brivaza.android.sdk.BP.observer.bluetooth.ResponseSubject;

/**
 * Passes the measurement frames of the reader thread to its listeners, and the loss of the link.
 */
public class BPDataObserver extends ResponseSubject {

    public void onFrame(byte[] frame) {
        notifyObservers(frame);
    }

    public void onDisconnect() {
        Enumeration listeners = getObservers();
        while (listeners.hasMoreElements()) {
            ((BluetoothMsgListener) listeners.nextElement()).msgErr();
        }
    }
}
