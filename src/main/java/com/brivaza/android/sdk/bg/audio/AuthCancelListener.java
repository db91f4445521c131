/*
 * Handles cancellation of the authorization dialog: posts code 7 to the controller's handler,
 * which Bg1StatusHandler forwards to observers as status 7, then calls BG1Control.clearApiBusy
 * with false.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;
import android.os.Message;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
    final AuthDialogThread parent;

    AuthCancelListener(AuthDialogThread parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        Message message = new Message();
        message.what = 7;
        this.parent.control.handler.sendMessage(message);
        BG1Control.clearApiBusy(this.parent.control, false);
    }
}
