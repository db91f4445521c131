package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3A angle frame on its own thread.
 */
final class AngleReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    AngleReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
