// Stand-in for the SDK maker's authorization service client: the service cannot be reached, so every request is refused.
package brivaza.android.sdk.BP.cloud;

import android.content.Context;

import java.io.IOException;

public class AuthApi {

    public AuthApi(Context context) {
    }

    public AuthResult2 queryAuthorization(String account, String password) throws Exception {
        throw new IOException("authorization service refused the request");
    }

    public String requestAuthCode() throws Exception {
        throw new IOException("authorization service refused the request");
    }
}
