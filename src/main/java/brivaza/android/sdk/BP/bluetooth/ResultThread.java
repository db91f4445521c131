package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x36 result frame on its own thread.
 */
final class ResultThread extends Thread {

    private BPControl control;

    private final byte command;

    ResultThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
