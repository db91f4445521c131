// Stand-in for the SDK maker's account store: the service cannot be reached, so every authorization is refused.
package brivaza.android.sdk.BP.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStore {

    /** Status 6: the licence service refused the authorization. */
    public static int authorize(Context context, String account, String password, String token, String apiName,
            String authCode) throws Exception {
        return 6;
    }

    /** Keeps the tokens of a login in the "brivaza.sdk.author" preferences. */
    public static void saveUserInfo(Context context, String email, String accessToken, String host,
            String refreshToken, long expiry, String clientId, String clientSecret) {
        SharedPreferences.Editor editor = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).edit();
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.commit();
    }
}
