package brivaza.android.sdk.BP.bluetooth;

/**
 * Acknowledges a 0x3D wave measuring, ABI mode frame on its own thread.
 */
final class AbiWaveMeasureThread extends Thread {

    private BPControl control;

    private final byte command;

    AbiWaveMeasureThread(BPControl control, byte command) {
        super();
        this.control = control;
        this.command = command;
    }

    @Override
    public final void run() {
        control.commBlueTooth.sendStatusRequest(command);
    }
}
