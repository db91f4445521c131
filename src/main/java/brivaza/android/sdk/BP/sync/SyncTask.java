/*
 * Runs as a TimerTask that uploads the owner's locally stored blood pressure records, then deletes
 * them from the database once the server accepts them. It reads the rows through
 * SyncManager.loadRecords and takes the email, access token and host from the same SyncManager, so
 * the owner's fields decide whose data is sent and where. A failed or rejected upload leaves every
 * row in place, so the next run sends them again.
 */
package brivaza.android.sdk.BP.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.TimerTask;

final class SyncTask extends TimerTask {
    
    private SyncManager owner;
    
    SyncTask(SyncManager owner) {
        this.owner = owner;
    }
    
    public final void run() {
        ArrayList bpRecords = SyncManager.loadRecords(owner);
        if ((bpRecords != null) && (bpRecords != null)) {
            if (bpRecords.size() > 0) {
                boolean isSuccess = false;
                try {
                    UploadClient uploadClient = new UploadClient(owner.context);
                    // Only the result code string "100" counts as accepted; any other code, or an
                    // exception while building the client or uploading, leaves isSuccess false.
                    if ("100".equals(uploadClient.upload(owner.email, owner.accessToken, bpRecords,
                            owner.host).getResultCode())) {
                        isSuccess = true;
                    }
                } catch (Exception ex) {
                    // The exception is printed and swallowed so an upload error does not escape
                    // run and stop the Timer; the rows are simply kept.
                    ex.printStackTrace();
                }
                if (isSuccess) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(owner.context);
                    // Deletes only the uploaded rows, by the owner's email and each row's data id, so
                    // a row stored during the upload stays for the next run.
                    databaseHelper.database = databaseHelper.getWritableDatabase();
                    for (Object bpRecord : bpRecords) {
                        databaseHelper.database.delete("TB_BPMeasureResult", "bpun = ? AND bpPhoneDataID = ?",
                                new String[] { String.valueOf(owner.email), String.valueOf(((BloodPressureRecord) bpRecord).phoneDataId) });
                    }
                    if ((databaseHelper.database != null) && (databaseHelper.database.isOpen())) {
                        databaseHelper.database.close();
                        databaseHelper.database = null;
                    }
                    databaseHelper.close();
                }
                SharedPreferences sharedPreferences = owner.context.getSharedPreferences("brivaza.sdk.author",
                        Context.MODE_PRIVATE);
                sharedPreferences.getString("email", "");
                sharedPreferences.getString("apiName", "");
                sharedPreferences.getString("Host", "");
                sharedPreferences.getString("accessToken", "");
                sharedPreferences.getString("refreshToken", "");
                sharedPreferences.getString("client_id", "");
                sharedPreferences.getString("client_secret", "");
            }
        }
    }
}
