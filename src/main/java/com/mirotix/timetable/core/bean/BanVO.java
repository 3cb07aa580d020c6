/*
 * Holds four ban maps, each from a String id to a set of slot strings, for classes, teachers,
 * rooms and subsections. One constructor seeds them from the limits in the shared InitialData for
 * one week, the other copies from another BanVO. getBanSub(Subsection) folds a subsection's
 * teacher, class and room bans into that subsection's own entry.
 */
package com.mirotix.timetable.core.bean;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class BanVO implements Serializable{

	/**
	 * Reads InitialData.getInstance().getLimitCondition(), so a LimitCondition must already be set
	 * there or this throws. Field initialisers run before this body, so the four maps exist when
	 * cloneMap fills them. Global class and teacher bans go in first; the week's BanVO, when
	 * present, goes in after and is the only source of room and subsection bans. Example: with no
	 * entry for week 3, BanVO(3) holds only the global class and teacher bans and empty room and
	 * subsection maps.
	 */
	public BanVO(int week){
		InitialData initData = InitialData.getInstance();
		LimitCondition limitCondition = initData.getLimitCondition();
		UtilsHelper.cloneMap(limitCondition.getBanSlotsByClassId(),banClass);
		UtilsHelper.cloneMap(limitCondition.getBanSlotsByTeaId(),banTea);
		Map<Integer, BanVO> banEveWeekByWeek = limitCondition.getBanEveWeekByWeek();
		if(UtilsHelper.isNotNull(banEveWeekByWeek) && UtilsHelper.isNotNull(banEveWeekByWeek.get(week))){
			BanVO banVO = banEveWeekByWeek.get(week);
			UtilsHelper.cloneMap(banVO.getBanClass(),banClass);
			UtilsHelper.cloneMap(banVO.getBanTea(),banTea);
			UtilsHelper.cloneMap(banVO.getBanRoom(),banRoom);
			UtilsHelper.cloneMap(banVO.getBanSub(),banSub);

		}
	}

	/**
	 * Passes all four maps of the given BanVO through cloneMap, so the argument must be non-null.
	 */
	public BanVO(BanVO banEveWeekTemp){
		UtilsHelper.cloneMap(banEveWeekTemp.getBanClass(),banClass);
		UtilsHelper.cloneMap(banEveWeekTemp.getBanTea(),banTea);
		UtilsHelper.cloneMap(banEveWeekTemp.getBanRoom(),banRoom);
		UtilsHelper.cloneMap(banEveWeekTemp.getBanSub(),banSub);
	}

	private Map<String,Set<String>> banClass = Maps.newHashMap();

	private Map<String,Set<String>> banTea = Maps.newHashMap();

	private Map<String,Set<String>> banRoom = Maps.newHashMap();

	private Map<String,Set<String>> banSub = Maps.newHashMap();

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

	public Map<String,Set<String>> getBanRoom() {
		return banRoom;
	}

	public void setBanRoom(Map<String,Set<String>> banRoom) {
		this.banRoom = banRoom;
	}
	
	/**
	 * Builds a union of the bans filed under this subsection's teacher ids, class ids and, unless
	 * getMatchRoomType() is 3, room ids, then adds any set already stored for its subId. It writes
	 * the union back into banSub and returns the whole map, not just this entry, so each call
	 * mutates banSub.
	 */
	public Map<String, Set<String>> getBanSub(Subsection sub){
		Set<String> set = Sets.newHashSet();
		String teaIds = sub.getTeaIds();
		String classIds = sub.getOrgclassIds();
		String roomIds = sub.getRoomIds();
		UtilsHelper.putSet(teaIds,banTea,set);
		UtilsHelper.putSet(classIds,banClass,set);
		if(sub.getMatchRoomType()!=3)UtilsHelper.putSet(roomIds,banRoom,set);
		if(banSub.get(sub.getSubId())!=null){
			set.addAll(banSub.get(sub.getSubId()));
		}

		// An empty union writes nothing, so a subId with no bans has no key and callers must read
		// a missing key as no ban.
		if(!set.isEmpty()) banSub.put(sub.getSubId(),set);

		return banSub;
	}

	public Map<String, Set<String>> getBanSub() {
		return banSub;
	}

	public void setBanSub(Map<String, Set<String>> banSub) {
		this.banSub = banSub;
	}

}
