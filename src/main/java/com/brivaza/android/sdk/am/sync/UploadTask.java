/*
 * Sends locally stored AM records to a server on a timer and removes from the local tables the
 * rows the server accepted. run handles five kinds of record in a fixed order: activity, activity
 * report, sleep, sleep report and activity summary. For each kind it asks the shared SyncManager
 * for pending rows and sends them through a new UploadClient. It deletes those same rows with
 * DbHelper when the result code is "100", then queries the table again for the user's remaining
 * rows. Each block opens and closes its own database helpers, so the blocks share no open handle,
 * only the SyncManager fields.
 */
package com.brivaza.android.sdk.am.sync;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * When scheduled on a java.util.Timer, run executes on that timer's background thread rather than
 * on the caller's, so the network and database work below stays off the scheduling thread.
 */
final class UploadTask extends TimerTask {
    /**
     * Supplies everything run needs: the context for the database and preferences, the user id,
     * the user and extra request parameters, the debug flag and the getters for pending rows. Each
     * block reads these fields anew rather than caching them at construction.
     */
    final SyncManager syncManager;

    UploadTask(SyncManager manager) {
        this.syncManager = manager;
    }

    /**
     * Each block stands on its own. An upload that fails or throws in one block keeps that block's
     * rows but does not stop the blocks after it, because the upload call's exceptions are caught
     * inside its block.
     */
    @Override
    public final void run() {
        // A null list and an empty list both skip the whole block, including the delete and the
        // later count query, so nothing is sent and no helper is opened for this table.
        ArrayList activityList = this.syncManager.getActivityData();
        if (activityList == null) {
            if (this.syncManager.debug) {
            }
        } else if (activityList != null && activityList.size() > 0) {
            boolean debugMode = this.syncManager.debug;
            // Starts false so that an exception thrown by the client or by getResultCode leaves it
            // false, and the uploaded rows are then kept.
            boolean result = false;
            try {
                // Success means the returned result code is exactly the string "100". Any other
                // code, including null, counts as failure, and putting the literal first keeps a
                // null code from throwing.
                if ("100".equals(new UploadClient(this.syncManager.context).uploadActivity(this.syncManager.iHealthId, this.syncManager.userParam, activityList, this.syncManager.extraParams).getResultCode())) {
                    result = true;
                } else {
                    result = false;
                }
                if (this.syncManager.debug) {
                    new StringBuilder("\u4e0a\u4f20\u7ed3\u679c = ").append(result);
                }
            } catch (Exception e) {
                // The exception is only printed; control goes on to the count query with result
                // still false.
                e.printStackTrace();
            }
            // Only a confirmed upload deletes. With result false the same rows remain in
            // TB_AM_Activity and can be picked up again on a later run.
            if (result) {
                DbHelper bd = new DbHelper(this.syncManager.context);
                // Deletes only the uploaded rows, each by its iHealthID, time and data, so a row
                // stored during the upload stays for the next run.
                boolean deleted = bd.deleteData("TB_AM_Activity", activityList, "iHealthID", "LastChangeTime", "Data");
                if (this.syncManager.debug) {
                    new StringBuilder("\u5220\u9664\u7ed3\u679c = ").append(deleted);
                }
                // The helper's own db handle is closed and cleared before bd.close(), and both
                // happen inside this block, so no connection opened for the delete outlives it.
                if (bd.db != null && bd.db.isOpen()) {
                    bd.db.close();
                    bd.db = null;
                }
                bd.close();
            }
            if (this.syncManager.debug) {
                // Runs only when debug is set. It reads stored account and client values from a
                // preferences file opened with mode 0, which is Context.MODE_PRIVATE, and each
                // absent key falls back to the given default.
                SharedPreferences sharedPreferences = this.syncManager.context.getSharedPreferences("brivaza.sdk.author", 0);
                String email = sharedPreferences.getString("email", "");
                String apiName = sharedPreferences.getString("apiName", "");
                String host = sharedPreferences.getString("Host", "");
                String accessToken = sharedPreferences.getString("accessToken", "");
                String refreshToken = sharedPreferences.getString("refreshToken", "");
                String clientId = sharedPreferences.getString("client_id", "");
                String clientSecret = sharedPreferences.getString("client_secret", "");
                new StringBuilder("email = ").append(email);
                new StringBuilder("apiName = ").append(apiName);
                new StringBuilder("Host = ").append(host);
                new StringBuilder("accessToken = ").append(accessToken);
                new StringBuilder("refreshToken = ").append(refreshToken);
                new StringBuilder("client_id = ").append(clientId);
                new StringBuilder("client_secret = ").append(clientSecret);
            }
            // Reads the same table again after the delete step and runs whether or not the upload
            // succeeded. After a successful delete it counts only the rows stored during the
            // upload; after a failure it still counts the rows that were kept.
            DbHelper checkDb = new DbHelper(this.syncManager.context);
            // The user id is turned into a string and quoted by sqlEscapeString, which wraps it in
            // single quotes and doubles any quote inside. An id of 42 therefore gives the
            // selection iHealthID='42'.
            Cursor cursor = checkDb.queryData("TB_AM_Activity", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.syncManager.iHealthId)));
            if (this.syncManager.debug) {
                new StringBuilder("\u518d\u53d6\u4e00\u6b21\u9a8c\u8bc1\u5220\u9664\u6210\u529f ==> \u53d6\u5f97\u6761\u76ee\u6570 = ")
                        .append(cursor.getCount());
            }
            // The cursor is closed first, then the db handle, then the helper. This runs whether
            // or not debug is set, so each block leaves no open cursor for its table.
            if (cursor != null) {
                cursor.close();
            }
            if (checkDb.db != null && checkDb.db.isOpen()) {
                checkDb.db.close();
                checkDb.db = null;
            }
            checkDb.close();
        }
        // The second block repeats the steps of the first for activity report rows. It runs even
        // when the activity upload failed.
        ArrayList activityReportList = this.syncManager.getActivityReportData();
        if (activityReportList == null) {
            if (this.syncManager.debug) {
            }
        } else if (activityReportList != null && activityReportList.size() > 0) {
            boolean debugMode = this.syncManager.debug;
            boolean result = false;
            try {
                // This is the same "100" check as above, made through the report upload of a
                // separate UploadClient instance.
                if ("100".equals(new UploadClient(this.syncManager.context).uploadActivityReport(this.syncManager.iHealthId, this.syncManager.userParam, activityReportList, this.syncManager.extraParams).getResultCode())) {
                    result = true;
                } else {
                    result = false;
                }
                if (this.syncManager.debug) {
                    new StringBuilder("\u4e0a\u4f20\u7ed3\u679c = ").append(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed report upload keeps only its own rows. The activity rows deleted in the
            // first block stay deleted.
            if (result) {
                DbHelper bd = new DbHelper(this.syncManager.context);
                // Clears only the uploaded TB_AM_ActivityReport rows; the activity table was
                // handled by its own block.
                boolean deleted = bd.deleteData("TB_AM_ActivityReport", activityReportList, "iHealthID", "LastChangeTime", "Data");
                if (this.syncManager.debug) {
                    new StringBuilder("\u5220\u9664\u7ed3\u679c = ").append(deleted);
                }
                if (bd.db != null && bd.db.isOpen()) {
                    bd.db.close();
                    bd.db = null;
                }
                bd.close();
            }
            if (this.syncManager.debug) {
                SharedPreferences sharedPreferences = this.syncManager.context.getSharedPreferences("brivaza.sdk.author", 0);
                String email = sharedPreferences.getString("email", "");
                String apiName = sharedPreferences.getString("apiName", "");
                String host = sharedPreferences.getString("Host", "");
                String accessToken = sharedPreferences.getString("accessToken", "");
                String refreshToken = sharedPreferences.getString("refreshToken", "");
                String clientId = sharedPreferences.getString("client_id", "");
                String clientSecret = sharedPreferences.getString("client_secret", "");
                new StringBuilder("email = ").append(email);
                new StringBuilder("apiName = ").append(apiName);
                new StringBuilder("Host = ").append(host);
                new StringBuilder("accessToken = ").append(accessToken);
                new StringBuilder("refreshToken = ").append(refreshToken);
                new StringBuilder("client_id = ").append(clientId);
                new StringBuilder("client_secret = ").append(clientSecret);
            }
            DbHelper checkDb = new DbHelper(this.syncManager.context);
            // Counts the user's remaining report rows with the same quoted selection as the
            // activity block, for example iHealthID='42'.
            Cursor cursor = checkDb.queryData("TB_AM_ActivityReport", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.syncManager.iHealthId)));
            if (this.syncManager.debug) {
                new StringBuilder("\u518d\u53d6\u4e00\u6b21\u9a8c\u8bc1\u5220\u9664\u6210\u529f ==> \u53d6\u5f97\u6761\u76ee\u6570 = ")
                        .append(cursor.getCount());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (checkDb.db != null && checkDb.db.isOpen()) {
                checkDb.db.close();
                checkDb.db = null;
            }
            checkDb.close();
        }
        // The sleep block matches the blocks above; only the getter, the upload method and the
        // table change.
        ArrayList sleepList = this.syncManager.getSleepData();
        if (sleepList == null) {
            if (this.syncManager.debug) {
            }
        } else if (sleepList != null && sleepList.size() > 0) {
            boolean debugMode = this.syncManager.debug;
            boolean result = false;
            try {
                // uploadSleep receives the same id, user parameters and extra parameters as the
                // other uploads; only the list differs.
                if ("100".equals(new UploadClient(this.syncManager.context).uploadSleep(this.syncManager.iHealthId, this.syncManager.userParam, sleepList, this.syncManager.extraParams).getResultCode())) {
                    result = true;
                } else {
                    result = false;
                }
                if (this.syncManager.debug) {
                    new StringBuilder("\u4e0a\u4f20\u7ed3\u679c = ").append(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As before, sleep rows are removed only when the code was "100". A thrown exception
            // or any other code leaves TB_AM_Sleep as it was.
            if (result) {
                DbHelper bd = new DbHelper(this.syncManager.context);
                // The uploaded rows are matched the same way as in the other blocks.
                boolean deleted = bd.deleteData("TB_AM_Sleep", sleepList, "iHealthID", "LastChangeTime", "Data");
                if (this.syncManager.debug) {
                    new StringBuilder("\u5220\u9664\u7ed3\u679c = ").append(deleted);
                }
                if (bd.db != null && bd.db.isOpen()) {
                    bd.db.close();
                    bd.db = null;
                }
                bd.close();
            }
            if (this.syncManager.debug) {
                SharedPreferences sharedPreferences = this.syncManager.context.getSharedPreferences("brivaza.sdk.author", 0);
                String email = sharedPreferences.getString("email", "");
                String apiName = sharedPreferences.getString("apiName", "");
                String host = sharedPreferences.getString("Host", "");
                String accessToken = sharedPreferences.getString("accessToken", "");
                String refreshToken = sharedPreferences.getString("refreshToken", "");
                String clientId = sharedPreferences.getString("client_id", "");
                String clientSecret = sharedPreferences.getString("client_secret", "");
                new StringBuilder("email = ").append(email);
                new StringBuilder("apiName = ").append(apiName);
                new StringBuilder("Host = ").append(host);
                new StringBuilder("accessToken = ").append(accessToken);
                new StringBuilder("refreshToken = ").append(refreshToken);
                new StringBuilder("client_id = ").append(clientId);
                new StringBuilder("client_secret = ").append(clientSecret);
            }
            DbHelper checkDb = new DbHelper(this.syncManager.context);
            // Counts what is left in TB_AM_Sleep for this user after the optional delete, with the
            // same escaped id as the earlier blocks.
            Cursor cursor = checkDb.queryData("TB_AM_Sleep", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.syncManager.iHealthId)));
            if (this.syncManager.debug) {
                new StringBuilder("\u518d\u53d6\u4e00\u6b21\u9a8c\u8bc1\u5220\u9664\u6210\u529f ==> \u53d6\u5f97\u6761\u76ee\u6570 = ")
                        .append(cursor.getCount());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (checkDb.db != null && checkDb.db.isOpen()) {
                checkDb.db.close();
                checkDb.db = null;
            }
            checkDb.close();
        }
        // The sleep report block runs after the sleep block whatever that block's outcome, and is
        // skipped on a null or empty list like the others.
        ArrayList sleepReportList = this.syncManager.getSleepReportData();
        if (sleepReportList == null) {
            if (this.syncManager.debug) {
            }
        } else if (sleepReportList != null && sleepReportList.size() > 0) {
            boolean debugMode = this.syncManager.debug;
            boolean result = false;
            try {
                // The result still depends only on an exact "100" code from the sleep report
                // upload.
                if ("100".equals(new UploadClient(this.syncManager.context).uploadSleepReport(this.syncManager.iHealthId, this.syncManager.userParam, sleepReportList, this.syncManager.extraParams).getResultCode())) {
                    result = true;
                } else {
                    result = false;
                }
                if (this.syncManager.debug) {
                    new StringBuilder("\u4e0a\u4f20\u7ed3\u679c = ").append(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rows are kept on failure, so a run after a failed upload sends them again together
            // with any rows stored since.
            if (result) {
                DbHelper bd = new DbHelper(this.syncManager.context);
                // Removes the uploaded sleep report rows once the upload is accepted.
                boolean deleted = bd.deleteData("TB_AM_SleepReport", sleepReportList, "iHealthID", "LastChangeTime", "Data");
                if (this.syncManager.debug) {
                    new StringBuilder("\u5220\u9664\u7ed3\u679c = ").append(deleted);
                }
                if (bd.db != null && bd.db.isOpen()) {
                    bd.db.close();
                    bd.db = null;
                }
                bd.close();
            }
            if (this.syncManager.debug) {
                SharedPreferences sharedPreferences = this.syncManager.context.getSharedPreferences("brivaza.sdk.author", 0);
                String email = sharedPreferences.getString("email", "");
                String apiName = sharedPreferences.getString("apiName", "");
                String host = sharedPreferences.getString("Host", "");
                String accessToken = sharedPreferences.getString("accessToken", "");
                String refreshToken = sharedPreferences.getString("refreshToken", "");
                String clientId = sharedPreferences.getString("client_id", "");
                String clientSecret = sharedPreferences.getString("client_secret", "");
                new StringBuilder("email = ").append(email);
                new StringBuilder("apiName = ").append(apiName);
                new StringBuilder("Host = ").append(host);
                new StringBuilder("accessToken = ").append(accessToken);
                new StringBuilder("refreshToken = ").append(refreshToken);
                new StringBuilder("client_id = ").append(clientId);
                new StringBuilder("client_secret = ").append(clientSecret);
            }
            DbHelper checkDb = new DbHelper(this.syncManager.context);
            // Counts the user's remaining sleep report rows with the same selection.
            Cursor cursor = checkDb.queryData("TB_AM_SleepReport", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.syncManager.iHealthId)));
            if (this.syncManager.debug) {
                new StringBuilder("\u518d\u53d6\u4e00\u6b21\u9a8c\u8bc1\u5220\u9664\u6210\u529f ==> \u53d6\u5f97\u6761\u76ee\u6570 = ")
                        .append(cursor.getCount());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (checkDb.db != null && checkDb.db.isOpen()) {
                checkDb.db.close();
                checkDb.db = null;
            }
            checkDb.close();
        }
        // The summary block is the last one. It follows the same steps but uses a different set of
        // key columns in its delete below.
        ArrayList activitySummaryList = this.syncManager.getActivitySummaryData();
        if (activitySummaryList == null) {
            if (this.syncManager.debug) {
            }
        } else if (activitySummaryList != null && activitySummaryList.size() > 0) {
            boolean debugMode = this.syncManager.debug;
            boolean result = false;
            try {
                // Uses the same success test, exact "100", as every other block, through the
                // summary upload.
                if ("100".equals(new UploadClient(this.syncManager.context).uploadActivitySummary(this.syncManager.iHealthId, this.syncManager.userParam, activitySummaryList, this.syncManager.extraParams).getResultCode())) {
                    result = true;
                } else {
                    result = false;
                }
                if (this.syncManager.debug) {
                    new StringBuilder("\u4e0a\u4f20\u7ed3\u679c = ").append(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the summary rows stay, and the count below still runs.
            if (result) {
                DbHelper bd = new DbHelper(this.syncManager.context);
                // Deletes the uploaded summary rows, by iHealthID and DataID, only after the
                // server returned "100".
                boolean deleted = bd.deleteData("TB_AM_ActivitySummary", activitySummaryList, "iHealthID", "DataID");
                if (this.syncManager.debug) {
                    new StringBuilder("\u5220\u9664\u7ed3\u679c = ").append(deleted);
                }
                if (bd.db != null && bd.db.isOpen()) {
                    bd.db.close();
                    bd.db = null;
                }
                bd.close();
            }
            if (this.syncManager.debug) {
                SharedPreferences sharedPreferences = this.syncManager.context.getSharedPreferences("brivaza.sdk.author", 0);
                String email = sharedPreferences.getString("email", "");
                String apiName = sharedPreferences.getString("apiName", "");
                String host = sharedPreferences.getString("Host", "");
                String accessToken = sharedPreferences.getString("accessToken", "");
                String refreshToken = sharedPreferences.getString("refreshToken", "");
                String clientId = sharedPreferences.getString("client_id", "");
                String clientSecret = sharedPreferences.getString("client_secret", "");
                new StringBuilder("email = ").append(email);
                new StringBuilder("apiName = ").append(apiName);
                new StringBuilder("Host = ").append(host);
                new StringBuilder("accessToken = ").append(accessToken);
                new StringBuilder("refreshToken = ").append(refreshToken);
                new StringBuilder("client_id = ").append(clientId);
                new StringBuilder("client_secret = ").append(clientSecret);
            }
            DbHelper checkDb = new DbHelper(this.syncManager.context);
            // Counts the user's remaining summary rows with the same escaped id selection.
            Cursor cursor = checkDb.queryData("TB_AM_ActivitySummary", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.syncManager.iHealthId)));
            if (this.syncManager.debug) {
                new StringBuilder("\u518d\u53d6\u4e00\u6b21\u9a8c\u8bc1\u5220\u9664\u6210\u529f ==> \u53d6\u5f97\u6761\u76ee\u6570 = ")
                        .append(cursor.getCount());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (checkDb.db != null && checkDb.db.isOpen()) {
                checkDb.db.close();
                checkDb.db = null;
            }
            // Closing this helper ends run. Nothing is returned or reported back to the manager,
            // so each upload's outcome shows only in the rows left in its table.
            checkDb.close();
        }
    }
}
