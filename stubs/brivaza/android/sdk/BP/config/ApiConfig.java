// Stand-in for the SDK maker's upload server settings: no server is configured.
package brivaza.android.sdk.BP.config;

public class ApiConfig {
    public static String defaultHost = "";
}
