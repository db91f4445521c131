package brivaza.android.sdk.BP.observer.bluetooth;

import java.util.Vector;

/**
 * Hands each command reply to every BluetoothDataListener in observers.
 */
public class DataSubject {

    public Vector observers = new Vector();

    public void notifyObservers(byte[] packet) {
        for (int i = 0; i < observers.size(); i++) {
            ((BluetoothDataListener) observers.get(i)).onDataReceived(packet);
        }
    }
}
