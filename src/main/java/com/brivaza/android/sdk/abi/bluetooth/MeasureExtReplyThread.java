package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3D wave measuring frame on its own thread.
 */
final class MeasureExtReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    MeasureExtReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
