// Stand-in for the SDK maker's sign-in/upload result ("100" is success).
package brivaza.android.sdk.BP.cloud;

public class AuthResult {
    private String resultCode;
    private String accessToken;
    private String refreshToken;
    private long expiry;

    public AuthResult() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiry() {
        return expiry;
    }
}
