// Stand-in for the SDK maker's sign-in client: the service cannot be reached, so every login is refused.
package brivaza.android.sdk.BP.cloud;

import android.content.Context;

import java.io.IOException;

public class AuthClient {

    public AuthClient(Context context) {
    }

    public AuthResult login(String clientId, String clientSecret, String email) throws Exception {
        throw new IOException("sign-in service refused the request");
    }
}
