package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x32 zero over frame on its own thread.
 */
final class AckReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    AckReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
