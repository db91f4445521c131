// Stand-in for the SDK maker's authorization store: the service cannot be reached, so every authorization is refused.
package brivaza.android.sdk.BP.auth;

import android.content.Context;

public class AuthStore {

    /** Status 6: the licence service refused the authorization. */
    public static int authorize(Context context, String clientId, String clientSecret, String userId, String apiName,
            String token) throws Exception {
        return 6;
    }
}
