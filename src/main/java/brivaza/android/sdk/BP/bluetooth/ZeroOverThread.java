package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x32 zero over frame on its own thread.
 */
final class ZeroOverThread extends Thread {

    private BPControl control;

    private final byte command;

    ZeroOverThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
