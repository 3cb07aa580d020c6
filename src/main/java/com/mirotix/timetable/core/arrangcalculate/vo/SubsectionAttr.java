/*
 * Carries per-subsection attributes: hours used and row counts under Integer keys, two nested slot
 * maps, a week type, the sigOrDoub flag and a room id string. The maps start empty; weekType is 0,
 * sigOrDoub false and roomIds null until set.
 */
package com.mirotix.timetable.core.arrangcalculate.vo;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

public class SubsectionAttr {

	private Map<Integer,Integer> evWeekUsedHour = Maps.newHashMap();
	private Map<Integer,Integer> evWeekRowNum = Maps.newHashMap();
	/**
	 * Integer key, then a second Integer key, to a set of Integer slots; only the outer level
	 * exists at construction.
	 */
	private Map<Integer,Map<Integer,Set<Integer>>> canUsedSlots = Maps.newHashMap();
	/**
	 * Same shape as canUsedSlots but set separately; nothing in this class keeps the two in step.
	 */
	private Map<Integer,Map<Integer,Set<Integer>>> bestCanUsedSlots = Maps.newHashMap();
	private int weekType;
	private boolean sigOrDoub;
	private String roomIds;
	
	public Map<Integer,Integer> getEvWeekUsedHour() {
		return evWeekUsedHour;
	}

	public void setEvWeekUsedHour(Map<Integer,Integer> evWeekUsedHour) {
		this.evWeekUsedHour = evWeekUsedHour;
	}
	
	public Map<Integer,Integer> getEvWeekRowNum() {
		return evWeekRowNum;
	}

	public void setEvWeekRowNum(Map<Integer,Integer> evWeekRowNum) {
		this.evWeekRowNum = evWeekRowNum;
	}

	public Map<Integer,Map<Integer,Set<Integer>>> getCanUsedSlots() {
		return canUsedSlots;
	}

	public void setCanUsedSlots(Map<Integer,Map<Integer,Set<Integer>>> canUsedSlots) {
		this.canUsedSlots = canUsedSlots;
	}
	
	public Map<Integer,Map<Integer,Set<Integer>>> getBestCanUsedSlots() {
		return bestCanUsedSlots;
	}

	public void setBestCanUsedSlots(Map<Integer,Map<Integer,Set<Integer>>> bestCanUsedSlots) {
		this.bestCanUsedSlots = bestCanUsedSlots;
	}

	public int getWeekType() {
		return weekType;
	}

	public void setWeekType(int weekType) {
		this.weekType = weekType;
	}

	/**
	 * Uses a get prefix, which JavaBeans also accepts for a primitive boolean.
	 */
	public boolean getSigOrDoub() {
		return sigOrDoub;
	}

	public void setSigOrDoub(boolean sigOrDoub) {
		this.sigOrDoub = sigOrDoub;
	}

	public String getRoomIds() {
		return roomIds;
	}

	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}



}
