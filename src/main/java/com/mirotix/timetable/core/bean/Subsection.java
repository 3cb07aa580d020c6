/*
 * A unit of course to be scheduled: subject, classes, teachers, rooms, weekly hours and week
 * range, plus mutable bookkeeping with ready defaults. That bookkeeping covers used hours overall,
 * per week and per teacher, rows per week, and candidate slots. Instances sort by a priority
 * score: priorityFactor() computes it once from row, matchRoomType and confictIndex, caches it in
 * the field, and compareTo puts higher scores first. Because of the cache, changing those three
 * inputs after the first call has no effect unless the field is reset to 0 through
 * setPriorityFactor.
 */
package com.mirotix.timetable.core.bean;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Subsection implements Comparable<Subsection>, Serializable {

	private int index;
	private String subId;
	private String orgclassIds;
	private int selfStudyType;
	private Boolean isRoundRow;
	private Integer roundRow;
	private String teaIds;
	private int matchRoomType;
	private String roomIds;
	private String classRoomType;
	private int weekHour;
	private int row;
	private int rowNums;
	private int weekType;
	private int beginWeek;
	private int endWeek;
	private String termId;
	private String courseId;

	public Subsection(){

	}
	/**
	 * Teacher ids go into oldTeaIds, not teaIds, which stays null until setTeaIds is called; the
	 * boolean isRoundRow and the int roundRow are boxed into their wrapper fields.
	 */
	public Subsection(int index, String subId, String orgclassIds, String oldTeaIds, int matchRoomType, String roomIds, String classRoomType, int weekHour, int row, int rowNums, int selfStudyType, boolean isRoundRow, int roundRow, int weekType, int beginWeek, int endWeek, String termId, String courseId) {
		this.index = index;
		this.subId = subId;
		this.orgclassIds = orgclassIds;
		this.oldTeaIds = oldTeaIds;
		this.matchRoomType = matchRoomType;
		this.roomIds = roomIds;
		this.classRoomType = classRoomType;
		this.weekHour = weekHour;
		this.row = row;
		this.rowNums = rowNums;
		this.selfStudyType = selfStudyType;
		this.isRoundRow = isRoundRow;
		this.roundRow = roundRow;
		this.weekType = weekType;
		this.beginWeek = beginWeek;
		this.endWeek = endWeek;
		this.termId = termId;
		this.courseId = courseId;
	}

	/**
	 * Cache for priorityFactor(); 0.0 means it has not been computed yet.
	 */
	private double priorityFactor;

	private int limitSlotSize = 0;
	
	

	private int usedIndex = 1; // 选择了已经安排的个数 默认第一节课已经上到
	
	private int usedHour = 0; // 已经耗用的课时数量
	
	private Map<Integer, Integer> evWeekUsedHour = Maps.newHashMap(); // 每周已耗用的课时，key 为周
	
	private Map<Integer, Integer> evWeekRowNum = Maps.newHashMap(); // 已经安排的周的节数
	
	/**
	 * Four levels of Integer keys ending in a Set, one level deeper than
	 * WeekCalendar.usableSlotsByDay; it starts empty rather than null.
	 */
	private Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> canUsedSlots = Maps.newHashMap();
	
	/**
	 * Adds a tenth of its value to the priority score.
	 */
	private int confictIndex;
	
	private String teachGroupName;

	private String areaNo;
	
	private List<String> tempRoomIds; //临时教室
	
	private int teachType; // 教学类型
	
	private int executeTerm;// 执行学期
	
	/**
	 * 此处为处理前端传来的实际每天最多排课节数
	 */
	private int maxKnobsOneDay=20;

	/**
	 * 原始课程中的教师ID
	 */
	private String oldTeaIds;

	/**
	 *存放老师对应的已占用课时数，key为老师ID，value为已占用的课时数
	 */
	private Map<String,Integer> usedHourByTeaId=Maps.newTreeMap();


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public String getSubId() {
		return subId;
	}


	public void setSubId(String subId) {
		this.subId = subId;
	}


	public String getOrgclassIds() {
		return orgclassIds;
	}
	public void setOrgclassIds(String orgclassIds) {
		this.orgclassIds = orgclassIds;
	}
	public int getSelfStudyType() {
		return selfStudyType;
	}
	public void setSelfStudyType(int selfStudyType) {
		this.selfStudyType = selfStudyType;
	}
	/**
	 * Boxed, so it is null on an instance made with the no-arg constructor.
	 */
	public Boolean getIsRoundRow() {
		return isRoundRow;
	}
	public void setIsRoundRow(Boolean isRoundRow) {
		this.isRoundRow = isRoundRow;
	}
	public int getRoundRow() {
		return roundRow;
	}
	/**
	 * Overload taking an Integer; setRoundRow(Boolean) below writes isRoundRow instead, so the
	 * argument's type decides which field changes.
	 */
	public void setRoundRow(Integer roundRow) {
		this.roundRow = roundRow;
	}
	public String getTeaIds() {
		return teaIds;
	}
	public void setTeaIds(String teaIds) {
		this.teaIds = teaIds;
	}
	public int getMatchRoomType() {
		return matchRoomType;
	}
	public void setMatchRoomType(int matchRoomType) {
		this.matchRoomType = matchRoomType;
	}
	public String getRoomIds() {
		return roomIds;
	}
	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}
	public String getClassRoomType() {
		return classRoomType;
	}
	public void setClassRoomType(String classRoomType) {
		this.classRoomType = classRoomType;
	}
	public int getWeekHour() {
		return weekHour;
	}
	public void setWeekHour(int weekHour) {
		this.weekHour = weekHour;
	}
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getRowNums() {
		return rowNums;
	}
	public void setRowNums(int rowNums) {
		this.rowNums = rowNums;
	}
	public int getWeekType() {
		return weekType;
	}
	public void setWeekType(int weekType) {
		this.weekType = weekType;
	}
	public int getBeginWeek() {
		return beginWeek;
	}
	public void setBeginWeek(int beginWeek) {
		this.beginWeek = beginWeek;
	}
	public int getEndWeek() {
		return endWeek;
	}
	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public double getPriorityFactor() {
		return priorityFactor;
	}
	/**
	 * Setting 0 makes the next priorityFactor() call recompute the score; any other value is
	 * returned as it is.
	 */
	public void setPriorityFactor(double priorityFactor) {
		this.priorityFactor = priorityFactor;
	}
	public int getLimitSlotSize() {
		return limitSlotSize;
	}


	public void setLimitSlotSize(int limitSlotSize) {
		this.limitSlotSize = limitSlotSize;
	}


	public int getUsedIndex() {
		return usedIndex;
	}


	public void setUsedIndex(int usedIndex) {
		this.usedIndex = usedIndex;
	}


	public int getUsedHour() {
		return usedHour;
	}


	public void setUsedHour(int usedHour) {
		this.usedHour = usedHour;
	}


	/**
	 * Returns the live map, so changes made through it alter this object.
	 */
	public Map<Integer, Integer> getEvWeekUsedHour() {
		return evWeekUsedHour;
	}


	public void setEvWeekUsedHour(Map<Integer, Integer> evWeekUsedHour) {
		this.evWeekUsedHour = evWeekUsedHour;
	}


	public Map<Integer, Integer> getEvWeekRowNum() {
		return evWeekRowNum;
	}


	public void setEvWeekRowNum(Map<Integer, Integer> evWeekRowNum) {
		this.evWeekRowNum = evWeekRowNum;
	}


	public Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> getCanUsedSlots() {
		return canUsedSlots;
	}


	public void setCanUsedSlots(Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> canUsedSlots) {
		this.canUsedSlots = canUsedSlots;
	}


	public int getConfictIndex() {
		return confictIndex;
	}


	public void setConfictIndex(int confictIndex) {
		this.confictIndex = confictIndex;
	}


	public String getTeachGroupName() {
		return teachGroupName;
	}


	public void setTeachGroupName(String teachGroupName) {
		this.teachGroupName = teachGroupName;
	}


	public String getAreaNo() {
		return areaNo;
	}


	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}


	public List<String> getTempRoomIds() {
		return tempRoomIds;
	}


	public void setTempRoomIds(List<String> tempRoomIds) {
		this.tempRoomIds = tempRoomIds;
	}


	public int getTeachType() {
		return teachType;
	}

	public void setTeachType(int teachType) {
		this.teachType = teachType;
	}


	public int getExecuteTerm() {
		return executeTerm;
	}


	public void setExecuteTerm(int executeTerm) {
		this.executeTerm = executeTerm;
	}

	
	public int getMaxKnobsOneDay() {
		return maxKnobsOneDay;
	}

	public void setMaxKnobsOneDay(int maxKnobsOneDay) {
		this.maxKnobsOneDay = maxKnobsOneDay;
	}

	/**
	 * Writes the same field as setIsRoundRow, despite the roundRow name.
	 */
	public void setRoundRow(Boolean roundRow) {
		isRoundRow = roundRow;
	}

	public String getOldTeaIds() {
		return oldTeaIds;
	}

	public void setOldTeaIds(String oldTeaIds) {
		this.oldTeaIds = oldTeaIds;
	}

	/**
	 * A TreeMap, so teacher ids iterate in sorted order; the getter hands out the live map, and
	 * setUsedHourByTeaId can replace it with any Map type.
	 */
	public Map<String, Integer> getUsedHourByTeaId() {
		return usedHourByTeaId;
	}

	public void setUsedHourByTeaId(Map<String, Integer> usedHourByTeaId) {
		this.usedHourByTeaId = usedHourByTeaId;
	}


	/**
	 * Reversed comparison: a larger score in o returns 1, so sorting puts the higher
	 * priorityFactor first. Scores are compared with ==, so only exactly equal doubles tie.
	 */
	@Override
	public int compareTo(Subsection o) {
		if (o.priorityFactor() > priorityFactor()) {
			return 1;
		} else if (o.priorityFactor() == priorityFactor()) {
			return 0;
		} else {
			return -1;
		}
	}
	
	// Computed once on first use and cached in priorityFactor
	public double priorityFactor() {
		// A computed result of exactly 0.0 cannot be told apart from the unset state, so it is
		// recomputed on every call.
		if(0.0 != priorityFactor){
			return priorityFactor;
		}
		// Because the field is 0.0 here, += acts as assignment. 1/matchRoomType is integer
		// division, giving 1 for 1, 0 for 2 or more, and an ArithmeticException for 0. Example:
		// row 2, matchRoomType 1 and confictIndex 3 give 10 + 1.0 + 0.3 = 11.3; with matchRoomType
		// 2 the result is 10.3.
		priorityFactor += row * 5 + 1/matchRoomType /1.0 + confictIndex/10.0;
		return priorityFactor;
	}

}
