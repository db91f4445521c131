/*
 * The user id is fixed at construction, but the owner's context is read only when run executes.
 * The thread does nothing else.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import com.brivaza.android.sdk.session.ApiSession;

/**
 * Refreshes the user's session after status 2, on its own thread.
 */
final class MessageThread extends Thread
{
    final BloodPressureDevice owner;
    private final String userId;

    MessageThread(BloodPressureDevice bloodpressuredevice, String s)
    {
        super();
        owner = bloodpressuredevice;
        userId = s;
    }

    @Override
    public final void run()
    {
        // A new ApiSession is built on every run, and the refresh result is neither kept nor
        // passed back to the device.
        new ApiSession(owner.context, userId).refresh();
    }
}
