/*
 * Keeps a list of callbacks and fans Bluetooth events out to each one. Every notify method reads
 * the current event values from the shared LPCBT object once, then calls the matching callback
 * method on a snapshot of the list. attach must run before any notify method, because until then
 * the LPCBT reference is null and the getters fail.
 */
package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBT;

import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

public class LPCBTNotifyImpl implements LPCBTNotify {
    //观察者集合
    private Vector<LPCBTCallBack> vector = new Vector<>();
    /**
     * There is one source for all observers, and each attach replaces it, so the most recently
     * attached LPCBT supplies the values for every callback.
     */
    private LPCBT lpcbt;

    //新增观察者
    @Override
    public void attach(LPCBT lpcbt,LPCBTCallBack lpcbtCallBack) {
        // Vector allows duplicates, so a callback attached twice is notified twice per event.
        vector.add(lpcbtCallBack);
        this.lpcbt = lpcbt;
    }

    //解除观察者
    @Override
    public void detach(LPCBTCallBack lpcbtCallBack) {
        // Removes only the first matching occurrence; an absent callback is ignored.
        vector.remove(lpcbtCallBack);
    }

    //获取观察者
    @SuppressWarnings("unchecked")
    public Enumeration<LPCBTCallBack> observers() {
        // Iterates a copy, so callbacks that attach or detach while being notified do not change
        // which observers the current loop visits.
        return ((Vector<LPCBTCallBack>) vector.clone()).elements();
    }

    //连接状态回调通知
    @Override
    public void onConnectionStateChangeNotifyObserver() {
        // Values are fetched before the loop, so every observer gets the same device, status and
        // state even if LPCBT changes mid-dispatch.
        BluetoothDevice device = lpcbt.getLpcbtDevice();
        int status = lpcbt.getStatus();
        int newState = lpcbt.getNewState();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onConnectionStateChange(device, status, newState);
        }
    }

    @Override
    public void onServicesDiscoveredNotifyObserver(boolean isDiscover) {
        BluetoothDevice device = lpcbt.getLpcbtDevice();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            // The flag is passed on as an int, for example true becomes 1 and false becomes 0.
            if (isDiscover) {
                LPCBTCallBack lpcbtCallBack = observers.nextElement();
                lpcbtCallBack.onServicesDiscovered(device, 1);
            } else {
                LPCBTCallBack lpcbtCallBack = observers.nextElement();
                lpcbtCallBack.onServicesDiscovered(device, 0);
            }
        }
    }

    @Override
    public void onScanResultNotifyObserver() {
        BluetoothDevice device = lpcbt.getLpcbtDevice();
        int rssi = lpcbt.getRssi();
        byte[] bytes = lpcbt.getScanRecord();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onScanResult(device,rssi,bytes);
        }
    }

    @Override
    public void onCharacteristicChangedNotifyObserver(BluetoothDevice device) {
        // The device comes from the argument rather than from LPCBT, unlike the other notify
        // methods.
        byte[] bytes = lpcbt.getCharacteristicChangedValue();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onCharacteristicChanged(device,bytes);
        }
    }

    @Override
    public void onCharacteristicReadNotifyObserver(boolean isRead) {
        byte[] bytes = lpcbt.getCharacteristicReadValue();
        UUID uuid = lpcbt.getCharUuid();
        int status = lpcbt.getStatus();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onCharacteristicRead(bytes,uuid,status,isRead);
        }
    }

    @Override
    public void onDescriptorReadNotifyObserver() {
        byte[] bytes = lpcbt.getDescriptorReadValue();
        // A descriptor read reports the characteristic UUID held by LPCBT, because no descriptor
        // UUID is fetched.
        UUID uuid = lpcbt.getCharUuid();
        int status = lpcbt.getStatus();
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onDescriptorRead(bytes,uuid,status);
        }
    }

    @Override
    public void onDescriptorWrite() {
        // No event data is read here, so this path does not touch LPCBT.
        Enumeration<LPCBTCallBack> observers = observers();
        while (observers.hasMoreElements()) {
            LPCBTCallBack lpcbtCallBack = observers.nextElement();
            lpcbtCallBack.onDescriptorWrite();
        }
    }

}
