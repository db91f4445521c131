package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x3E pressure frame on its own thread.
 */
final class PressureReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    PressureReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
