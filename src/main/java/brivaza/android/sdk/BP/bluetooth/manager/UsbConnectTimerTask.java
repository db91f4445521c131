package brivaza.android.sdk.BP.bluetooth.manager;

import java.util.TimerTask;

/**
 * Restarts the USB connect while no meter is connected and no attempt is running.
 */
final class UsbConnectTimerTask extends TimerTask {
    private BPDeviceManager manager;

    UsbConnectTimerTask(BPDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (!manager.connecting && !manager.usbConnected) {
            manager.reStart();
        }
    }
}
