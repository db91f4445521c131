// Stand-in for one right in the SDK maker's authorization result.
package com.brivaza.android.sdk.abi.auth;

public class Permission {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
