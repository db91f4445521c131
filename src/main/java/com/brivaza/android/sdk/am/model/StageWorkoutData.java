/*
 * Holds one workout stage as plain fields, each with a getter and a setter; no value is checked or
 * converted, and unset fields stay 0 or null.
 */
package com.brivaza.android.sdk.am.model;

/**
 * One workout stage of an AM3S stage report.
 */
public class StageWorkoutData {
	private int id;
	private String overTime;
	private int useTime;
	private int steps;
	/**
	 * Distance is a float while steps and calorie are ints, so a fractional distance is kept but a
	 * calorie value must already be whole.
	 */
	private float distance;
	private int calorie;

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

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
}
