package com.brivaza.android.sdk.bg.bluetooth;

/**
 * A date and value pair of the JSON built by JsonHelper.
 */
public class DataPoint {
	private String date;
	private int value;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
