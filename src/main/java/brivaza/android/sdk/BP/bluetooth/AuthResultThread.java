/*
 * Fetches the authorization result for one device on a background thread and shows it in a dialog.
 * The dialog's OK and cancel actions go to AuthResultClickListener and AuthResultCancelListener,
 * which report back through the control's handler, while a fetch failure sends code 8. The thread
 * runs its own Looper so the dialog can be built off the main thread, and the thread ends when the
 * dialog is dismissed.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import brivaza.android.sdk.BP.auth.AuthApi;
import brivaza.android.sdk.BP.auth.AuthItem;
import brivaza.android.sdk.BP.auth.AuthResult2;

final class AuthResultThread extends Thread {
    BPControl control;
    private final String address;
    private final Context context;
    private final String name;

    AuthResultThread(BPControl control, String paramString1, String paramString2, Context paramContext) {
        super();
        this.control = control;
        this.address = paramString1;
        this.name = paramString2;
        this.context = paramContext;
    }

    public final void run() {
        // clientId is handed to the click listener as the extra string for authorization.
        String extra = this.control.clientId;
        AuthApi authApi = new AuthApi(this.control.context);
        AuthResult2 authResult2 = null;
        String authContent = "";
        try {
            authResult2 = authApi.getAuthResult(this.address, this.name);
            ArrayList authList = authResult2.getItems();
            if (authList.size() > 0 && authList != null) {
                authContent = "";
                for (int i = 0; i < authList.size(); ++i) {
                    AuthItem authItem = (AuthItem) authList.get(i);
                    // Each item appends "name:\ndescription\n"; for example, items (A, x) and (B,
                    // y) give "A:\nx\nB:\ny\n".
                    authContent = String.valueOf(String.valueOf(String.valueOf(authContent) + authItem.getName()) + ":\n" + authItem.getDescription()) + "\n";
                }
            }
            // The result's message and an "Authorization : \n" header are put in front of the item
            // text.
            authContent = String.valueOf(String.valueOf(authResult2.getMessage()) + "Authorization : \n") + authContent;
        } catch (Exception authResultException) {
            // If the exception comes after authResult2 was assigned, code 8 is still sent, but the
            // dialog below is shown with whatever text was built.
            Message message = new Message();
            message.what = 8;
            this.control.handler.sendMessage(message);
        }

        // Without a result there is nothing to show; the failure was already reported.
        if (authResult2 == null) {
            return;
        }

        // prepare must come before the dialog is built so its callbacks bind to this thread's
        // Looper; loop then blocks until the dismiss listener calls quit.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(authResult2.getTitle()).setMessage(authContent).setPositiveButton(
                "OK", new AuthResultClickListener(this, this.address, this.name, extra)).setOnCancelListener(
                new AuthResultCancelListener(this)).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                looper.quit();
            }
        });
        Looper.loop();
    }
}
