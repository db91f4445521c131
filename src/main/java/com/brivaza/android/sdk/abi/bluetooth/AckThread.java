package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x32 zero over, zero mode frame on its own thread.
 */
final class AckThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    AckThread(BloodPressureDevice bloodpressuredevice, byte b)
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
