package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Runs the parse of the pending up data and the listener callback on a separate thread.
 */
final class UpReturnThread extends Thread {
    final LpcbtCommand comm;

    UpReturnThread(LpcbtCommand comm) {
        this.comm = comm;
    }

    @Override
    public final void run() {
        // response is read when run executes, not when the thread is built, and upReturn is called
        // on this thread rather than the caller's.
        this.comm.listener.upReturn(LpcbtCommand.payloadOf(this.comm, this.comm.response));
    }
}
