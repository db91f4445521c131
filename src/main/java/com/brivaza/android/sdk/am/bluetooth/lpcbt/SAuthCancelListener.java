/*
 * Handles cancelling the dialog from SAuthDialogThread: it reports status 7 to the AM3SControl's
 * observer and clears its identifying flag, which SConnectRunnable checks before authenticating.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.DialogInterface;

final class SAuthCancelListener implements DialogInterface.OnCancelListener {
    final SAuthDialogThread dialogThread;

    SAuthCancelListener(SAuthDialogThread dialogThread) {
        this.dialogThread = dialogThread;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.dialogThread.control.observer.msgUserStatus_AM3s(7);
        this.dialogThread.control.identifying = false;
    }
}
