package brivaza.android.sdk.BP.observer.bluetooth;

/**
 * Listener for command replies.
 */
public interface BluetoothDataListener {

    void onDataReceived(byte[] packet);
}
