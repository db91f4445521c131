/*
 * Connects a Bluetooth device over the serial port profile as one ABI cuff. startConnect opens an
 * RFCOMM socket, starts a BluetoothHolder reading it, and builds a BPControl that reports to
 * controlSubjectAbi, which both cuffs share. The control is kept only when IdentifyabiDevice,
 * FunctionInfo(3) and isabiDevice all pass, checked in that order.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import brivaza.android.sdk.BP.observer.bluetooth.AbiControlObserver;

/**
 * Holds the two cuffs of an ABI measurement. A cuff is kept only when it passes identification and
 * its status (A1 21) reports ABI mode; its deviceType (0 or 1) chooses the holder.
 */
public class ABIControl {
    public CryptoUtil firstBPHolder = new CryptoUtil();
    public CryptoUtil secondBPHolder = new CryptoUtil();
    public AbiControlObserver controlSubjectAbi = new AbiControlObserver();
    private UUID serILDCat = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String clientId;
    private Context context;

    public ABIControl(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    public boolean startConnect(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(serILDCat);
            socket.connect();
            BluetoothHolder holder = new BluetoothHolder(device, socket);
            holder.start();
            BPControl control = new BPControl(clientId, context, holder, controlSubjectAbi);
            // isabiDevice is read only after FunctionInfo(3) has returned true, so it holds
            // whatever that exchange left.
            if (control.IdentifyabiDevice() && control.FunctionInfo(3) && control.isabiDevice) {
                // deviceType 0 picks firstBPHolder and any other value picks secondBPHolder. Both
                // holders are created with the object, so neither is ever null.
                CryptoUtil bpHolder = control.deviceType == 0 ? firstBPHolder : secondBPHolder;
                bpHolder.setControl(control);
                bpHolder.setEnabled(true);
                // The map is keyed by the device and points back to this ABIControl.
                BPCommManager.mapABIDeviceConnected.put(device, this);
                Log.i("", "abi认证成功");
                return true;
            }
            // A rejected device has its socket closed before false is returned.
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
