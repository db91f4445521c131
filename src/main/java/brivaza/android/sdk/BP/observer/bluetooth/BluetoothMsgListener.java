package brivaza.android.sdk.BP.observer.bluetooth;

/**
 * Listener for measurement frames and for the loss of the link.
 */
public interface BluetoothMsgListener {

    void msgByte(byte[] bytData);

    void msgErr();
}
