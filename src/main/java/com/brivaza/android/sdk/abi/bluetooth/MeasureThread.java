package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3C measuring, zero mode frame on its own thread.
 */
final class MeasureThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    MeasureThread(BloodPressureDevice bloodpressuredevice, byte b)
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
