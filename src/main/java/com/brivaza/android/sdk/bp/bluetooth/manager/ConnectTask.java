package com.brivaza.android.sdk.bp.bluetooth.manager;

import java.util.TimerTask;

/**
 * Restarts the USB connect while no meter is connected and no attempt is running.
 */
final class ConnectTask extends TimerTask {
    private BPDeviceManager manager;

    ConnectTask(BPDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (!manager.connecting && !manager.usbConnected) {
            manager.reStart();
        }
    }
}
