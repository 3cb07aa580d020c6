/*
 * Describes one run of slot numbers on a given day and time type; weight, used-slot count, state
 * code and room id string are filled in after construction.
 */
package com.mirotix.timetable.core.arrangcalculate.vo;

import java.util.List;

public class SlotsSegment {
	
	private int day;
	private int timeType;
	private List<Integer> slots;
	/**
	 * Boxed and null until setWeight runs, so unboxing it earlier throws a NullPointerException.
	 */
	private Double weight;
	private Integer allUsedSlots;
	private Integer state; // 1可用 2不可用 3班级禁排 4教学班禁排 5校级禁排
	private String roomIdStr; //校级配置教室
	
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up here; the other
	 * four fields stay null.
	 */
	public SlotsSegment(int day, int timeType, List<Integer> slots) {
		this.day = day;
		this.timeType = timeType;
		this.slots = slots;
	}
	
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getTimeType() {
		return timeType;
	}
	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}
	public List<Integer> getSlots() {
		return slots;
	}
	public void setSlots(List<Integer> slots) {
		this.slots = slots;
	}
	public Double getWeight() {
		return weight;
	}
	public void setWeight(Double weight) {
		this.weight = weight;
	}
	public Integer getAllUsedSlots() {
		return allUsedSlots;
	}
	public void setAllUsedSlots(Integer allUsedSlots) {
		this.allUsedSlots = allUsedSlots;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getRoomIdStr() {
		return roomIdStr;
	}

	public void setRoomIdStr(String roomIdStr) {
		this.roomIdStr = roomIdStr;
	}

	@Override
	public String toString() {
		// Leaves out state and roomIdStr, so two segments that differ only in those print the same
		// text.
		return "SlotsSegment{" +
				"day=" + day +
				", timeType=" + timeType +
				", slots=" + slots +
				", weight=" + weight +
				", allUsedSlots=" + allUsedSlots +
				'}';
	}
}
