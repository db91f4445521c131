package com.brivaza.android.sdk.bg.audio;

/**
 * Acknowledges the meter's report of an error (44), as ResetIdentifyThread does for 89.
 */
final class DataQueryService extends Thread {
    final BG1Control control;

    DataQueryService(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)44);
    }
}
