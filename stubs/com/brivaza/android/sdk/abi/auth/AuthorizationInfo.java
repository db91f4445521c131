// Stand-in for the SDK maker's authorization result (title, message and the rights asked for).
package com.brivaza.android.sdk.abi.auth;

import java.util.ArrayList;

public class AuthorizationInfo {
    private String title;
    private String message;
    private ArrayList permissions = new ArrayList();

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getPermissions() {
        return permissions;
    }
}
