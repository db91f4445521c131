package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x30 zeroing, ABI mode frame on its own thread.
 */
final class AbiZeroingThread extends Thread {

    private BPControl control;

    private final byte command;

    AbiZeroingThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
