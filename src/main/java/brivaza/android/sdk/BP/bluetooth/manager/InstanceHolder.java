package brivaza.android.sdk.BP.bluetooth.manager;

/**
 * Holds the single BPDeviceManager, made on first use.
 */
final class InstanceHolder {
    static final BPDeviceManager instance = new BPDeviceManager((byte) 0);
}
