/*
 * Serializable holder for a distribution setting: a type code, everyday and all-weeks flags, a
 * maximum slot count and a split-days value. Unset fields keep Java defaults of 0, false and 0.0.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;

public class Distribute implements Serializable{
	
	private int type;
	
	private boolean isEveryDay;

	private boolean isAllWeeks;

	private int maxSlots;

	private double splitDays;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Named getIsEveryDay, so JavaBeans tools derive a property called isEveryDay from it; the
	 * same holds for getIsAllWeeks.
	 */
	public boolean getIsEveryDay() {
		return isEveryDay;
	}

	public void setIsEveryDay(boolean isEveryDay) {
		this.isEveryDay = isEveryDay;
	}

	public boolean getIsAllWeeks() {
		return isAllWeeks;
	}

	public void setIsAllWeeks(boolean isAllWeeks) {
		this.isAllWeeks = isAllWeeks;
	}

	public int getMaxSlots() {
		return maxSlots;
	}

	public void setMaxSlots(int maxSlots) {
		this.maxSlots = maxSlots;
	}

	public double getSplitDays() {
		return splitDays;
	}

	public void setSplitDays(double splitDays) {
		this.splitDays = splitDays;
	}
}
