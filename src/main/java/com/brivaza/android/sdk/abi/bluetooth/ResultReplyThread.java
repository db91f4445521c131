package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x36 result frame on its own thread.
 */
final class ResultReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    ResultReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
