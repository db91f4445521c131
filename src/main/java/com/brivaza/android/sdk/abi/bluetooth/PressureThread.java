package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3E pressure, zero mode frame on its own thread.
 */
final class PressureThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    PressureThread(BloodPressureDevice bloodpressuredevice, byte b)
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
