package brivaza.android.sdk.BP.sync;

import android.content.Context;

/**
 * Starts the upload of the stored measurements after a new result.
 */
public final class ResultUploader {
    private Context context;
    private String clientId;

    public ResultUploader(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /**
     * Runs one SyncTask at once on the manager's timer.
     */
    public void upload(String clientId) {
        SyncManager manager = new SyncManager(context);
        manager.timerTask = new SyncTask(manager);
        manager.timer.schedule(manager.timerTask, 0);
    }
}
