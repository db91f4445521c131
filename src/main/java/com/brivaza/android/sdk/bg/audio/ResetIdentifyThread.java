/*
 * Sends short command 89 through newDevice and waits one second. It then runs identification_new
 * and sets flagTwo through markFlagTwo when that returns true, without checking flagTwo first.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class ResetIdentifyThread extends Thread {
    final BG1Control control;

    ResetIdentifyThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        this.control.newDevice.sendShortCommand((byte)0, (byte)89);
        SystemClock.sleep(1000L);
        if(this.control.identification_new())
        {
            BG1Control.markFlagTwo(this.control, true);
        }
    }
}
