// Stand-in for the SDK maker's server settings: no server is configured.
package brivaza.android.sdk.BP.cloud;

public class ServerConfig {
    public static String defaultHost = "";
}
