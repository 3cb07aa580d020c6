/*
 * Collects one week's class, teacher, room and course ban maps, copied from a Limit, and turns
 * them into ban sets for each segment. getBanSub takes every teacher, class, room and course that
 * a Subsection names and unions their bans. It then merges in any set already stored for that
 * segment id and records the result in banSub. banSub therefore grows across calls and is returned
 * whole.
 */
package com.mirotix.bean;

import com.mirotix.utils.UtilsHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BanEveWeekVo {
	/**
	 * The four ban maps are filled from the Limit at construction. banSub starts empty and changes
	 * only through getBanSub or setBanSub.
	 */
	public BanEveWeekVo(Limit limit) {
		UtilsHelper.cloneMap(limit.getBanClass(), banClass);
		UtilsHelper.cloneMap(limit.getBanTea(), banTea);
		UtilsHelper.cloneMap(limit.getBanRoom(), banRoom);
		UtilsHelper.cloneMap(limit.getBanCourse(), banCourse);
		
	}
	private Map<String, Set<String>> banClass = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> banTea = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> banRoom = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> banCourse = new HashMap<String, Set<String>>();
	private Map<String, Set<String>>banSub = new HashMap<String, Set<String>>();
	/**
	 * Splits a comma-separated id list and adds each listed id's ban set from temBan to set. Ids
	 * missing from the map add nothing.
	 */
	private void putSet(String temIds, Map<String, Set<String>> temBan, Set<String> set) {
		String[] temId = temIds.split(",");
		for (String tem : temId) {
			if(temBan.get(tem) != null){
				set.addAll(temBan.get(tem));
			}
		}
		
	}
	
	
	
	
	public Map<String, Set<String>> getBanClass() {
		return banClass;
	}
	public void setBanClass(Map<String, Set<String>> banClass) {
		this.banClass = banClass;
	}

	public Map<String, Set<String>> getBanTea() {
		return banTea;
	}
	public void setBanTea(Map<String, Set<String>> banTea) {
		this.banTea = banTea;
	}
	public Map<String, Set<String>> getBanRoom() {
		return banRoom;
	}
	public void setBanRoom(Map<String, Set<String>> banRoom) {
		this.banRoom = banRoom;
	}

	public Map<String, Set<String>> getBanCourse() {
		return banCourse;
	}
	public void setBanCourse(Map<String, Set<String>> banCourse) {
		this.banCourse = banCourse;
	}
	public Map<String, Set<String>> getBanSub(Subsection sub, Limit limit) {
		Set<String> set = new HashSet<String>();
		
		// Adjuvant and major teacher ids are joined with a comma so that one split covers both
		// lists.
		String teaIds = sub.getAdjuvantTeaIds() + "," + sub.getMajoryTeaIds();
		 String classIds = sub.getOrgclassIds();
		 String roomIds = sub.getRoomIds();
		 String courseIds = sub.getCourseId();
		 UtilsHelper.putSet(teaIds, this.banTea, set);
		 UtilsHelper.putSet(classIds, this.banClass, set);
		 UtilsHelper.putSet(roomIds, this.banRoom, set);
		// Course bans are keyed by course id, a comma, and the value teaClassIdToSZMap gives for
		// the teacher-class id. Every course/teacher-class pair is looked up, so courses "C1,C2"
		// with teacher classes "A,B" make four lookups. A null course list skips this step.
		String teaClassIds = sub.getTeaClassId();
		String[] tcIdAttrs = teaClassIds.split(",");
		for (String tcId : tcIdAttrs) {
			if (courseIds != null) {
				String[] temId = courseIds.split(",");
				for (String tem : temId) {
					Set<String> sets = this.banCourse.get(tem + "," + limit.getTeaClassIdToSZMap().get(tcId));
					if (sets != null && sets.size() > 0) {
						set.addAll(sets);
					}
				}
			}
		}
			
		  
		 // A null banSub, possible after setBanSub(null), is replaced by an empty map. Otherwise
		 // the segment's earlier set is folded into the new one, so repeated calls only add bans.
		 if(this.banSub == null){
			 this.banSub = new HashMap<String, Set<String>>();
		 }else{
			 if(this.banSub.get(sub.getSubId()) != null){
				    set.addAll(this.banSub.get(sub.getSubId()));
				}
		 }
		 // An empty union stores nothing, so a segment with no bans stays unmapped rather than
		 // mapped to an empty set.
		 if (!set.isEmpty()) {
			 this.banSub.put(sub.getSubId(), set);
			}
	
		return this.banSub;
	}

	public void setBanSub(Map<String, Set<String>> banSub) {
		this.banSub = banSub;
	}
	public Map<String, Set<String>> getBanSub() {
		return banSub;
	}
	
	
}
