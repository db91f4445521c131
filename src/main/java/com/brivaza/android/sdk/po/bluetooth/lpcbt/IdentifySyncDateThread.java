/*
 * After a confirmed login, registers the device under its colon-less MAC address. Only if that
 * returns true does it write a constant string as the device's LastSyncTime entry, which makes
 * later logins skip this step. It reaches the control through the confirm listener and the dialog
 * thread, and it matches the SyncDateSaveThread classes used by the direct login path.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.util.PO3DataHelper;

final class IdentifySyncDateThread extends Thread {
	final IdentifyThread identifyTask;

	IdentifySyncDateThread(IdentifyThread identifyTask) {
		this.identifyTask = identifyTask;
	}

	@Override
	public final void run() {
		if(PO3DataHelper.registerDevice(identifyTask.confirmListener.dialogThread.control.context,
				identifyTask.confirmListener.dialogThread.control.getDevice().getAddress().replaceAll(":", ""))){
			SharedPreferences sharedPreferences=
					identifyTask.confirmListener.dialogThread.control.context.getSharedPreferences("LastSyncTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString(identifyTask.confirmListener.dialogThread.control.getDevice().getAddress().replaceAll(":", ""),
					"2014-9-19");
			editor.commit();
		}
	}
}
