// Stand-in for the SDK maker's authorization service client: the service cannot be reached, so every request is refused.
package brivaza.android.sdk.BP.auth;

import android.content.Context;

import java.io.IOException;

public class AuthApi {

    public AuthApi(Context context) {
    }

    public AuthResult2 getAuthResult(String clientId, String clientSecret) throws Exception {
        throw new IOException("authorization service refused the request");
    }

    public String getToken() throws Exception {
        throw new IOException("authorization service refused the request");
    }
}
