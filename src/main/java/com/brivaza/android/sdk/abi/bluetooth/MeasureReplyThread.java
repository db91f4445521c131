package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3C measuring frame on its own thread.
 */
final class MeasureReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    MeasureReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
