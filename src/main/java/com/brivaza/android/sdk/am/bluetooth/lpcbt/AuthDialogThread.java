/*
 * Fetches the app's authorization from ApiClient on a worker thread, lists its items in an
 * AlertDialog, and runs a Looper on this thread until the dialog is dismissed. OK passes control
 * to AuthTaskHolder and cancel to AuthCancelListener. A failed fetch reports status 8 and shows no
 * dialog.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthItem;
import com.brivaza.android.sdk.auth.AuthResult;

import java.util.ArrayList;

/**
 * @Description 弹出授权对话框线程
 */
final class AuthDialogThread extends Thread {
    final AM3Control control;

    private final Context context;

    private final String appId;

    private final String appSecret;

    AuthDialogThread(AM3Control control, Context context, String appId, String appSecret) {
        this.control = control;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public final void run() {
        String message = "";
        AuthResult authResult = null;
        // deviceKey is read once, before the network call, and handed to AuthTaskHolder for the OK
        // button.
        String title = this.control.deviceKey;
        ApiClient apiClient = new ApiClient(this.context);
        try {
            authResult = apiClient.getAuthorization(this.appId, this.appSecret);
            ArrayList<AuthItem> items = authResult.getItems();
            if (items != null && items.size() > 0) {
                message = "";
                for (int i = 0; i < items.size(); i++) {
                    // Name and value each end with a newline, so items (a,1) and (b,2) give
                    // "a:\n1\nb:\n2\n".
                    message = String.valueOf(message) + items.get(i).getName() + ":\n" + items.get(i).getValue() + "\n";
                }
            }
            message = String.valueOf(authResult.getMessage()) + "Authorization : \n" + message;
        } catch (Exception e) {
            this.control.observer.msgUserStatus_AM3(8);
        }
        // authResult is set before the item loop, so a failure after the fetch still reports 8 and
        // then shows the dialog with the text built so far.
        if (authResult == null) {
            return;
        }
        // The dialog needs a Looper on the thread that shows it; loop() blocks until the dismiss
        // listener quits it, which ends the thread.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(authResult.getTitle()).setMessage(message).setPositiveButton("OK", new AuthTaskHolder(this, this.context, this.appId, this.appSecret, title)).setOnCancelListener(new AuthCancelListener(this)).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                looper.quit();
            }
        });
        Looper.loop();
    }
}
