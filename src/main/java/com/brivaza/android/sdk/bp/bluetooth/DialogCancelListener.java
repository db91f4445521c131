package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Cancelling the authorization dialog reports code 7 to the handler; nothing is authorized.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final AuthInfoThread thread;

    DialogCancelListener(AuthInfoThread thread) {
        this.thread = thread;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Message message = new Message();
        message.what = 7;
        thread.control.handler.sendMessage(message);
    }
}
