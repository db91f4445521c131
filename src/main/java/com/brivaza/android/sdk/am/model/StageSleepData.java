/*
 * Holds one sleep stage as plain fields, each with a getter and a setter; nothing is checked or
 * derived, and unset fields stay 0 or null.
 */
package com.brivaza.android.sdk.am.model;

/**
 * One sleep stage of an AM3S stage report.
 */
public class StageSleepData {
	private int id;
	private String overTime;
	private int useTime;
	private float sleepEfficiency;
	/**
	 * Kept as an int rather than a boolean, so any value passed to the setter is stored unchanged.
	 */
	private int isDelayFifty;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public float getSleepEfficiency() {
		return sleepEfficiency;
	}

	public void setSleepEfficiency(float sleepEfficiency) {
		this.sleepEfficiency = sleepEfficiency;
	}

	public int getIsDelayFifty() {
		return isDelayFifty;
	}

	public void setIsDelayFifty(int isDelayFifty) {
		this.isDelayFifty = isDelayFifty;
	}
}
