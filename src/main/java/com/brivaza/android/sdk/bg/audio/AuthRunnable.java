/*
 * Starts an authorization request for the given context and client credentials, and does nothing
 * if the controller is already marked busy.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;

final class AuthRunnable implements Runnable {
    final BG1Control control;
    private final Context context;
    private final String clientId;
    private final String clientSecret;

    AuthRunnable(BG1Control bg1Control, Context context, String clientId, String clientSecret)
    {
        this.control = bg1Control;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public final void run()
    {
        // apiBusy is read when the runnable executes, not when it is posted.
        if(!this.control.apiBusy)
            BG1Control.requestAuthorization(this.control, this.context, this.clientId, this.clientSecret);
    }
}
