/*
 * Runs after login status 1 when no sync time is stored for the device. It registers the device by
 * colon-less MAC address and, only if registration returns true, stores a constant string as its
 * LastSyncTime entry. A false return leaves the entry unset, so the next successful login tries
 * again.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.util.PO3DataHelper;

final class SyncDateSaveThreadOne extends Thread {
	final PO3Control control;
	SyncDateSaveThreadOne(PO3Control control){
		this.control=control;
	}
	@Override
	public final void run() {
		if(PO3DataHelper.registerDevice(control.context,
				control.getDevice().getAddress().replaceAll(":", ""))){
			SharedPreferences sharedPreferences=
					control.context.getSharedPreferences("LastSyncTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString(control.getDevice().getAddress().replaceAll(":", ""),
					"2014-9-19");
			editor.commit();
		}
	}
}
