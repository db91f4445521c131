// Stand-in for the SDK maker's licence service client: the service cannot be reached, so every check is refused.
package brivaza.android.sdk.BP.auth;

import android.content.Context;

public class ClientVerifier {

    /** Status 6: the licence service refused the client. */
    public int verify(Context context, String apiName, String clientId, String clientSecret, String userId) {
        return 6;
    }
}
