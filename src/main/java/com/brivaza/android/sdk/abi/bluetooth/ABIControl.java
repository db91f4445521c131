/*
 * Connects a Bluetooth device over the serial port profile as one ABI cuff. startConnect opens an
 * RFCOMM socket, starts a BluetoothHolder on it, and wraps it in a BloodPressureDevice that
 * reports to callback. The cuff is kept only when authenticate, requestStatus(3) and zeroMode all
 * pass, checked in that order.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import brivaza.android.sdk.BP.bluetooth.BluetoothHolder;
import brivaza.android.sdk.BP.observer.bluetooth.AbiControlObserver;

/**
 * Holds the two cuffs of an ABI measurement. A cuff is kept only when it passes identification and
 * its status (A1 21) reports ABI mode; its measureMode (0 or 1) chooses the slot. Their events go
 * to callback.
 */
public class ABIControl {
    /**
     * Both slots stay null until a cuff for that slot is accepted. A later accepted cuff with the
     * same measureMode replaces the reference.
     */
    public BloodPressureDevice firstDevice, secondDevice;
    public AbiControlObserver callback = new AbiControlObserver();
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String userId;
    private Context context;

    public ABIControl(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public boolean startConnect(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            socket.connect();
            BluetoothHolder holder = new BluetoothHolder(device, socket);
            holder.start();
            BloodPressureDevice bpDevice = new BloodPressureDevice(userId, context, holder, callback);
            // zeroMode is read only after requestStatus(3) returns true, so it reflects that
            // exchange.
            if (bpDevice.authenticate() && bpDevice.requestStatus(3) && bpDevice.zeroMode) {
                // measureMode 0 takes the first slot and any other value takes the second.
                if (bpDevice.measureMode == 0) {
                    firstDevice = bpDevice;
                } else {
                    secondDevice = bpDevice;
                }
                return true;
            }
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return false;
    }
}
