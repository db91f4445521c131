package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ConnectRunnable implements Runnable {
    final AM3Control request;

    private final String deviceName;

    private final String deviceAddress;

    ConnectRunnable(AM3Control request, String deviceName, String deviceAddress) {
        this.request = request;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public final void run() {
        // Checked when the runnable runs, not when queued, so an identification already under way
        // skips the connect.
        if (!this.request.identifying) {
            AM3Control.identify(this.request, this.deviceName, this.deviceAddress);
        }
    }
}
