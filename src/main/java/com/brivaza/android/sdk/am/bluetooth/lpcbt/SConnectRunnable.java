package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class SConnectRunnable implements Runnable {
    final AM3SControl control;

    private final String deviceName;

    private final String deviceAddress;

    SConnectRunnable(AM3SControl control, String deviceName, String deviceAddress) {
        this.control = control;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public final void run() {
        // Checked when the runnable runs, not when queued, so an identification already under way
        // skips the connect.
        if (!this.control.identifying) {
            this.control.authenticate(this.deviceName, this.deviceAddress);
        }
    }
}
