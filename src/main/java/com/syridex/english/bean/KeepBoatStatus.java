/*
 * Holds the progress of a keep plan, for example 3 days kept out of a 21-day plan.
 */
package com.syridex.english.bean;

/**
 * The student's keep plan: days kept so far and the days the plan lasts.
 */
public class KeepBoatStatus {
	public int keep_days;
	public int plan_days;

	public KeepBoatStatus(int keep_days, int plan_days) {
		this.keep_days = keep_days;
		this.plan_days = plan_days;
	}
}
