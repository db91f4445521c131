/*
 * Hands each frame, as the same array instance, to every listener in the order added, on the
 * caller's thread. A listener that changes the bytes changes what later listeners see.
 */
package brivaza.android.sdk.BP.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Hands each measurement frame to every BluetoothMsgListener added.
 */
public class ResponseSubject {

    private Vector observers = new Vector();

    public void addListener(BluetoothMsgListener listener) {
        observers.add(listener);
    }

    public void notifyObservers(byte[] bytData) {
        for (int i = 0; i < observers.size(); i++) {
            ((BluetoothMsgListener) observers.get(i)).msgByte(bytData);
        }
    }

    public Enumeration getObservers() {
        return observers.elements();
    }
}
