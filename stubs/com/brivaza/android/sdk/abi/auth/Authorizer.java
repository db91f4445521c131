// Stand-in for the SDK maker's authorization store: the service cannot be reached, so every authorization is refused.
package com.brivaza.android.sdk.abi.auth;

import android.content.Context;

public class Authorizer {

    /** Status 6: the licence service refused the authorization. */
    public static int authorize(Context context, String clientId, String clientSecret, String userId, String apiName,
            String clientInfo) throws Exception {
        return 6;
    }
}
