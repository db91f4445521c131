// Stand-in for one right in the SDK maker's authorization result.
package brivaza.android.sdk.BP.auth;

public class AuthItem {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
