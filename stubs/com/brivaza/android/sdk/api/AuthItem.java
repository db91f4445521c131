// Stand-in for one line of the authorization server's terms.
package com.brivaza.android.sdk.api;

public class AuthItem {
	private String name;
	private String description;
	private String value;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}
}
