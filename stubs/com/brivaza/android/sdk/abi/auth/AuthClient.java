// Stand-in for the SDK maker's authorization service client: the service cannot be reached, so every request is refused.
package com.brivaza.android.sdk.abi.auth;

import android.content.Context;

import java.io.IOException;

public class AuthClient {

    public AuthClient(Context context) {
    }

    public AuthorizationInfo requestAuthorization(String clientId, String clientSecret) throws Exception {
        throw new IOException("authorization service refused the request");
    }

    public String getClientInfo() throws Exception {
        throw new IOException("authorization service refused the request");
    }
}
