/*
 * Process-wide singleton holding the inputs of a scheduling run: system flags, week data, the
 * LimitCondition, campus and room lookups, subsection lookups and the used slot, result and hour
 * maps. getInstance builds it on the first call and returns that same object afterwards, so each
 * setter changes what every later reader sees. Collection fields start null and stay null until
 * their setter runs. BanVO's week constructor reads getLimitCondition() from here, so
 * setLimitCondition must run before any BanVO(int) is built.
 */
package com.mirotix.timetable.core.bean;

import com.mirotix.timetable.core.helper.UtilsHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;

public class InitialData implements Serializable{

	/**
	 * Static, so the one instance lives while the class is loaded; no code in this class clears
	 * it.
	 */
	private static InitialData instance;

	/**
	 * Private, leaving getInstance as the only way to obtain an instance.
	 */
	private InitialData() {

	}

	/**
	 * Creates the instance when the field is null and otherwise returns the existing one.
	 */
	public static InitialData getInstance() {
		if (instance == null) {
			instance = new InitialData();
		}
		return instance;
	}

	/****************************************    系统参数    ****************************************/
	@Value("${is.dev}")
	public boolean IS_DEV = false;

	/**
	 * Public, mutable, and false unless something assigns it, like IS_DEV above.
	 */
	@Value("${is.random}")
	public boolean IS_RANDOM = false;

	/**
	 * Holds the literal SESSIONID until a caller overwrites it.
	 */
	public String SESSIONID = "SESSIONID";

	/**
	 * Computed once, when the singleton is created, so it keeps the time of the first getInstance
	 * call until reassigned.
	 */
	public String PK_DATETIME = UtilsHelper.formatDateTime(new Date());

	/**
	 * Null until assigned; nothing in this class sets it or TERM_ID.
	 */
	public String USER_ID;

	public String TERM_ID;

	/****************************************    周数信息    ****************************************/

	private List<Integer> weeksList;					//周数组

	private WeekCalendar weekCalendar;					//周历 第一周时间 学期周数 一周总天数 每天节次数



	/****************************************    限制条件    ****************************************/

	private LimitCondition limitCondition;


	/****************************************    校区相关    ****************************************/

	private Map<String,String> campusNoByOrgNo;			//校级校区不同的班级对应的校区noMap,起始周,结束周

	private Map<String,String> campusNoByRoomId;		//校级校区不同的教室对应的校区noMap,起始周,结束周

	private Map<String, List<Room>> roomsByRoomTypeAndCampusNo;

	/****************************************    排课课程相关    ****************************************/

	private Map<String,Subsection> subBySubId;

	private Set<String> subIdsList;

	/**
	 * String key, then Integer key, to slot strings; same shape as the MiddleTemp field of this
	 * name.
	 */
	private Map<String,Map<Integer,Set<String>>> usedSlotsBySubId; //用于存储散课已排时间

	/**
	 * Integer key outermost, then a String id, then slot strings; the room and class maps below
	 * share this shape.
	 */
	private Map<Integer,Map<String,Set<String>>> usedSlotsOfTeaByWeek;

	private Map<Integer,Map<String,Set<String>>> usedSlotsOfRoomByWeek;

	private Map<Integer,Map<String,Set<String>>> usedSlotsOfClassByWeek;

	private Map<Integer,List<Result>>usedResultsByWeek; //每周中已排的固排课程 如散排时记录到这里

	/**
	 * Map.get returns null for a key never written, so readers must not unbox it straight to int.
	 */
	private Map<String,Integer> usedWeekHourBySubIdAndWeek;

	/**
	 * A single String, not a collection; how entries are separated inside it is up to the code
	 * that writes it.
	 */
	private String areaTeaclassIds;

	private Map<String,String> nameOrNumByCRTIdMap;

	private Set<String> beforeSplitSubIds;

	public List<Integer> getWeeksList() {
		return weeksList;
	}

	public void setWeeksList(List<Integer> weeksList) {
		this.weeksList = weeksList;
	}

	public WeekCalendar getWeekCalendar() {
		return weekCalendar;
	}

	public void setWeekCalendar(WeekCalendar weekCalendar) {
		this.weekCalendar = weekCalendar;
	}

	/**
	 * Returns null until setLimitCondition runs; BanVO(int) calls methods on the result without a
	 * null check.
	 */
	public LimitCondition getLimitCondition() {
		return limitCondition;
	}

	public void setLimitCondition(LimitCondition limitCondition) {
		this.limitCondition = limitCondition;
	}

	public Map<String, String> getCampusNoByOrgNo() {
		return campusNoByOrgNo;
	}

	public void setCampusNoByOrgNo(Map<String, String> campusNoByOrgNo) {
		this.campusNoByOrgNo = campusNoByOrgNo;
	}

	public Map<String, String> getCampusNoByRoomId() {
		return campusNoByRoomId;
	}

	public void setCampusNoByRoomId(Map<String, String> campusNoByRoomId) {
		this.campusNoByRoomId = campusNoByRoomId;
	}

	public Map<String, List<Room>> getRoomsByRoomTypeAndCampusNo() {
		return roomsByRoomTypeAndCampusNo;
	}

	public void setRoomsByRoomTypeAndCampusNo(Map<String, List<Room>> roomsByRoomTypeAndCampusNo) {
		this.roomsByRoomTypeAndCampusNo = roomsByRoomTypeAndCampusNo;
	}

	public Map<String, Subsection> getSubBySubId() {
		return subBySubId;
	}

	public void setSubBySubId(Map<String, Subsection> subBySubId) {
		this.subBySubId = subBySubId;
	}

	public Set<String> getSubIdsList() {
		return subIdsList;
	}

	public void setSubIdsList(Set<String> subIdsList) {
		this.subIdsList = subIdsList;
	}

	public Map<String, Map<Integer, Set<String>>> getUsedSlotsBySubId() {
		return usedSlotsBySubId;
	}

	public void setUsedSlotsBySubId(Map<String, Map<Integer, Set<String>>> usedSlotsBySubId) {
		this.usedSlotsBySubId = usedSlotsBySubId;
	}

	public Map<Integer, Map<String, Set<String>>> getUsedSlotsOfTeaByWeek() {
		return usedSlotsOfTeaByWeek;
	}

	public void setUsedSlotsOfTeaByWeek(Map<Integer, Map<String, Set<String>>> usedSlotsOfTeaByWeek) {
		this.usedSlotsOfTeaByWeek = usedSlotsOfTeaByWeek;
	}

	public Map<Integer, Map<String, Set<String>>> getUsedSlotsOfRoomByWeek() {
		return usedSlotsOfRoomByWeek;
	}

	public void setUsedSlotsOfRoomByWeek(Map<Integer, Map<String, Set<String>>> usedSlotsOfRoomByWeek) {
		this.usedSlotsOfRoomByWeek = usedSlotsOfRoomByWeek;
	}

	public Map<Integer, Map<String, Set<String>>> getUsedSlotsOfClassByWeek() {
		return usedSlotsOfClassByWeek;
	}

	public void setUsedSlotsOfClassByWeek(Map<Integer, Map<String, Set<String>>> usedSlotsOfClassByWeek) {
		this.usedSlotsOfClassByWeek = usedSlotsOfClassByWeek;
	}

	public Map<String, Integer> getUsedWeekHourBySubIdAndWeek() {
		return usedWeekHourBySubIdAndWeek;
	}

	public void setUsedWeekHourBySubIdAndWeek(Map<String, Integer> usedWeekHourBySubIdAndWeek) {
		this.usedWeekHourBySubIdAndWeek = usedWeekHourBySubIdAndWeek;
	}

	public String getAreaTeaclassIds() {
		return areaTeaclassIds;
	}

	public void setAreaTeaclassIds(String areaTeaclassIds) {
		this.areaTeaclassIds = areaTeaclassIds;
	}

	public Map<Integer, List<Result>> getUsedResultsByWeek() {
		return usedResultsByWeek;
	}

	public void setUsedResultsByWeek(Map<Integer, List<Result>> usedResultsByWeek) {
		this.usedResultsByWeek = usedResultsByWeek;
	}

	public Map<String, String> getNameOrNumByCRTIdMap() {
		return nameOrNumByCRTIdMap;
	}

	public void setNameOrNumByCRTIdMap(Map<String, String> nameOrNumByCRTIdMap) {
		this.nameOrNumByCRTIdMap = nameOrNumByCRTIdMap;
	}

	public Set<String> getBeforeSplitSubIds() {
		return beforeSplitSubIds;
	}

	public void setBeforeSplitSubIds(Set<String> beforeSplitSubIds) {
		this.beforeSplitSubIds = beforeSplitSubIds;
	}
}
