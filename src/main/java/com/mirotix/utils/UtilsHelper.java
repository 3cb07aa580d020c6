/*
 * Scheduling helpers for a timetable solver that work on comma-separated teacher, room and class
 * id strings of each Subsection and on slot keys written "day-timeType-knob".
 * setConflictIndexAndCanUsedSlots first calls settingSubConflictIndexAndBanSlots, which gathers
 * bans and locks per subsection and stores the week's BanEveWeekVo in Limit; it then removes those
 * bans from the week's usable grid. getGroupsLists joins subsection indexes that share a teacher,
 * room or class into merged groups and raises their usedIndex counters. matchRightRoom picks
 * concrete rooms for by-type subsections by testing candidates against used, locked, mutually
 * exclusive and banned slots. It needs setRoomList to have filled the static room map first.
 */
package com.mirotix.utils;

import com.mirotix.bean.BanEveWeekVo;
import com.mirotix.bean.Limit;
import com.mirotix.bean.Result;
import com.mirotix.timetable.core.bean.Room;
import com.mirotix.bean.Subsection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class UtilsHelper {
	public static boolean isPrintMsg = true;
	
	public static boolean isPrintDetailMsg = true;
	
	public static boolean isDev = false;
	
	public static boolean isRandom = false;
	
	public static String teaClassIds = "none";
	
	public static String nowDate;
	
	/**
	 * Returns an empty string for null or empty input and the trimmed text otherwise, so callers
	 * can call length() without a null check.
	 */
	public static String trim(String str){
		String s = "";if(str != null && !str.equals("")){s = str.trim();}return s;
	}
	
	/**
	 * True only for a non-null value that is neither the empty string nor the string "-1", so "-1"
	 * counts as an absent id. Only the string form is rejected: an Integer -1 is not equal to "-1"
	 * and passes.
	 */
	public static boolean isNotNull(Object obj){
		boolean flag = false;
		if(null != obj && obj != "" && !obj.equals("") && !obj.equals("-1")){flag = true;}
		return flag;
	}
	
	/**
	 * True only for a non-null collection that has at least one element.
	 */
	public static <T> boolean isNotNullSet(Collection<T> obj){
		boolean flag = false;
		if(null != obj && !obj.isEmpty() && obj.size() > 0){flag = true;}
		return flag;
	}
	
	/**
	 * Rooms keyed either by room type id or by "roomTypeId@areaNo", as findRoomByRoomType looks
	 * them up. It stays null until setRoomList runs, and until then room lookup by type yields no
	 * candidates.
	 */
	private static Map<String, List<Room>> roomList;
	
	/**
	 * putAll copies the entries first, and the loop then replaces each value with a fresh HashSet
	 * copy, so later edits to newMap's sets leave oldMap's sets untouched. Keys already in newMap
	 * but absent from oldMap are kept.
	 */
	public static void cloneMap(Map<String,Set<String>> oldMap,Map<String,Set<String>> newMap){
		newMap.putAll(oldMap);
		for(Map.Entry<String,Set<String>> entry : oldMap.entrySet()){
			String key = entry.getKey();
			Set<String> set = new HashSet<String>();
			set.addAll(entry.getValue());
			newMap.put(key, set);
		}
	}
	
	public static String createGUID(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * For 2 to 26 groups, maps each label to a rotation of the first groupNum labels that starts
	 * at that label. For groupNum 3: A组→[A组,B组,C组], B组→[B组,C组,A组], C組 is handled the same way,
	 * giving C组→[C组,A组,B组]. Any other groupNum returns an empty map.
	 */
	public static Map<String,List<String>> createGroupResult(int groupNum){
		Map<String,List<String>> map = new HashMap<String,List<String>>();
		if(groupNum > 1 && groupNum <= 26){
			String[] str_attr = {"A组","B组","C组","D组","E组","F组","G组","H组","I组","J组","K组","L组","M组","N组","O组","P组","Q组","R组","S组","T组","U组","V组","W组","X组","Y组","Z组"};
			for(int i=0;i<groupNum;i++){
				List<String> n = new ArrayList<String>();
				// The labels from position i to the end come first; the next loop wraps around
				// from the start until the list again holds groupNum labels.
				for(int j=i;j<groupNum;j++){
					n.add(str_attr[j]);
				}
				int s = n.size();
				for(int k=0;k<(groupNum-s);k++){
					n.add(str_attr[k]);
				}
				map.put(str_attr[i], n);
			}
			return map;
		}
		return map;
	}
	
	/**
	 * Grows tea_list into the transitive closure of every list in teaList that overlaps it, and
	 * records each absorbed list's position in i_list so it is merged only once. After each merge
	 * the recursive call scans all lists again, so a list that overlaps only newly added elements
	 * is still pulled in. For example, [0,1] first absorbs [1,2] and then [2,3].
	 */
	private static List<Integer> makeNewList(List<Integer> tea_list,List<List<Integer>> teaList,List<Integer> i_list){
		for(int j=0;j<teaList.size();j++){
			if(i_list.contains(j)){continue;}
			List<Integer> temp_list = teaList.get(j);
			Collection<Integer> intersection = CollectionUtils.intersection(tea_list, temp_list);
			if(intersection.size() > 0){
				// CollectionUtils.union keeps each element at its highest count in either input,
				// so an index repeated inside one list stays repeated.
				Collection<Integer> union = CollectionUtils.union(tea_list, temp_list);
				tea_list = (List<Integer>) union;
				i_list.add(j);
				tea_list = makeNewList(tea_list,teaList,i_list);
			}
		}
		return tea_list;
	}
	
	/**
	 * Builds the merged conflict groups from the teacher, room and class groups. It also adds
	 * usage counts to the Subsection objects in limit.getSubList(), looked up by index, so every
	 * stored index must be a valid position in that list.
	 */
	private static List<List<Integer>> getLists(Map<String,List<Integer>> map_tea,Map<String,List<Integer>> map_room,Map<String,List<Integer>> map_org,Limit limit){
		List<List<Integer>> list_new = new ArrayList<List<Integer>>();
		int tea_end_i = 0;
		List<Subsection> pvoList = limit.getSubList();
		// Teacher groups come first in list_new, then room groups, then class groups, and
		// tea_end_i, room_end_i and org_end_i mark where each block ends. Each index's usedIndex
		// grows by the size of every group it is in: an index sharing a teacher with two others
		// and a room with one other gains 3 + 2.
		for(List<Integer> tem : map_tea.values()){
			list_new.add(tem);
			for(int t:tem){
				pvoList.get(t).setUsedIndex(pvoList.get(t).getUsedIndex() + tem.size());
			}
			tea_end_i++;
		}
		
		int room_end_i = tea_end_i;
		for(List<Integer> tem : map_room.values()){
			list_new.add(tem);
			for(int t:tem){
				pvoList.get(t).setUsedIndex(pvoList.get(t).getUsedIndex() + tem.size());
			}
			room_end_i++;
		}
		
		int org_end_i = room_end_i;
		for(List<Integer> tem : map_org.values()){
			list_new.add(tem);
			for(int t:tem){
				pvoList.get(t).setUsedIndex(pvoList.get(t).getUsedIndex() + tem.size());
			}
			org_end_i++;
		}
		
		List<List<Integer>> teaList_new = new ArrayList<List<Integer>>();
		List<Integer> i_list = new ArrayList<Integer>();
		// Each group not yet absorbed is merged with the overlapping groups of the other
		// categories. A group with no overlap is still emitted on its own.
		for(int i=0;i<list_new.size();i++){
			if(i_list.contains(i)){continue;}
			List<Integer> tea_list = list_new.get(i);
			int j = 0;
			int end_j = list_new.size();
			// Teacher groups are compared only with the room and class groups after them, and
			// class groups only with teacher and room groups.
			if(i < tea_end_i){
				j = tea_end_i;
			}else if(i >= room_end_i && i < org_end_i){
				end_j = room_end_i;
			}
			for(;j<end_j;j++){
				// Room groups are never merged directly with other room groups, and a group is
				// never compared with itself or with one already absorbed.
				if((i >= tea_end_i && i < room_end_i && j >= tea_end_i && j < room_end_i) || i_list.contains(j) || i == j){continue;}
				List<Integer> temp_list = list_new.get(j);
				Collection<Integer> intersection = CollectionUtils.intersection(tea_list, temp_list);
				if(intersection.size() > 0){
					// Each index shared by the two overlapping groups gains one more usedIndex
					// point per merge.
					for(int t:intersection){
						pvoList.get(t).setUsedIndex(pvoList.get(t).getUsedIndex() + 1);
					}
					Collection<Integer> union = CollectionUtils.union(tea_list, temp_list);
					tea_list = (List<Integer>) union;
					i_list.add(i);
					i_list.add(j);
					// After a direct merge, makeNewList extends the result across all groups, with
					// no category restriction.
					tea_list = makeNewList(tea_list,list_new,i_list);
				}
			}
			// A group that became empty produces no output.
			if(tea_list.isEmpty()){continue;}
			// Sorts ascending so that the same set of indexes always prints the same way; the
			// duplicate check below compares those printed forms.
			Collections.sort(tea_list,new Comparator<Integer>(){
				@Override
				public int compare(Integer o1, Integer o2) {
					if(o1 > o2){
						return 1;
					}else if(o1.equals(o2)){
						return 0;
					}else {
						return -1;
					}
				}
			});
			boolean flag = true;
			for(List<Integer> l : teaList_new){
				if(l.toString().equals(tea_list.toString())){flag = false;break;}
			}
			if(flag){
				teaList_new.add(tea_list);
			}
		}
		return teaList_new;
	}
	
	/**
	 * Appends index to the list of every id in the comma-separated string and skips blank pieces.
	 * An id that appears twice in the string gets the index twice. For example, "t1,,t2" adds
	 * index under t1 and t2 only.
	 */
	private static void putConflictMap(Map<String,List<Integer>> map_tem,int index,String temIds){
		if(temIds != null){
			String[] temIds_attr = temIds.split(",");
			for(String temId:temIds_attr){
				if(trim(temId).length() != 0){
					List<Integer> tem_list = new ArrayList<Integer>();
					if(map_tem.get(temId) != null){
						tem_list = map_tem.get(temId);
					}
					tem_list.add(index);
					map_tem.put(temId, tem_list);
				}
			}
		}
	}
	
	/**
	 * Builds id→indexes maps for teachers (assistant and main joined by a comma), rooms and
	 * classes, then hands them to getLists. The usage counts are written to limit's own subsection
	 * list, not to pvoList.
	 */
	public static List<List<Integer>> getGroupsLists(List<Subsection> pvoList,Limit limit){
		Map<String,List<Integer>> map_tea = new HashMap<String,List<Integer>>();
		Map<String,List<Integer>> map_room = new HashMap<String,List<Integer>>();
		Map<String,List<Integer>> map_org = new HashMap<String,List<Integer>>();
		for(Subsection p : pvoList){
			int index = p.getIndex();
			String teaIds = p.getAdjuvantTeaIds() + "," + p.getMajoryTeaIds();
			putConflictMap(map_tea,index,teaIds);
			String roomIds = p.getRoomIds();
			putConflictMap(map_room,index,roomIds);
			String orgIds = p.getOrgclassIds();
			putConflictMap(map_org,index,orgIds);
		}

		return getLists(map_tea, map_room, map_org, limit);
	}
	
	/**
	 * Finds, for the given week, the slots each subsection may use. Bans are gathered first
	 * because the grid filtering below subtracts them.
	 */
	public static void setConflictIndexAndCanUsedSlots(List<Subsection> week_sub_list,Limit limit,int week){
		//得到每个课时的禁排时间段，再计算本周可用的时间
		Map<String,Set<String>> sub_ban_map = new HashMap<String, Set<String>>();
		settingSubConflictIndexAndBanSlots(week_sub_list,limit,week,sub_ban_map);
		
		Map<Integer, Map<Integer, Set<Integer>>> usableSlots = limit.getUsableSlots(); //可用时间段
		Map<Integer, Map<Integer, Set<Integer>>> freeChooseSlots = limit.getFreeChooseSlots(); //自由开关
		for(Subsection sub : week_sub_list){
			Map<Integer,Map<Integer,Set<Integer>>> canUsedSlots = new HashMap<Integer, Map<Integer,Set<Integer>>>();
			//得到可用的时间
			String subId = sub.getSubId();
			// Subsections that share a subId share one ban set, built in the first pass.
			Set<String> ban_set = sub_ban_map.get(subId);
			if(ban_set == null){
				ban_set = new HashSet<String>();
			}
			int eleType = sub.getElectiveType();
			// Elective type 3 takes its slots from the free-choice grid when that grid has
			// entries. Every other case reads usableSlots, which must then be non-null.
			if(eleType == 3 && freeChooseSlots != null && !freeChooseSlots.isEmpty()){ //使用自由开关时间段
				for(Map.Entry<Integer, Map<Integer, Set<Integer>>> uss : freeChooseSlots.entrySet()){
					int day = uss.getKey();
					for(Map.Entry<Integer, Set<Integer>> dss : uss.getValue().entrySet()){
						int timeType = dss.getKey();
						for(Integer knob :dss.getValue()){
							// Builds the key in the same "day-timeType-knob" form as the ban
							// entries, for example day 2, timeType 1, knob 3 gives "2-1-3".
							String dtk = day + "-" + timeType + "-" + knob;
							if(!ban_set.contains(dtk)){
								// Nested maps are created only for slots that survive, so a day
								// whose knobs are all banned gets no entry.
								Map<Integer, Set<Integer>> td = canUsedSlots.get(day);
								if(td == null){ td = new HashMap<Integer, Set<Integer>>();}
								Set<Integer> k = td.get(timeType);
								if(k == null){ k = new HashSet<Integer>();}
								k.add(knob);
								td.put(timeType, k);
								canUsedSlots.put(day, td);
							}
						}
					}
				}
			}else{
				for(Map.Entry<Integer, Map<Integer, Set<Integer>>> uss : usableSlots.entrySet()){
					int day = uss.getKey();
					for(Map.Entry<Integer, Set<Integer>> dss : uss.getValue().entrySet()){
						int timeType = dss.getKey();
						for(Integer knob :dss.getValue()){
							String dtk = day + "-" + timeType + "-" + knob;
							if(!ban_set.contains(dtk)){
								Map<Integer, Set<Integer>> td = canUsedSlots.get(day);
								if(td == null){ td = new HashMap<Integer, Set<Integer>>();}
								Set<Integer> k = td.get(timeType);
								if(k == null){ k = new HashSet<Integer>();}
								k.add(knob);
								td.put(timeType, k);
								canUsedSlots.put(day, td);
							}
						}
					}
				}
			}
			// Replaces any earlier result for this week. getCanUsedSlots() must return a non-null
			// map.
			sub.getCanUsedSlots().put(week, canUsedSlots);
			Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
			if(evWeekUsedHour == null){
				evWeekUsedHour = new HashMap<Integer, Integer>();
			}
			int usedHour = 0;
			// usedHour counts the slots already placed for this subsection in this week. For
			// example, {"1-1-2","1-1-3"} gives 2, and no record gives 0.
			if(limit.getHasExistResultsUsedSlots() != null && limit.getHasExistResultsUsedSlots().get(subId) != null){
				Map<Integer,Set<String>> map1 = limit.getHasExistResultsUsedSlots().get(subId);
				usedHour += map1.get(week) == null ? 0 : map1.get(week).size();
			}
			evWeekUsedHour.put(week, usedHour);
		}
	}
	
	/**
	 * Fills sub_ban_map with one ban set per subId. Each set merges the week's inherited bans with
	 * the lock slots of the subsection's teachers, rooms and classes. The week's BanEveWeekVo,
	 * created from limit when missing, is stored back into Limit so that later steps for this week
	 * find it.
	 */
	private static Map<String,Set<String>> settingSubConflictIndexAndBanSlots(List<Subsection> pvoList,Limit limit,int week,Map<String,Set<String>> sub_ban_map){
		//汇总该课时老师，教室，班级的禁排和锁定时间段
		Map<String,Set<String>> config_map = new HashMap<String,Set<String>>();
		
		Map<Integer,BanEveWeekVo> eveWeekBan = limit.getEveWeekBan();
		if(eveWeekBan == null){
			eveWeekBan = new HashMap<Integer, BanEveWeekVo>();
		}
		BanEveWeekVo eveWeekVo = eveWeekBan.get(week);
		if(eveWeekVo == null){
			eveWeekVo = new BanEveWeekVo(limit);
		}
		Map<String,Map<String,Set<String>>> lockSlots = limit.getLockSlots();
		if(lockSlots == null){lockSlots = new HashMap<String, Map<String,Set<String>>>();}
		Map<String, Set<String>> map_tea = new HashMap<String,Set<String>>();
		for(Subsection sub : pvoList){
			String subId = sub.getSubId();
			
			//合班上课的课时的禁排时间设置，合班老师，教室，班级的禁排时间段
			Set<String> ban_set = sub_ban_map.get(subId);
			if(ban_set == null){ban_set = new HashSet<String>();}
			
			//走班上课的课时的禁排时间设置,走班老师的禁排时间设置
			Map<String, Set<String>> bansSub = eveWeekVo.getBanSub(sub,limit);
			//上级禁排
			if(bansSub.get(subId) != null){
				ban_set.addAll(bansSub.get(subId));
			}
			//辅教老师和主教老师列表
			String teaIds = sub.getAdjuvantTeaIds() + "," + sub.getMajoryTeaIds();
			
			//老师互斥
			putCommonMap(map_tea,teaIds,subId);
			
			//老师锁定
			String key = week + "@" + 2;
			// Lock entries are keyed by week and a category number: 2 is used with teacher ids, 4
			// with room ids and 1 with class ids.
			putBanSet(key, lockSlots, ban_set,teaIds);
			
			//教室禁排时间段
			String roomIds = sub.getRoomIds();
			key = week + "@" + 4;
			putBanSet(key, lockSlots, ban_set,roomIds);
			
			//班级
			String orgIds = sub.getOrgclassIds();
			key = week + "@" + 1;
			putBanSet(key, lockSlots, ban_set,orgIds);
			
			// The merged set is written both into the map returned by getBanSub and into
			// sub_ban_map, under the same subId.
			bansSub.put(subId, ban_set);
			sub_ban_map.put(subId, ban_set);
		}
		eveWeekBan.put(week, eveWeekVo);
		limit.setEveWeekBan(eveWeekBan);
		
		return config_map;
	}
	
	/**
	 * Adds to ban_set the locked slots that lockSlots holds under key for each non-empty id in
	 * idStr. Nothing changes when idStr is null or empty or when no lock map exists for the key.
	 */
	private static void putBanSet(String key,Map<String,Map<String,Set<String>>> lockSlots,Set<String> ban_set,String idStr){
		if(idStr != null && idStr.length() > 0){
			Map<String, Set<String>> lockMap = lockSlots.get(key);
			if(lockMap != null){
				for(String id:idStr.split(",")){
					if(id.length() > 0){
						Set<String> set = lockMap.get(id);
						if(set != null && set.size() > 0){
							ban_set.addAll(set);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Inverts the comma-separated ids into id→subIds. isNotNull drops empty and "-1" ids.
	 */
	private static void putCommonMap(Map<String, Set<String>> map_common,String commonIdStr,String subId){
		if(isNotNull(commonIdStr)){
			String[] commonId_attr = commonIdStr.split(",");
			for(String commonId:commonId_attr){
				if(isNotNull(commonId)){
					Set<String> set = map_common.get(commonId);
					if(set == null){set = new HashSet<String>();}
					set.add(subId);
					map_common.put(commonId, set);
				}
			}
		}
	}
	
	/**
	 * Keeps the week's subsections for which isSubIsOver returns true, meaning the week still
	 * needs hours. It returns null, not an empty list, when the week has no subsections or none
	 * remain, so callers must check for null. setSubBestSlots runs for every subsection, including
	 * those that are dropped.
	 */
	public static List<Subsection> filterSub(Limit limit,Map<Integer, List<Subsection>> subsection_map,int week){
		List<Subsection> week_sub_list_old = subsection_map.get(week);
		if(!isNotNullSet(week_sub_list_old)){return null;}
		List<Subsection> week_sub_list = new ArrayList<Subsection>();
		for(Subsection sub : week_sub_list_old){
			
			if(isSubIsOver(limit,sub.getSubId(),sub.getWeekHour(),week,sub.getWeekType())){
				week_sub_list.add(sub);
			}
			
			setSubBestSlots(sub);
		}
		if(!isNotNullSet(week_sub_list)){return null;}
		return week_sub_list;
	}
	
	/**
	 * Intersects the slot keys of all weeks in canUsedSlots. A week whose keys would empty the
	 * intersection is ignored, so the result depends on the order in which the map yields its
	 * weeks. For example, weeks {1-1-1,1-1-2}, {1-1-2,2-1-1} and {3-1-1} leave {1-1-2}. The
	 * surviving keys are rebuilt into day→timeType→knobs.
	 */
	private static void setSubBestSlots(Subsection subsection){
		Map<Integer,Map<Integer,Map<Integer,Set<Integer>>>> canUsedSlots = subsection.getCanUsedSlots();
		Set<String> set_tem = new HashSet<String>();
		for(Map.Entry<Integer, Map<Integer, Map<Integer, Set<Integer>>>> can : canUsedSlots.entrySet()){
			Set<String> set = new HashSet<String>();
			for(Map.Entry<Integer, Map<Integer, Set<Integer>>> m: can.getValue().entrySet()){
				for(Map.Entry<Integer, Set<Integer>> mm: m.getValue().entrySet()){
					for(Integer s: mm.getValue()){
						String str = m.getKey() + "-" + mm.getKey() + "-" + s;
						set.add(str);
					}
				}
			}
			if(set_tem.isEmpty()){
				set_tem = set;
			}else{
				Collection<String> intersection = CollectionUtils.intersection(set_tem, set);
				if(intersection.size() > 0){
					set_tem = new HashSet<String>(intersection);
				}
			}
		}
		Map<Integer,Map<Integer,Set<Integer>>> bestSlots = new HashMap<Integer,Map<Integer,Set<Integer>>>();
		for(String dtk:set_tem){
			String[] dtk_attr = dtk.split("-");
			int day = Integer.parseInt(dtk_attr[0]);
			int timeType = Integer.parseInt(dtk_attr[1]);
			int knob = Integer.parseInt(dtk_attr[2]);
			Map<Integer,Set<Integer>> set = new HashMap<Integer,Set<Integer>>();
			Set<Integer> s = new HashSet<Integer>();
			if(bestSlots.get(day) != null){
				set = bestSlots.get(day);
				if(set.get(timeType) != null){
					s = set.get(timeType);
				}
			}
			s.add(knob);
			set.put(timeType, s);
			bestSlots.put(day, set);
		}
		subsection.setBestCanUsedSlots(bestSlots);
	}
	
	/**
	 * Returns the week's banned keys for subId plus the slots already placed for its mutually
	 * exclusive subsections. A set found in banSub is extended in place, not copied. When
	 * mutuallySub lists subId, hasExistResultsUsedSlots must be non-null.
	 */
	public static Set<String> getAlreadyUsedDTK(Limit limit, BanEveWeekVo banVo,String subId, int week) {
		Set<String> used_ws = banVo.getBanSub().get(subId);
		if(used_ws == null){
			used_ws = new HashSet<String>();
		}
		if (null != limit.getMutuallySub() && limit.getMutuallySub().get(subId) != null) {
			Map<String, Map<Integer, Set<String>>> hasExistResultsUsedSlots = limit
					.getHasExistResultsUsedSlots();
			for (String otherSubId : limit.getMutuallySub().get(subId)) {
				Map<Integer, Set<String>> wo = hasExistResultsUsedSlots
						.get(otherSubId);
				if (wo != null) {
					if (wo.get(week) != null) {
						used_ws.addAll(wo.get(week));
					}
				}
			}
		}
		return used_ws;
	}
	
	
	/**
	 * Sorts the caller's list in place and returns true when each element is exactly one more than
	 * the one before. An empty or single-element list gives true. [3,1,2] gives true, while [1,3]
	 * and [2,2] give false.
	 */
	public static boolean isJoined(List<Integer> tem_ii_list){
		Collections.sort(tem_ii_list);
		Integer tem = null;
		boolean flag = true;
		for(int ii:tem_ii_list){
			if(tem == null){
				tem = ii;
				continue;
			}
			if(1 != ii - tem){
				flag = false;
				break;
			}else{
				tem = ii;
			}
		}
		return flag;
	}
	
	/**
	 * Same consecutive check on a sorted copy, so the caller's set is left unchanged.
	 */
	public static boolean isJoined(Set<Integer> setList){
		List<Integer> tem_ii_list = new ArrayList<Integer>(setList);
		Collections.sort(tem_ii_list);
		Integer tem = null;
		boolean flag = true;
		for(int ii:tem_ii_list){
			if(tem == null){
				tem = ii;
				continue;
			}else if(1 != ii - tem){
				flag = false;
				break;
			}
			tem = ii;
		}
		return flag;
	}
	
	/**
	 * Consecutive check that also requires exactly size elements. {4,5,6} gives true with size 3
	 * and false with size 2.
	 */
	public static boolean isJoined(Set<Integer> setList,int size){
		List<Integer> tem_ii_list = new ArrayList<Integer>(setList);
		Collections.sort(tem_ii_list);
		Integer tem = null;
		boolean flag = true;
		int i = 0;
		for(int ii:tem_ii_list){
			if(tem == null){
				tem = ii;
			}else if(1 != ii - tem){
				flag = false;
				break;
			}else{
				tem = ii;
			}
			i ++;
		}
		return flag && i == size;
	}
	
	/**
	 * True as soon as one week in beginW..endW is in the weeks list, fits the parity rule (type 2
	 * keeps odd weeks, type 3 keeps even weeks) and has fewer hours used than weekHour, or has no
	 * record. For example, with weekHour 4, a week with 4 used is skipped and a week with 2 used
	 * returns true. Usage is looked up as subId@week.
	 */
	public static boolean isSubIsOver(Limit limit,String subId,int weekHour,int beginW,int endW,int week_type){
		boolean flag = false;
		for(int w = beginW;w <= endW;w++){
			if(!limit.getWeeksList().contains(w)){continue;}
			if(week_type == 2 && w % 2 == 0){continue;}
			if(week_type == 3 && w % 2 != 0){continue;}
			String key = subId + "@" + w;
			if(limit.getSubUsedWeekHour() != null){
				Integer used = limit.getSubUsedWeekHour().get(key);
				if(used != null && weekHour - used <= 0){
					continue;
				}
			}
			flag = true;
			break;
		}
		return flag;
	}
	
	/**
	 * Single-week form: false when parity excludes curWeek or when the hours used have reached
	 * weekHour, and true otherwise, including when no usage is recorded.
	 */
	public static boolean isSubIsOver(Limit limit,String subId,int weekHour,int curWeek,int week_type){
		boolean flag = false;
		if(week_type == 2 && curWeek % 2 == 0){return flag;}
		if(week_type == 3 && curWeek % 2 != 0){return flag;}
		String key = subId + "@" + curWeek;
		if(limit.getSubUsedWeekHour() != null){
			Integer used = limit.getSubUsedWeekHour().get(key);
			if(used != null && weekHour - used <= 0){
				return flag;
			}
		}
		flag = true;
		return flag;
	}
	
	/**
	 * Adds to set the banned keys of each id. Ids are not trimmed, so " t1" and "t1" are different
	 * keys.
	 */
	public static void putSet(String temIds,Map<String,Set<String>> temBan,Set<String> set){
		if(temIds != null){
			String[] temId = temIds.split(",");
			for(String tem:temId){
				if(temBan.get(tem) != null && temBan.get(tem).size() > 0){
					set.addAll(temBan.get(tem));
				}
			}
		}
	}
	
	/**
	 * Groups knobs by timeType, ignoring day and week. Results (day 1,t1,k2), (day 3,t1,k4) and
	 * (day 1,t2,k1) give {1:{2,4}, 2:{1}}.
	 */
	public static Map<Integer, Set<Integer>> extractAPNMap(List<Result> results){
		Map<Integer,Set<Integer>> apnMap = new HashMap<Integer,Set<Integer>>();
		for(Result rv : results){
			int ty = rv.getTimeType();
			Set<Integer> knob_set = apnMap.get(ty);
			if(apnMap.get(ty) == null){
				knob_set = new HashSet<Integer>();
			}
			knob_set.add(rv.getKnob());
			apnMap.put(ty, knob_set);
		}
		return apnMap;
	}
	
	/**
	 * Flattens all results into a map keyed "day-timeType-knob". A later result with the same key
	 * overwrites an earlier one.
	 */
	public static Map<String, Result> extractAPNResult(Map<Integer, List<Result>> day_slot_map_pre){
		Map<String,Result> apnMap = new HashMap<String,Result>();
		for(List<Result> entry :day_slot_map_pre.values()){
			for(Result r : entry){
				String key = r.getDay() + "-" + r.getTimeType() + "-" + r.getKnob();
				apnMap.put(key, r);
			}
		}
		return apnMap;
	}

	/**
	 * Counts the results that belong to this subsection and week. As a side effect it appends each
	 * of them to day_slot_map under its day, adding to lists already there.
	 */
	public static int getUsedSlotsByMySet(List<Result> results, Subsection sub,int week,Map<Integer, List<Result>> day_slot_map) {
		int us = 0;
		for (Result rv : results) {
			if (!rv.getSubId().equals(sub.getSubId()) || rv.getWeek() != week) {continue;}
			List<Result> slot_tem_list = new ArrayList<Result>();
			int day_t = rv.getDay();
			if (day_slot_map.get(day_t) != null) {
				slot_tem_list = day_slot_map.get(day_t);
			}
			slot_tem_list.add(rv);
			day_slot_map.put(day_t, slot_tem_list);
			us++;
		}
		return us;
	}

	/**
	 * Parses the placed keys of this subsection and week into day→timeType→knobs, and returns an
	 * empty map when any level is missing. {"2-1-3","2-1-4","5-2-1"} gives {2:{1:{3,4}},
	 * 5:{2:{1}}}. Each key needs three integer parts, or parseInt throws.
	 */
	public static Map<Integer, Map<Integer, Set<Integer>>> getAlreadyDayMap(
			int week, Limit limit, String subId) {
		Map<Integer, Map<Integer, Set<Integer>>> day_map = new HashMap<Integer, Map<Integer, Set<Integer>>>();
		if (limit.getHasExistResultsUsedSlots() == null
				|| limit.getHasExistResultsUsedSlots().get(subId) == null
				|| limit.getHasExistResultsUsedSlots().get(subId).get(week) == null) {
			return day_map;
		}
		Set<String> alread_ws = limit.getHasExistResultsUsedSlots().get(subId)
				.get(week);
		for (String dtk : alread_ws) {
			String[] dtk_attr = dtk.split("-");
			int day_t = Integer.parseInt(dtk_attr[0]);
			int timeType_t = Integer.parseInt(dtk_attr[1]);
			int knob_t = Integer.parseInt(dtk_attr[2]);
			Map<Integer, Set<Integer>> apn_map = day_map.get(day_t);
			if (apn_map == null) {
				apn_map = new HashMap<Integer, Set<Integer>>();
			}
			Set<Integer> knob_set = apn_map.get(timeType_t);
			if (knob_set == null) {
				knob_set = new HashSet<Integer>();
			}
			knob_set.add(knob_t);
			apn_map.put(timeType_t, knob_set);
			day_map.put(day_t, apn_map);
		}
		return day_map;
	}
	
	/**
	 * Extends the subsection's week ban set with its own placed slots, the slots already used by
	 * teachers mutually exclusive with its teachers, and the slots used by rooms mutually
	 * exclusive with its rooms. The set is stored in banSub only when it ends up non-empty.
	 */
	public static void updateBanEveWeekVo(int week,Limit limit,BanEveWeekVo banVo,Subsection sub){
		String subId = sub.getSubId();
		Set<String> banSet = banVo.getBanSub(sub,limit).get(subId);
		if(banSet == null){banSet = new HashSet<String>();}
		//加入该课时本周已经排过的时间段
		if(limit.getHasExistResultsUsedSlots() != null && limit.getHasExistResultsUsedSlots().get(subId) != null &&
		   limit.getHasExistResultsUsedSlots().get(subId).get(week) != null){
			banSet.addAll(limit.getHasExistResultsUsedSlots().get(subId).get(week));
		}
		//辅教老师和主教老师的互斥老师已经占用的时间
		Map<String, Set<String>> mutuallyTea = limit.getMutuallyTea();
		if(mutuallyTea != null){
			String teaIds = sub.getAdjuvantTeaIds() + "," + sub.getMajoryTeaIds();
			Set<String> mutuallyTeas = new HashSet<String>();
			for(String tea: teaIds.split(",")){
				if(tea.length() > 0){
					Set<String> s = mutuallyTea.get(tea);
					if(s != null && s.size() > 0){
						mutuallyTeas.addAll(s);
					}
				}
			}
			if(mutuallyTeas.size() > 0){
				Map<Integer,Map<String,Set<String>>> hasExistTeaUsedSlots = limit.getHasExistTeaUsedSlots();
				if(hasExistTeaUsedSlots != null &&
				   hasExistTeaUsedSlots.get(week) != null){
					Map<String,Set<String>> hasExistTeaUsed = hasExistTeaUsedSlots.get(week);
					if(hasExistTeaUsed != null){
						for(String tea:mutuallyTeas){
							if(tea.length() > 0){
								Set<String> s = hasExistTeaUsed.get(tea);
								if(s != null && s.size() > 0){
									for(String str : s){
										// Teacher usage entries carry extra text after '@';
										// keeping the part before it turns them back into plain
										// slot keys. Room usage entries below are added as they
										// are.
										banSet.add(str.split("@")[0]);
									}
								}
							}
						}
					}
				}
			}
		}
		//查看互斥的教室是否已经使用过这些时间
		Map<String, Set<String>> mutuallyRoom = limit.getMutuallyRoom();
		if(mutuallyRoom != null){
			String roomIds = sub.getRoomIds();
			Set<String> mutuallyRooms = new HashSet<String>();
			// getRoomIds() must be non-null whenever a mutually exclusive room map exists.
			for(String room: roomIds.split(",")){
				if(room.length() > 0){
					Set<String> s = mutuallyRoom.get(room);
					if(s != null && s.size() > 0){
						mutuallyRooms.addAll(s);
					}
				}
			}
			if(mutuallyRooms.size() > 0){
				Map<Integer,Map<String,Set<String>>> hasExistRoomUsedSlots = limit.getHasExistRoomUsedSlots();
				if(hasExistRoomUsedSlots != null && hasExistRoomUsedSlots.get(week) != null){
					Map<String,Set<String>> hasExistRoomUsed = hasExistRoomUsedSlots.get(week);
					for(String room:mutuallyRooms){
						if(room.length() > 0){
							Set<String> s = hasExistRoomUsed.get(room);
							if(s != null && s.size() > 0){
								banSet.addAll(s);
							}
						}
					}
				}
			}
		}
		if(!banSet.isEmpty()){
			banVo.getBanSub().put(subId, banSet);
		}
	}
	
	/**
	 * Records dtk under each trimmed, non-empty id. Repeats cost nothing because the values are
	 * sets.
	 */
	public static void putUsedSltos(String temIds,String dtk,Map<String,Set<String>> temMap){
		if(temIds != null){
			String[] temId = temIds.split(",");
			for(String tem:temId){
				tem = tem.trim();
				if(tem.equals("")){continue;}
				Set<String> temSet = new HashSet<String>();
				if(temMap.get(tem) != null){
					temSet = temMap.get(tem);
				}
				temSet.add(dtk);
				temMap.put(tem, temSet);
			}
		}
	}
	
	/**
	 * Sorts knobList in place, slides a window of row entries over it and keeps the windows whose
	 * values are consecutive. Windows that start on an odd knob come first. The sort is stable, so
	 * each weight keeps ascending start order. For row 2 and knobs [1,2,3,4,6], the windows [1,2],
	 * [2,3], [3,4] remain ([4,6] is dropped) and come back as [[1,2],[3,4],[2,3]]. Fewer knobs
	 * than row, or a row of 0 or less, gives an empty list.
	 */
	public static List<List<Integer>> getAllBestSlots(int row, List<Integer> knobList) {
        Collections.sort(knobList);
        List<SortListHelper> sList = new ArrayList<SortListHelper>();
        int kSize = knobList.size();
        if(kSize >= row){
        	for(int i = 0; i < kSize; i++) {
        		if(i + row > kSize){break;}
        		List<Integer> temList = new ArrayList<Integer>();
        		for(int j=0;j<row;j++){
        			if(i+j < kSize){
        				temList.add(knobList.get(i+j));
        			}
        		}
        		if(temList.size() > 0 && isJoined(temList)){
        			SortListHelper sortList = new SortListHelper(temList, temList.get(0) % 2 != 0 ? 2 : 1);
        			sList.add(sortList);
        		}
        	}
        }
        List<List<Integer>> list = new ArrayList<List<Integer>>();
        if(sList.size() > 0){
        	Collections.sort(sList);
        	for(SortListHelper hel : sList){
        		list.add(hel.getList());
        	}
        }
        return list;
    }
	
	private static class SortListHelper implements Comparable<SortListHelper>{
		private List<Integer> list;
		private int weight;//首节为奇数时为2，权重大的排在前面
		
		public SortListHelper(List<Integer> list,int weight){
			this.list = list;
			this.weight = weight;
		}
		
		public List<Integer> getList() {
			return list;
		}

		/**
		 * A higher weight sorts first. Equal weights compare as 0, so a stable sort keeps their
		 * earlier relative order.
		 */
		@Override
		public int compareTo(SortListHelper o) {
			if(o.weight > weight){
				return 1;
			}else if(o.weight < weight){
				return -1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	 * Only sub_s's id is used; the ids come from the copy in getSubIdToSubMapCopy, which must
	 * contain that id. The subId, class, teaching-class, teacher and room ids go into Limit's
	 * total collections, and remainder is added to the total week hours.
	 */
	public static void initProcessState(Limit limit,Subsection sub_s,int remainder){
		String subId = sub_s.getSubId();
		Subsection sub = limit.getSubIdToSubMapCopy().get(subId);
		String teaIds = sub.getAdjuvantTeaIds() + "," + sub.getMajoryTeaIds();
		String classIds = sub.getOrgclassIds();
		String roomIds = sub.getRoomIds();
		String teachIds = sub.getTeaClassId();
		
		limit.getSubTotal().add(subId);
		if(isNotNull(classIds)){
			String[] str_attr = classIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getOrgClassTotal().add(str);
			}
		}
		if(isNotNull(teachIds)){
			String[] str_attr = teachIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getTeaClassTotal().add(str);
			}
		}
		if(isNotNull(teaIds)){
			String[] str_attr = teaIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getTeaTotal().add(str);
			}
		}
		if(isNotNull(roomIds)){
			String[] str_attr = roomIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getRoomTotal().add(str);
			}
		}
		limit.setWeekHourTotal(limit.getWeekHourTotal() + remainder);
	}
	
	/**
	 * Mirrors initProcessState for the "already" collections and hours. It returns before any
	 * update when sub_s is flagged by getSigOrDoub() and its week type is 4.
	 */
	public static void updateProcessState(Limit limit,Subsection sub_s,int remainder){
		String subId = sub_s.getSubId();
		Subsection sub = limit.getSubIdToSubMapCopy().get(subId);
		if(sub_s.getSigOrDoub() && sub_s.getWeekType() == 4){return ;} // 2 单周，3 双周，4 隔周排
		
		String teaIds = sub.getAdjuvantTeaIds() + "," + sub.getMajoryTeaIds();
		String classIds = sub.getOrgclassIds();
		String roomIds = sub.getRoomIds();
		String teachIds = sub.getTeaClassId();
		
		limit.getSubAlready().add(subId);
		if(isNotNull(teachIds)){
			String[] str_attr = teachIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getTeaClassAlready().add(str);
			}
		}
		if(isNotNull(teaIds)){
			String[] str_attr = teaIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getTeaAlready().add(str);
			}
		}
		if(isNotNull(classIds)){
			String[] str_attr = classIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getOrgClassAlready().add(str);
			}
		}
		if(isNotNull(roomIds)){
			String[] str_attr = roomIds.split(",");
			for(String str : str_attr){
				if(trim(str).length() == 0){continue;}
				limit.getRoomAlready().add(str);
			}
		}
		limit.setWeekHourAlready(limit.getWeekHourAlready() + remainder);
	}
	
	/**
	 * Collects the ids of rooms of each listed room type, looked up as "type@area" when the
	 * subsection has an area number and as the bare type otherwise. Rooms banned for this week are
	 * skipped and the ids are sorted as strings. A room listed under two types appears twice.
	 * classRoomType and areaNo must be non-null.
	 */
	private static List<String> findRoomByRoomType(Subsection vo,Map<String,Set<Integer>> banWeeksRoom,int week){
		String roomTypeStr = vo.getClassRoomType();
		List<String> room_tem_list = new ArrayList<String>();
		if(null == roomList || roomList.size() <= 0){return room_tem_list;}
		String[] roomType_attr = roomTypeStr.split(",");
		String areaNo = vo.getAreaNo();
		for(String roomTypeId : roomType_attr){
			if(!(isNotNull(roomTypeId))){continue;}
			if(areaNo.length() > 0){
				String key = roomTypeId + "@" + areaNo;
				List<Room> r_list = roomList.get(key);
				if(!(isNotNullSet(r_list))){continue;}
				for(Room r:r_list){
					String roomId = r.getRoomId();
					if(null == banWeeksRoom.get(roomId) || !banWeeksRoom.get(roomId).contains(week)){
						room_tem_list.add(roomId);
					}
				}
			}else{
				List<Room> r_list = roomList.get(roomTypeId);
				if(!(isNotNullSet(r_list))){continue;}
				for(Room r:r_list){
					String roomId = r.getRoomId();
					if(null == banWeeksRoom.get(roomId) || !banWeeksRoom.get(roomId).contains(week)){
						room_tem_list.add(roomId);
					}
				}
			}
		}
		if(isNotNullSet(room_tem_list)){Collections.sort(room_tem_list);}
		return room_tem_list;
	}
	
	/**
	 * Stores the map reference in a static field, so every caller in the JVM shares it.
	 */
	public static void setRoomList(Map<String, List<Room>> roomList) {
		UtilsHelper.roomList = roomList;
	}

	/**
	 * Sums the placed slots per day from getAlreadyDayMap. {2:{1:{3,4}}, 5:{2:{1}}} gives {2:2,
	 * 5:1}.
	 */
	public static Map<Integer, Integer> getEvDayUsedHour(int week,
			Limit limit, String subId) {
		Map<Integer, Map<Integer, Set<Integer>>> day_map = getAlreadyDayMap(week, limit, subId);
		Map<Integer, Integer> evDayUsedHour = new HashMap<Integer, Integer>();
		if(day_map != null){
			for(Map.Entry<Integer, Map<Integer, Set<Integer>>> dtk : day_map.entrySet()){
				int alreadyDayHour = 0;
				int d = dtk.getKey();
				for(Map.Entry<Integer, Set<Integer>> apn : dtk.getValue().entrySet()){
					alreadyDayHour += apn.getValue().size();
				}
				evDayUsedHour.put(d, alreadyDayHour);
			}
		}
		return evDayUsedHour;
	}
	
	/**
	 * Gathers the slot keys that any of the teachers already use this week and nests them as
	 * day→timeType→knobs. Every stored entry must contain '@', because the text from '@' on is cut
	 * off with substring.
	 */
	public static Map<Integer, Map<Integer, Set<Integer>>> getTeaAroundMap(int week, Limit limit, String teaIds) {

		Map<Integer, Map<String,Set<String>>> hasExistTeaUsedSlots = limit.getHasExistTeaUsedSlots();
		Map<String,Set<String>> tea_map = null;
		if (hasExistTeaUsedSlots != null) {tea_map = hasExistTeaUsedSlots.get(week);}
		String[] teaId_attr = teaIds.split(",");
		Set<String> tea_used_dtk = new HashSet<String>();
		if(tea_map != null){
			for (String tea:teaId_attr) {
				if (trim(tea).length() > 0) {
					Set<String> tea_set = tea_map.get(tea);
					if (tea_set != null){
						for(String t:tea_set){
							t = t.substring(0, t.indexOf("@"));
							tea_used_dtk.add(t);
						}
					}
				}
			}
		}

		Map<Integer, Map<Integer, Set<Integer>>> tea_around_map = new HashMap<Integer, Map<Integer, Set<Integer>>>();
		for (String dtk : tea_used_dtk) {
			String[] dtk_attr = dtk.split("-");
			int d = Integer.parseInt(dtk_attr[0]);
			int t = Integer.parseInt(dtk_attr[1]);
			int k = Integer.parseInt(dtk_attr[2]);

			Map<Integer, Set<Integer>> tk_map = tea_around_map.get(d);
			if (tk_map == null) {
				tk_map = new HashMap<Integer, Set<Integer>>();
			}
			Set<Integer> k_set = tk_map.get(t);
			if (k_set == null) {
				k_set = new HashSet<Integer>();
			}
			k_set.add(k);
			tk_map.put(t, k_set);
			tea_around_map.put(d, tk_map);
		}
		return tea_around_map;
	}
	
	/**
	 * Splits on commas and drops empty pieces without trimming. Null or empty input gives an empty
	 * set.
	 */
	private static Set<String> strToSet(String str){
		Set<String> set = new HashSet<String>();
		if(str == null || str.length() <= 0){return set;}
		for(String s : str.split(",")){
			if(s.length() > 0){
				set.add(s);
			}
		}
		return set;
	}
	
	/**
	 * Resolves rooms in two phases. Fixed rooms (match types 1 and 2) must exist and must not be
	 * banned for this week. Type 3 clears the room ids and lists typed candidates as temp rooms.
	 * When no type-3 choice is needed, it returns true without checking slots. Otherwise the
	 * requested slots are built as dt + slot: dt "2-1-" with slots [3,4] gives {"2-1-3","2-1-4"}.
	 */
	public static boolean matchRightRoom(int week,Limit limit,Subsection sub,String dt,List<Integer> slots,BanEveWeekVo banVo){
		boolean matchBoolean = true;
		
		int matchType = sub.getMatchRoomType();
		Map<String, Set<Integer>> banWeeksRoom = limit.getBanWeeksRoom();
		
		boolean isContinue = false;
		
		if(sub.getTeachClassType() == 1){
			if(matchType == 1 || matchType == 2){
				if(StringUtils.isBlank(sub.getRoomIds())){return false;}
				for(String r : strToSet(sub.getRoomIds())){
					if(null != banWeeksRoom.get(r) && banWeeksRoom.get(r).contains(week)){
						return false;
					}
				}
			}else if(matchType == 3){
				sub.setRoomIds("");
				List<String> rooms = findRoomByRoomType(sub,banWeeksRoom,week);
				if(rooms.size() <= 0){return false;}
				isContinue = true;
				sub.setTempRoomIds(rooms);
			}
		}else{
			// For other teach class types, each member of the merged group is checked, and the
			// fixed rooms of type 1 and 2 members are joined into the parent's room ids.
			List<Subsection> sub_list = limit.getMergeSubByGroupsMap().get(sub.getSubId());
			if(sub_list != null && sub_list.size() > 0){
				StringBuffer roomIds = new StringBuffer("");
				for(Subsection simple : sub_list){
					int type = simple.getMatchRoomType();
					if(type == 1 || type == 2){
						if(StringUtils.isBlank(simple.getRoomIds())){return false;}
						roomIds.append("," + simple.getRoomIds());
					}else if(type == 3){
						simple.setRoomIds("");
						List<String> rooms = findRoomByRoomType(simple,banWeeksRoom,week);
						if(rooms.size() <= 0){return false;}
						isContinue = true;
						simple.setTempRoomIds(rooms);
					}
				}
				// Removes the leading comma that each appended fixed-room list brings; with none,
				// the rooms of an earlier match are cleared.
				sub.setRoomIds(roomIds.length() > 0 ? roomIds.substring(1) : "");
			}
		}
		if(!isContinue){return true;}
		//获取教室互斥，教室已经被占用的，锁定的
		Set<String> now_set = new HashSet<String>();
		for(Integer slot:slots){
			String dtk = dt + slot;
			now_set.add(dtk);
		}
		//教室互斥
		Map<String, Set<String>> mutuallyRoomMap = limit.getMutuallyRoom();
		//已经占用的
		Map<String, Set<String>> hasExistRoomUsed = null;
		Map<Integer, Map<String, Set<String>>> hasExistRoomUsedSlots = limit.getHasExistRoomUsedSlots();
		if(hasExistRoomUsedSlots != null && hasExistRoomUsedSlots.get(week) != null){
			hasExistRoomUsed = hasExistRoomUsedSlots.get(week);
		}
		
		Map<String, Map<String, Set<String>>> lockSlotsMapMap = limit.getLockSlots();
		if(lockSlotsMapMap == null){lockSlotsMapMap = new HashMap<String, Map<String,Set<String>>>();}
		String lock_key = week + "@" + 4;
		Map<String, Set<String>> lockMap = lockSlotsMapMap.get(lock_key);
		
		Map<String, Set<String>> room_set = banVo.getBanRoom();
		
		matchBoolean = true;
		
		Map<String, String> roomToAreaNo = Limit.getRoomToAreaNo();
		
		if(sub.getTeachClassType() != 1){
			// At this point roomIds holds the fixed rooms joined in the first phase.
			String roomIds = sub.getRoomIds();
			List<Subsection> sub_list = limit.getMergeSubByGroupsMap().get(sub.getSubId());
			for(Subsection simple : sub_list){
				int mt = simple.getMatchRoomType();
				// Each type-3 member takes the first acceptable candidate. If one finds none, its
				// room id is still the empty string set earlier, and the whole match fails without
				// updating the parent.
				if(mt == 3){
					List<String> optionalRoomIds = simple.getTempRoomIds();
					// A room already taken by another member of the merged group is not chosen
					// again.
					Set<String> takenRoomIds = strToSet(roomIds);
					for(String roomId : optionalRoomIds){
						if(!takenRoomIds.contains(roomId) && !isNotMatchCondition(now_set,mutuallyRoomMap,hasExistRoomUsed,lockMap,room_set,roomId)){
							simple.setRoomIds(roomId);
							simple.setAreaNo(roomToAreaNo.get(roomId));
							roomIds = roomIds + "," + roomId;
							break;
						}
					}
					if(simple.getRoomIds().length() == 0){
						matchBoolean = false;
						break;
					}
				}
			}
			if(matchBoolean){
				// Drops the leading comma that the first appended room brings when there were no
				// fixed rooms.
				if(roomIds.substring(0, 1).equals(",")){
					roomIds = roomIds.substring(1);
				}
				sub.setRoomIds(roomIds);
			}
			return matchBoolean;
		}
		
		List<String> optionalRoomIds = sub.getTempRoomIds();
		
		// The loop does not stop at a match, so the last acceptable candidate in the sorted list
		// is the one left set.
		for(String roomId : optionalRoomIds){
			if(isNotMatchCondition(now_set,mutuallyRoomMap,hasExistRoomUsed,lockMap,room_set,roomId)){continue;}
			sub.setRoomIds(roomId);
			sub.setAreaNo(roomToAreaNo.get(roomId));
		}
		
		// Room ids were cleared when the candidates were listed, so an empty value means no
		// candidate passed.
		if(sub.getRoomIds().length() == 0){
			return false;
		}
		return matchBoolean;
	}

	/**
	 * Returns true to reject roomId when any requested slot is already used by the room this week,
	 * locked for it, used by a mutually exclusive room, or banned for it in banVo. The mutual
	 * check runs only when usage data for the week exists.
	 */
	private static boolean isNotMatchCondition(Set<String> now_set, Map<String, Set<String>> mutuallyRoomMap,
			Map<String, Set<String>> hasExistRoomUsed, Map<String, Set<String>> lockMap, Map<String, Set<String>> room_set,String roomId) {
		if (hasExistRoomUsed != null) {
			Set<String> s = hasExistRoomUsed.get(roomId);
			if (s != null && s.size() > 0) {
				Collection<String> inst = CollectionUtils.intersection(s,now_set);
				if (inst.size() > 0) {
					return true;
				}
			}
		}
		if (lockMap != null) {
			Set<String> lock = lockMap.get(roomId);
			if (lock != null && lock.size() > 0) {
				Collection<String> st = CollectionUtils.intersection(lock,now_set);
				if (st.size() > 0) {
					return true;
				}
			}
		}
		
		if (mutuallyRoomMap != null) {
			Set<String> mutuallyRooms = mutuallyRoomMap.get(roomId);
			if (mutuallyRooms != null && mutuallyRooms.size() > 0) {
				if (hasExistRoomUsed != null) {
					boolean isGoNext = true;
					for(String room : mutuallyRooms){
						if(room.length() <= 0){continue;}
						Set<String> mutus = hasExistRoomUsed.get(room);
						if(mutus != null && mutus.size() > 0){
							Collection<String> inst = CollectionUtils.intersection(mutus,now_set);
							if (inst.size() > 0) {
								isGoNext = false;
								break;
							}
						}
					}
					if(!isGoNext){return true;}
				}
			}
		}
		if (room_set != null) {
			Set<String> banSet = room_set.get(roomId);
			if (banSet != null && banSet.size() > 0) {
				Collection<String> inst = CollectionUtils.intersection(banSet,now_set);
				if (inst.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Moves day forward by space, except that when day equals loopDays and loopDays is even it
	 * wraps to firstDay. With loopDays 6, firstDay 1 and space 2, day 6 gives 1 and day 4 gives 6.
	 * With loopDays 5, day 5 gives 7.
	 */
	public static int addSpace(int day,int space,int loopDays,int firstDay){
		if(day == loopDays && loopDays % 2 == 0){
			day = firstDay;
		}else{
			day += space;
		}
		return day;
	}
	
	public static void main(String[] args) {

	}

}
