package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a 0x38 error, zero mode frame on its own thread.
 */
final class ErrorReportThread extends Thread
{
    final BloodPressureDevice owner;
    private final byte target;

    ErrorReportThread(BloodPressureDevice bloodpressuredevice, byte b)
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
