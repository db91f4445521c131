package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Runs the parse of the pending up data and the listener callback on a separate thread.
 */
final class UpReturnThread extends Thread {
    final LpcbtComm comm;

    UpReturnThread(LpcbtComm comm) {
        this.comm = comm;
    }

    @Override
    public final void run() {
        // upData is read when run executes, not when the thread is built, and upReturn is called
        // on this thread rather than the caller's.
        this.comm.listener.upReturn(this.comm.parseUpData(this.comm.upData));
    }
}
