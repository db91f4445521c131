package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x32 zero over, ABI mode frame on its own thread.
 */
final class AbiZeroOverThread extends Thread {

    private BPControl control;

    private final byte command;

    AbiZeroOverThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
