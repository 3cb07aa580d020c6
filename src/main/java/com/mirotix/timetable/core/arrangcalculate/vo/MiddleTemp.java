/*
 * Holds the bookkeeping one scheduling calculation keeps as it goes: placed results, occupied slot
 * strings per teacher, room and class, two hour counters, week ban sets, a subsection lookup and a
 * list of unplaced subsections. Every field starts as an empty Guava collection, so getters are
 * usable before any setter runs. Getters return the live collection and setters store the given
 * reference, so changes made through a getter are seen by every holder of this object.
 */
package com.mirotix.timetable.core.arrangcalculate.vo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiddleTemp {

	/**
	 * Only the outer map exists at construction, so a list must be created before the first add
	 * under a new Integer key.
	 */
	private Map<Integer,List<Result>> usedResultsByWeek = Maps.newHashMap();

	/**
	 * String key, then Integer key, to a set of slot strings; callers must create the inner map
	 * and set on first use.
	 */
	private Map<String,Map<Integer,Set<String>>> usedSlotsBySubId = Maps.newHashMap();

	/**
	 * This map and the room and class maps below share one shape: Integer key outermost, then a
	 * String id, then the slot strings already taken.
	 */
	private Map<Integer,Map<String,Set<String>>> usedSlotsOfTeaByWeek = Maps.newHashMap();

	private Map<Integer,Map<String,Set<String>>> usedSlotsOfRoomByWeek = Maps.newHashMap();

	private Map<Integer,Map<String,Set<String>>> usedSlotsOfClassByWeek = Maps.newHashMap();

	/**
	 * HashMap.get returns null for a key never written, so a reader must not unbox it straight to
	 * int.
	 */
	private Map<String,Integer> usedWeekHourBySubIdAndWeek = Maps.newHashMap();

	/**
	 * Starts empty; nothing in this class fills it, so lookups by week return null until entries
	 * are put or a map is set.
	 */
	private Map<Integer,BanVO> banEveWeekByWeek = Maps.newHashMap();

	private Map<String,Subsection> subBySubId = Maps.newHashMap();

	private List<Subsection> notArrangeSubs = Lists.newArrayList();

	/**
	 * Same null-on-missing-key rule as the other counter: treat a missing entry as zero before
	 * adding to it.
	 */
	private Map<String,Integer> usedWeekHourBySubIdAndTeaId = Maps.newHashMap();

	public Map<Integer,List<Result>> getUsedResultsByWeek() {
		return usedResultsByWeek;
	}

	public void setUsedResultsByWeek(Map<Integer,List<Result>> usedResultsByWeek) {
		this.usedResultsByWeek = usedResultsByWeek;
	}

	public Map<String,Map<Integer,Set<String>>> getUsedSlotsBySubId() {
		return usedSlotsBySubId;
	}

	public void setUsedSlotsBySubId(Map<String,Map<Integer,Set<String>>> usedSlotsBySubId) {
		this.usedSlotsBySubId = usedSlotsBySubId;
	}

	public Map<Integer,Map<String,Set<String>>> getUsedSlotsOfTeaByWeek() {
		return usedSlotsOfTeaByWeek;
	}

	public void setUsedSlotsOfTeaByWeek(Map<Integer,Map<String,Set<String>>> usedSlotsOfTeaByWeek) {
		this.usedSlotsOfTeaByWeek = usedSlotsOfTeaByWeek;
	}

	public Map<Integer,Map<String,Set<String>>> getUsedSlotsOfRoomByWeek() {
		return usedSlotsOfRoomByWeek;
	}

	public void setUsedSlotsOfRoomByWeek(Map<Integer,Map<String,Set<String>>> usedSlotsOfRoomByWeek) {
		this.usedSlotsOfRoomByWeek = usedSlotsOfRoomByWeek;
	}

	public Map<Integer,Map<String,Set<String>>> getUsedSlotsOfClassByWeek() {
		return usedSlotsOfClassByWeek;
	}

	public void setUsedSlotsOfClassByWeek(Map<Integer,Map<String,Set<String>>> usedSlotsOfClassByWeek) {
		this.usedSlotsOfClassByWeek = usedSlotsOfClassByWeek;
	}

	public Map<String,Integer> getUsedWeekHourBySubIdAndWeek() {
		return usedWeekHourBySubIdAndWeek;
	}

	public void setUsedWeekHourBySubIdAndWeek(Map<String,Integer> usedWeekHourBySubIdAndWeek) {
		this.usedWeekHourBySubIdAndWeek = usedWeekHourBySubIdAndWeek;
	}
	
	public Map<Integer,BanVO> getBanEveWeekByWeek() {
		return banEveWeekByWeek;
	}

	public void setBanEveWeekByWeek(Map<Integer,BanVO> banEveWeekByWeek) {
		this.banEveWeekByWeek = banEveWeekByWeek;
	}

	public Map<String,Subsection> getSubBySubId() {
		return subBySubId;
	}

	public void setSubBySubId(Map<String,Subsection> subBySubId) {
		this.subBySubId = subBySubId;
	}

	public List<Subsection> getNotArrangeSubs() {
		return notArrangeSubs;
	}

	public void setNotArrangeSubs(List<Subsection> notArrangeSubs) {
		this.notArrangeSubs = notArrangeSubs;
	}

	public Map<String,Integer> getUsedWeekHourBySubIdAndTeaId() {
		return usedWeekHourBySubIdAndTeaId;
	}

	public void setUsedWeekHourBySubIdAndTeaId(Map<String,Integer> usedWeekHourBySubIdAndTeaId) {
		this.usedWeekHourBySubIdAndTeaId = usedWeekHourBySubIdAndTeaId;
	}

}
