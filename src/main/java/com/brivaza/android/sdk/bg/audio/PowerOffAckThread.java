package com.brivaza.android.sdk.bg.audio;

/**
 * Acknowledges the meter's report of power off (59), as ResetIdentifyThread does for 89.
 */
final class PowerOffAckThread extends Thread {
    final BG1Control control;

    PowerOffAckThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)59);
    }
}
