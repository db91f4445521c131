package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Cancelling the authorization dialog reports code 7 to the device handler; nothing is authorized.
 */
final class AuthCancelListener implements DialogInterface.OnCancelListener
{
    final AuthDialogThread owner;

    AuthCancelListener(AuthDialogThread authdialogthread)
    {
        owner = authdialogthread;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        Message message = new Message();
        message.what = 7;
        owner.owner.handler.sendMessage(message);
    }
}
