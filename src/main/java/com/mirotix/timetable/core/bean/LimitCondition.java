/*
 * Holds scheduling restrictions: slot bans by class and teacher, per-week BanVO entries, week bans
 * by class and room, and two reserve-slot maps. Every field is null until its setter runs. BanVO's
 * week constructor reads the class and teacher ban maps and banEveWeekByWeek from the instance
 * stored in InitialData.
 */
package com.mirotix.timetable.core.bean;

import java.util.Map;
import java.util.Set;

public class LimitCondition {

	/**
	 * String id to a set of slot strings; its entries go into every BanVO built for a week,
	 * together with banSlotsByTeaId.
	 */
	private Map<String,Set<String>> banSlotsByClassId;
	
	private Map<String, Set<String>> banSlotsByTeaId;

	/**
	 * BanVO(int) checks this map and its entry for the week with isNotNull before reading them, so
	 * either may be absent.
	 */
	private Map<Integer,BanVO> banEveWeekByWeek;

	/**
	 * Values are sets of Integers, unlike the slot maps above whose sets hold Strings;
	 * banWeeksByRoomId has the same shape.
	 */
	private Map<String,Set<Integer>> banWeeksByClassId;

	private Map<String,Set<Integer>> banWeeksByRoomId;
	
	/**
	 * Outer String key, then a second String key, to a set of slot strings.
	 */
	private Map<String,Map<String,Set<String>>> reserveSlotsByWeekAndDimType;

	private Map<Byte,Map<String,String>> selfReservekSlotsByDimType; //键为 1班级 2老师 3 科目 3默认排课时框 0为其他类型

	

	public Map<String, Set<String>> getBanSlotsByClassId() {
		return banSlotsByClassId;
	}

	public void setBanSlotsByClassId(Map<String, Set<String>> banSlotsByClassId) {
		this.banSlotsByClassId = banSlotsByClassId;
	}

	public Map<String, Set<String>> getBanSlotsByTeaId() {
		return banSlotsByTeaId;
	}

	public void setBanSlotsByTeaId(Map<String, Set<String>> banSlotsByTeaId) {
		this.banSlotsByTeaId = banSlotsByTeaId;
	}

	public Map<Integer, BanVO> getBanEveWeekByWeek() {
		return banEveWeekByWeek;
	}

	public void setBanEveWeekByWeek(Map<Integer, BanVO> banEveWeekByWeek) {
		this.banEveWeekByWeek = banEveWeekByWeek;
	}

	public Map<String, Set<Integer>> getBanWeeksByClassId() {
		return banWeeksByClassId;
	}

	public void setBanWeeksByClassId(Map<String, Set<Integer>> banWeeksByClassId) {
		this.banWeeksByClassId = banWeeksByClassId;
	}

	public Map<String, Set<Integer>> getBanWeeksByRoomId() {
		return banWeeksByRoomId;
	}

	public void setBanWeeksByRoomId(Map<String, Set<Integer>> banWeeksByRoomId) {
		this.banWeeksByRoomId = banWeeksByRoomId;
	}

	public Map<String, Map<String, Set<String>>> getReserveSlotsByWeekAndDimType() {
		return reserveSlotsByWeekAndDimType;
	}

	public void setReserveSlotsByWeekAndDimType(Map<String, Map<String, Set<String>>> reserveSlotsByWeekAndDimType) {
		this.reserveSlotsByWeekAndDimType = reserveSlotsByWeekAndDimType;
	}

	public Map<Byte, Map<String, String>> getSelfReservekSlotsByDimType() {
		return selfReservekSlotsByDimType;
	}

	public void setSelfReservekSlotsByDimType(Map<Byte, Map<String, String>> selfReservekSlotsByDimType) {
		this.selfReservekSlotsByDimType = selfReservekSlotsByDimType;
	}


}
