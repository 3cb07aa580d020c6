/*
 * Serializable record of one placed lesson: its time position as week, day, timeType and knob,
 * plus string ids for teachers, rooms, subject, area, teaching class, original classes and term.
 * It is filled either through the eleven-argument constructor or field by field through the
 * setters. id is not a constructor argument and only setId sets it.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;

public class Result implements Serializable {
	
	/**
	 * Stays null after either constructor until setId is called.
	 */
	private String id;

	//星期
	private int week;
	//天
	private int day;
	//节次
	private int timeType;
	//第几节
	private int knob;
	//教师
	private String majoryTeaIds;
	//教室
	private String roomIds;
	//科目
	private String subId;
	private String areaId;
	//班级
	private String teachclassId;
	/**
	 * Holds plural ids in a single String, like majoryTeaIds and roomIds; this class never splits
	 * it.
	 */
	private String orgclassIds;
	//学期
	private String termId;
	
	/**
	 * Leaves every int at 0 and every String null, so each field must then be set one by one.
	 */
	public Result() {
	}

	/**
	 * Arguments follow the field order without id. Seven of them are adjacent Strings, so swapping
	 * two still compiles and silently mixes ids.
	 */
	public Result(int week, int day, int timeType, int knob, String majoryTeaIds, String roomIds, String subId,
				  String areaId, String teachclassId, String orgclassIds, String termId) {
		this.week = week;
		this.day = day;
		this.timeType = timeType;
		this.knob = knob;
		this.majoryTeaIds = majoryTeaIds;
		this.roomIds = roomIds;
		this.subId = subId;
		this.areaId = areaId;
		this.teachclassId = teachclassId;
		this.orgclassIds = orgclassIds;
		this.termId = termId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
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

	public int getKnob() {
		return knob;
	}

	public void setKnob(int knob) {
		this.knob = knob;
	}

	public String getMajoryTeaIds() {
		return majoryTeaIds;
	}

	public void setMajoryTeaIds(String majoryTeaIds) {
		this.majoryTeaIds = majoryTeaIds;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getRoomIds() {
		return roomIds;
	}

	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getTeachclassId() {
		return teachclassId;
	}

	public void setTeachclassId(String teachclassId) {
		this.teachclassId = teachclassId;
	}

	public String getOrgclassIds() {
		return orgclassIds;
	}

	public void setOrgclassIds(String orgclassIds) {
		this.orgclassIds = orgclassIds;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}
}
