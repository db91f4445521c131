/*
 * Handles the user cancelling the authorization dialog shown by AuthDialogThread. It reports
 * status 7 to the control's observer and clears identifying through AM3Control.setIdentifying.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
    final AuthDialogThread dialogThread;

    AuthCancelListener(AuthDialogThread dialogThread) {
        this.dialogThread = dialogThread;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.dialogThread.control.observer.msgUserStatus_AM3(7);
        AM3Control.setIdentifying(this.dialogThread.control, false);
    }
}
