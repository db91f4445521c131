/*
 * Deferred task that runs the device's open-API verification with a stored context, client id and
 * secret, and does nothing if the device is marked as connecting when it runs.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;

final class AuthRunnable implements Runnable
{
    final BloodPressureDevice owner;
    private final Context context;
    private final String clientId;
    private final String clientSecret;

    AuthRunnable(BloodPressureDevice bloodpressuredevice, Context context1, String s, String s1)
    {
        owner = bloodpressuredevice;
        context = context1;
        clientId = s;
        clientSecret = s1;
    }

    @Override
    public final void run()
    {
        if (!owner.connecting)
            BloodPressureDevice.verifyOpenApi(owner, context, clientId, clientSecret);
    }
}
