package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.abi.observer_comm.AbiMsgSubject;

/**
 * Offers each found device to the one ABIControl and announces the cuffs it keeps; mac is the
 * address without colons.
 */
public class ABICommManager {
    public static ABIControl abiControl;
    public AbiMsgSubject msgSubject;
    private Context context;
    private String userId;

    public ABICommManager(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        msgSubject = new AbiMsgSubject();
    }

    public void startConnect(BluetoothDevice device) {
        if (abiControl == null) {
            abiControl = new ABIControl(context, userId);
        }
        if (abiControl.startConnect(device)) {
            msgSubject.notifyConnected(device.getAddress().replace(":", ""), "ABI");
        }
    }
}
