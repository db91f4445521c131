package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

/**
 * Listener of a polled socket read thread.
 */
public interface BP3DataObserver {

    void onData(byte[] buffer);

    void onDisconnected(BluetoothDevice device);
}
