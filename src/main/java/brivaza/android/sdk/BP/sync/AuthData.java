/*
 * Holds a user's login state (access token, refresh token and email) as plain mutable fields with
 * getters and setters, and does no checks on the values set.
 */
package brivaza.android.sdk.BP.sync;

/**
 * 用户认证信息
 */

public final class AuthData {


    private String accessToken; //登录授权码
    private String refreshToken; //刷新token,
    private String email; //用户的email
  public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public final String getRefreshToken() {
        return refreshToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


}
