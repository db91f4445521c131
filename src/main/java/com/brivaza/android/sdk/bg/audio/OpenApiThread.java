/*
 * Carries out the authorization confirmed in the dialog, on a background thread. It fetches the
 * app key from ApiClient, then calls AuthService.authorize with the credentials, app name and
 * "OpenApiBG". The returned int is posted as the message code to the controller's handler, so
 * Bg1StatusHandler acts on any code it knows.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthService;

final class OpenApiThread extends Thread {
    final AuthConfirmListener parent;
    private final String clientId;
    private final String clientSecret;
    private final String appName;

    OpenApiThread(AuthConfirmListener listener, String s, String s1, String s2)
    {
        this.parent = listener;
        clientId = s;
        clientSecret = s1;
        appName = s2;
    }

    @Override
    public final void run()
    {
        ApiClient apiClient = new ApiClient(this.parent.dialogThread.control.context);
        try {
        	String appKey = apiClient.getAppKey();
        	int i1 = AuthService.authorize(this.parent.dialogThread.control.context, clientId, clientSecret, appName, "OpenApiBG", appKey);
            Message message = new Message();
            message.what = i1;
            this.parent.dialogThread.control.handler.sendMessage(message);
            // The busy state is cleared after the authorize result has been queued to the handler.
            BG1Control.clearApiBusy(this.parent.dialogThread.control, false);
        }
        catch(Exception exception) {
            Message message = new Message();
            // Any exception, including one from getAppKey, is reported as status 8.
            message.what = 8;
            this.parent.dialogThread.control.handler.sendMessage(message);
        }
    }
}
