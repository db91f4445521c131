// Stand-in for the SDK maker's session service: the service cannot be reached, so no session is refreshed.
package com.brivaza.android.sdk.session;

import android.content.Context;

public class ApiSession {

    public ApiSession(Context context, String sessionKey) {
    }

    /** Returns false: the session service refused the refresh. */
    public boolean refresh() {
        return false;
    }
}
