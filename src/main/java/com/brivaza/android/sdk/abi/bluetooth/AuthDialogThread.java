/*
 * Runs on its own thread: it requests authorization for a client id and secret, turns the returned
 * permissions into dialog text, and shows a confirmation dialog whose OK button hands off to
 * ConfirmClickListener along with the device's userId. If the request throws, status 8 goes to the
 * device's handler. The thread prepares its own Looper so the dialog can be shown from it, and
 * keeps that loop running until the dialog is dismissed.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.abi.auth.AuthClient;
import com.brivaza.android.sdk.abi.auth.AuthorizationInfo;
import com.brivaza.android.sdk.abi.auth.Permission;

import java.util.ArrayList;

final class AuthDialogThread extends Thread
{
    final BloodPressureDevice owner;
    private final String clientId;
    private final String clientSecret;
    private final Context context;

    AuthDialogThread(BloodPressureDevice bloodpressuredevice, String s, String s1, Context context1)
    {
        super();
        owner = bloodpressuredevice;
        clientId = s;
        clientSecret = s1;
        context = context1;
    }

    @Override
    public final void run()
    {
        String s = owner.userId;
        AuthClient client = new AuthClient(owner.context);
        AuthorizationInfo info = null;
        String s1 = "";
        try
        {
            info = client.requestAuthorization(clientId, clientSecret);
            ArrayList arraylist = info.getPermissions();
            if (arraylist.size() > 0 && arraylist != null)
            {
                s1 = "";
                for (int i = 0; i < arraylist.size(); i++)
                {
                    Permission permission = (Permission)arraylist.get(i);
                    // Each permission adds its name, a colon and a line break, then its
                    // description and a line break, so two permissions give four lines.
                    s1 = (new StringBuilder(String.valueOf(s1))).append(permission.getName()).append(":\n").append(permission.getDescription()).append("\n").toString();
                }

            }
            // The server message comes first, then the heading, then the permission lines; with no
            // permissions only the message and heading remain.
            s1 = (new StringBuilder(String.valueOf(info.getMessage()))).append("Authorization : \n").append(s1).toString();
        }
        catch (Exception exception)
        {
            Message message = new Message();
            message.what = 8;
            owner.handler.sendMessage(message);
        }
        // Nothing to show when the authorization request itself failed
        if (info == null)
            return;
        // The dialog and its listeners need a Looper on this thread to be dispatched; loop() below
        // blocks until the dismiss listener calls quit(), and then run() returns.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(info.getTitle()).setMessage(s1).setPositiveButton("OK", new ConfirmClickListener(this, clientId, clientSecret, s)).setOnCancelListener(new AuthCancelListener(this)).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                looper.quit();
            }
        });
        Looper.loop();
    }
}
