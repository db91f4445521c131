// Stand-in for one term of the SDK maker's authorization (never received here).
package com.brivaza.android.sdk.auth;

public class AuthItem {
	private final String name;
	private final String value;

	public AuthItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
