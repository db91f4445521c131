// Stand-in for the authorization server's answer: the terms shown before the user consents.
package com.brivaza.android.sdk.api;

import java.util.ArrayList;

public class AuthResult {
	private String title;
	private String summary;
	private String description;
	private ArrayList<AuthItem> items = new ArrayList<AuthItem>();

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getItems() {
		return items;
	}
}
