package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x30 zeroing frame on its own thread.
 */
final class ZeroReplyThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    ZeroReplyThread(BloodPressureDevice bloodpressuredevice, byte b)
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
