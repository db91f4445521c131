// Stand-in for the terms the SDK maker's authorization service returns (never received here).
package com.brivaza.android.sdk.auth;

import java.util.ArrayList;

public class AuthResult {
	private final String title;
	private final String message;
	private final ArrayList<AuthItem> items;

	public AuthResult(String title, String message, ArrayList<AuthItem> items) {
		this.title = title;
		this.message = message;
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<AuthItem> getItems() {
		return items;
	}
}
