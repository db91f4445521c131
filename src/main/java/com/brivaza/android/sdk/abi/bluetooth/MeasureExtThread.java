package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3D wave measuring, zero mode frame on its own thread.
 */
final class MeasureExtThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    MeasureExtThread(BloodPressureDevice bloodpressuredevice, byte b)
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
