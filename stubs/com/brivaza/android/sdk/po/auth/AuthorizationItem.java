// Stand-in for one permission in the SDK maker's authorization terms; never filled here.
package com.brivaza.android.sdk.po.auth;

public class AuthorizationItem {
	private String name = "";
	private String detail = "";

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}
}
