package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBT;

/**
 * Subject side of the LPCBT events: LPCBT calls these, and each one is passed on to the attached
 * callbacks.
 */
public interface LPCBTNotify {
    void attach(LPCBT lpcbt, LPCBTCallBack lpcbtCallBack);
    void detach(LPCBTCallBack lpcbtCallBack);
    void onConnectionStateChangeNotifyObserver();
    void onServicesDiscoveredNotifyObserver(boolean isDiscover);
    void onScanResultNotifyObserver();
    void onCharacteristicChangedNotifyObserver(BluetoothDevice device);
    void onCharacteristicReadNotifyObserver(boolean isRead);
    void onDescriptorReadNotifyObserver();
    void onDescriptorWrite();
}
