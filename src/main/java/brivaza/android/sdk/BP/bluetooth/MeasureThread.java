package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x3C measuring frame on its own thread.
 */
final class MeasureThread extends Thread {

    private BPControl control;

    private final byte command;

    MeasureThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
