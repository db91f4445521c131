package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x36 result, zero mode frame on its own thread.
 */
final class MeasureResultThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    MeasureResultThread(BloodPressureDevice bloodpressuredevice, byte b)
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
