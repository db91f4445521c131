// Stand-in for the SDK maker's authorization terms, as its cloud would send them; never filled here.
package com.brivaza.android.sdk.po.auth;

import java.util.ArrayList;

public class AuthorizationInfo {
	private ArrayList<AuthorizationItem> authorizations = new ArrayList<AuthorizationItem>();
	private String description = "";
	private String title = "";

	public ArrayList<AuthorizationItem> getAuthorizations() {
		return authorizations;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
}
