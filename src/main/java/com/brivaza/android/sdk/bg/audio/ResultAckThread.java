package com.brivaza.android.sdk.bg.audio;

/**
 * Acknowledges the meter's report of a result (54), as ResetIdentifyThread does for 89.
 */
final class ResultAckThread extends Thread {
    final BG1Control control;

    ResultAckThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)54);
    }
}
