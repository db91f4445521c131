package com.brivaza.android.sdk.bp.observer_bp;

import brivaza.android.sdk.BP.observer.bluetooth.DataSubject;

/**
 * Passes the command replies of the reader thread to its listeners.
 */
public class BPCommandObserver extends DataSubject {

    public void onFrame(byte[] frame) {
        notifyObservers(frame);
    }
}
