/*
 * Runs the authorization request on its own thread and shows the result in a dialog. It asks
 * ApiClient for an AuthResult with the client id and secret, and flattens the result items into
 * the dialog text. It then shows an AlertDialog: OK goes to AuthConfirmListener, and cancel goes
 * to AuthCancelListener. A Looper is started on this thread so the dialog can be shown from it,
 * and dismissing the dialog quits that Looper, which ends the thread.
 */
package com.brivaza.android.sdk.bg.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthItem;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthDialogThread extends Thread {
    final BG1Control control;
    private final String clientId;
    private final String clientSecret;
    private final Context context;

    AuthDialogThread(BG1Control bg1Control, String s, String s1, Context context1)
    {
        this.control = bg1Control;
        clientId = s;
        clientSecret = s1;
        context = context1;
    }

    @Override
    public final void run()
    {
        // Read before the request so the confirm listener gets the controller's key as it was when
        // this thread ran.
        String appKey = this.control.apiKey;
        ApiClient apiClient = new ApiClient(this.control.context);
        AuthResult authResult = null;
        String s2 = "";
        try {
            authResult = apiClient.requestAuthorization(clientId, clientSecret);
            ArrayList arraylist = authResult.getItems();
            if(arraylist.size() > 0 && arraylist != null) {
                s2 = "";
                int i = 0;
                while(i < arraylist.size()) {
                    AuthItem authitem = (AuthItem)arraylist.get(i);
                    // Each item adds name, colon, newline, value, newline; items ("a","1") and
                    // ("b","2") give "a:\n1\nb:\n2\n".
                    s2 = (new StringBuilder(String.valueOf(s2))).append(authitem.getName()).append(":\n").append(authitem.getValue()).append("\n").toString();
                    i++;
                }
            }
            // The description goes in front, so description "D" with one item ("a","1") gives
            // "DAuthorization : \na:\n1\n".
            s2 = (new StringBuilder(String.valueOf(authResult.getDescription()))).append("Authorization : \n").append(s2).toString();
        }
        catch(Exception exception) {
            // Failure is posted as status 8. If the exception came after authResult was assigned,
            // the dialog below is still shown, with whatever text was built so far.
            Message message = new Message();
            message.what = 8;
            this.control.handler.sendMessage(message);
        }
        // nothing to show when the authorization request failed
        if(authResult == null) {
            return;
        }
        // The dialog needs a Looper on the thread that shows it. Looper.loop blocks until the
        // dismiss listener quits it, so run() returns when the dialog is dismissed.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(authResult.getTitle()).setMessage(s2).setPositiveButton("OK", new AuthConfirmListener(this, clientId, clientSecret, appKey)).setOnCancelListener(new AuthCancelListener(this)).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                looper.quit();
            }
        });
        Looper.loop();
    }
}
