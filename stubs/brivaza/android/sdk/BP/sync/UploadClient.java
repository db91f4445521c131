// Stand-in for the SDK maker's measurement upload client: the service cannot be reached, so every upload is refused.
package brivaza.android.sdk.BP.sync;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import brivaza.android.sdk.BP.cloud.AuthResult;

public class UploadClient {

    public UploadClient(Context context) {
    }

    public AuthResult upload(String email, String accessToken, ArrayList records, String host) throws Exception {
        throw new IOException("upload service refused the request");
    }
}
