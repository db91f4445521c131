/*
 * Runs on a timer to upload the owner's pending records and clear them locally once the server
 * accepts them. It loads records through owner.loadPendingRecords, sends them with UploadClient
 * using the owner's user id, key and option, and counts only result code "100" as success. After
 * success it deletes each uploaded row, then reopens the database to query the user's remaining
 * rows, closing the cursor and handles it opened.
 */
package com.brivaza.android.sdk.po.storage;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.TimerTask;

final class UploadTask extends TimerTask {
	final UploadService owner;

	UploadTask(UploadService service) {
		super();
		owner = service;
	}

	@Override
	public final void run() {
		ArrayList<PoRecord> poList = owner.loadPendingRecords();
		// A null or empty list ends the run without opening the database.
		if (null == poList) {
			if (owner.debug) {
				boolean b = owner.debug;
			}
		} else {
			if (poList != null && poList.size() > 0) {
				if (owner.debug) {
				}
				boolean uploadSuccess = false;
				try {
					UploadClient uc = new UploadClient(owner.context);
					UploadResult upResult = uc.upload(owner.userId,
							owner.uploadKey, poList, owner.uploadOption);
					// Any exception from the upload leaves uploadSuccess false, so the rows stay
					// and are retried on a later run.
					uploadSuccess = "100".equals(upResult.getResultCode());
					if (owner.debug) {
						boolean b = owner.debug;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (uploadSuccess) {
					// 上传成功,删除手机上的备份数据
					PoDatabase localDB = new PoDatabase(owner.context);
					// Removes only the uploaded rows, one by one by their PhoneDataID, so a row
					// added after loadPendingRecords ran stays for the next run.
					for (PoRecord record : poList) {
						// Both conditions must match, so another user's row with the same
						// PhoneDataID is kept.
						localDB.database.delete("TB_PO", "iHealthID = ? AND PhoneDataID = ?",
								new String[] { String.valueOf(owner.userId), String.valueOf(record.getPhoneDataId()) });
					}
					if (owner.debug) {
						boolean b = owner.debug;
					}
					// The raw handle is closed first, then the helper, so no connection from this
					// run stays open.
					if (localDB.database != null
							&& localDB.database.isOpen()) {
						localDB.database.close();
						localDB.database = null;
					}
					localDB.close();
				}
				if (owner.debug) {
					SharedPreferences sp = owner.context.getSharedPreferences(
							"brivaza.sdk.author", 0);
					String email = sp.getString("email", "");
					String apiName = sp.getString("apiName", "");
					String host = sp.getString("Host", "");
					String accessToken = sp.getString("accessToken", "");
					String refreshToken = sp.getString("refreshToken", "");
					String clientId = sp.getString("client_id", "");
					String secretId = sp.getString("client_secret", "");
				}

				// 再次查询,核对删除后剩余的条目
				PoDatabase localDB = new PoDatabase(owner.context);
				// sqlEscapeString quotes the id, so a userId of 42 becomes the literal '42' in the
				// clause.
				Cursor cursor = localDB.queryRows("TB_PO", null,
						"iHealthID="
								+ DatabaseUtils.sqlEscapeString(String
										.valueOf(owner.userId)));
				if (owner.debug) {
					int count = cursor.getCount();
				}
				if (cursor != null) {
					cursor.close();
				}
				if (localDB.database != null && localDB.database.isOpen()) {
					localDB.database.close();
					localDB.database = null;
				}
				localDB.close();
			}
		}
	}
}
