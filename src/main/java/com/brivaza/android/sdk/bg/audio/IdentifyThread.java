/*
 * Waits one second. Then, unless flagTwo is already set, it runs identification_new and calls
 * markFlagTwo with true when that returns true.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class IdentifyThread extends Thread {
    final BG1Control control;

    IdentifyThread(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void run()
    {
        SystemClock.sleep(1000L);
        if(!this.control.flagTwo)
        {
            if(!this.control.identification_new())
                return;
            BG1Control.markFlagTwo(this.control, true);
        }
    }
}
