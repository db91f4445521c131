/*
 * Started on the status 2 login path, alongside AuthorizationNetworkThread, when no sync time is
 * stored. It registers the device by colon-less MAC address and, only if that returns true, stores
 * a constant string as its LastSyncTime entry. Otherwise the next successful login tries again.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.util.PO3DataHelper;

final class SyncDateSaveThreadTwo extends Thread {
	final PO3Control control;
	SyncDateSaveThreadTwo(PO3Control control){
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
