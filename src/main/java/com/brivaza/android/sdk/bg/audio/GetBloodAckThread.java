package com.brivaza.android.sdk.bg.audio;

/**
 * Acknowledges the meter's report of blood drawn (52), as ResetIdentifyThread does for 89.
 */
final class GetBloodAckThread extends Thread {
    final BG1Control control;

    GetBloodAckThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)52);
    }
}
