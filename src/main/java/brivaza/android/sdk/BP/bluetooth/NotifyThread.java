package brivaza.android.sdk.BP.bluetooth;

import com.brivaza.android.sdk.session.ApiSession;

/**
 * Refreshes the user's session after status 2, on its own thread.
 */
final class NotifyThread extends Thread {

    private BPControl control;

    private final String clientId;

    NotifyThread(BPControl control, String clientId) {
        super();
        this.control = control;
        this.clientId = clientId;
    }

    @Override
    public final void run() {
        new ApiSession(control.context, clientId).refresh();
    }
}
