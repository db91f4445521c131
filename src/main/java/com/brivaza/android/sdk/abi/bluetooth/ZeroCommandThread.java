package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x30 zeroing, zero mode frame on its own thread.
 */
final class ZeroCommandThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    ZeroCommandThread(BloodPressureDevice bloodpressuredevice, byte b)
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
