package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x30 zeroing frame on its own thread.
 */
final class ZeroingThread extends Thread {

    private BPControl control;

    private final byte command;

    ZeroingThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
