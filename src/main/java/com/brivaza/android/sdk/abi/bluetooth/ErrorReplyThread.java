package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x38 error frame on its own thread.
 */
final class ErrorReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    ErrorReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
    {
        super();
        owner = bloodpressuredevice;
        target = b;
    }

    @Override
    public final void run()
    {
        owner.sender.sendStatusRequest(target);
    }
}
