package com.brivaza.android.sdk.bg.audio;

/**
 * Acknowledges the meter's report of strip in (51), as ResetIdentifyThread does for 89.
 */
final class StripInAckThread extends Thread {
    final BG1Control control;

    StripInAckThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)51);
    }
}
