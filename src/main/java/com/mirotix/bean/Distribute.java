/*
 * Holds one teacher's weekly distribution settings: an int control type, two spreading flags, a
 * maximum slot count and a day count, all read and set through plain accessors.
 */
package com.mirotix.bean;

public class Distribute {
	/**
	 * 教师每周授课分配控制方式
	 */
	private int type ;
	private boolean isEveryDay; //是否均匀排课
	private boolean isAllWeeks; //均匀每天上或均匀每周
	private int maxSlots; //用户设置的最大时段数
	private double splitDays; //用户设置的天数
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * The boolean getters are named getIsX, so bean introspection sees properties called
	 * isEveryDay and isAllWeeks.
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
	/**
	 * splitDays is a double, so fractional day counts are kept as given.
	 */
	public double getSplitDays() {
		return splitDays;
	}
	public void setSplitDays(double splitDays) {
		this.splitDays = splitDays;
	}
}
