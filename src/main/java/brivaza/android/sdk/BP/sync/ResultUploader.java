package brivaza.android.sdk.BP.sync;

import android.content.Context;

/**
 * Starts the upload of the stored measurements after a new result.
 */
public final class ResultUploader {
    private Context context;

    public ResultUploader(Context context, String clientId) {
        this.context = context;
    }

    /**
     * Runs one SyncTask at once on a thread of its own.
     */
    public void upload(String clientId) {
        SyncManager manager = new SyncManager(context);
        // One upload does not use the manager's timer; cancelling it ends the timer's thread.
        manager.timer.cancel();
        new Thread(new SyncTask(manager)).start();
    }
}
