/*
 * Handles the OK press of the authorization dialog: it fetches client info, authorizes under the
 * fixed API name "OpenApiBP", and posts the returned status code to the device's handler as the
 * message's what value.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.abi.auth.AuthClient;
import com.brivaza.android.sdk.abi.auth.Authorizer;

final class ConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final AuthDialogThread owner;
    private final String clientId;
    private final String clientSecret;
    /**
     * Holds the fourth constructor argument, which AuthDialogThread fills with the device's
     * userId.
     */
    private final String endpoint;

    ConfirmClickListener(AuthDialogThread authdialogthread, String s, String s1, String s2)
    {
        owner = authdialogthread;
        clientId = s;
        clientSecret = s1;
        endpoint = s2;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AuthClient client = new AuthClient(owner.owner.context);
        try
        {
            String s = client.getClientInfo();
            int status = Authorizer.authorize(owner.owner.context, clientId, clientSecret, endpoint, "OpenApiBP", s);
            Message message = new Message();
            message.what = status;
            owner.owner.handler.sendMessage(message);
        }
        catch (Exception exception)
        {
            // Any failure, including while fetching client info, is reported as status 8, the same
            // code AuthDialogThread sends on failure.
            Message message1 = new Message();
            message1.what = 8;
            owner.owner.handler.sendMessage(message1);
        }
    }
}
