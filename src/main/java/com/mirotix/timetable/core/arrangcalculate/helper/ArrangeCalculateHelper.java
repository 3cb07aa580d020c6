/*
 * Prepares the per-week work for scheduling. filterAndBuildSubsByWeek groups subsections by week
 * and self-study type, dropping weeks outside the calendar, weeks already filled or excluded by
 * the week type, and weeks banned for any of the sub's classes or rooms.
 * filterBuildSettingSubsByWeek then ensures one MiddleTemp per self-study type and calls
 * settingUsedInfo. That method gathers each sub's banned slots, writes the allowed
 * "day-timeType-knob" slots into its canUsedSlots for the week, and restores the hours and rows
 * already used; the arrange handlers later read those canUsedSlots.
 */
package com.mirotix.timetable.core.arrangcalculate.helper;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.Constant;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.LimitCondition;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ArrangeCalculateHelper {

	/**
	 * 返回按周、自修类型分组的课程
	 * @param middleTempMap
	 * @return
	 */
    public static Map<Integer, Map<Integer, List<Subsection>>> filterBuildSettingSubsByWeek(Map<Integer, MiddleTemp> middleTempMap) {
    	// 所有科目根据周 自修类型 分类
        Map<Integer, Map<Integer, List<Subsection>>> subsByWeek = filterAndBuildSubsByWeek();
        // The returned map goes from week to self-study type to subsections, while middleTempMap
        // is filled in place as a second output.
        for (Entry<Integer, Map<Integer, List<Subsection>>> entry : subsByWeek.entrySet()) {
            int week = entry.getKey();
            for (Entry<Integer, List<Subsection>> selfStudyEntry : entry.getValue().entrySet()) {
                int selfStudyType = selfStudyEntry.getKey();
                // One MiddleTemp per self-study type is shared across all weeks. A missing one is
                // created with the results already loaded, and stored.
                MiddleTemp middleTemp = middleTempMap.get(selfStudyType);
                if (middleTemp == null) {
                    middleTemp = new MiddleTemp();
                    InitialData initData = InitialData.getInstance();
                    middleTemp.setUsedResultsByWeek(initData.getUsedResultsByWeek());
                    middleTemp.setUsedSlotsBySubId(initData.getUsedSlotsBySubId());
                    middleTemp.setUsedSlotsOfTeaByWeek(initData.getUsedSlotsOfTeaByWeek());
                    middleTemp.setUsedSlotsOfRoomByWeek(initData.getUsedSlotsOfRoomByWeek());
                } 
                // Runs once per week against the same MiddleTemp for a self-study type, so its
                // per-sub state builds up across weeks.
                settingUsedInfo(middleTemp, selfStudyEntry.getValue(), week);
                middleTempMap.put(selfStudyType, middleTemp);
            }
        }
        return subsByWeek;
    }
    /**
     * 按周分组后的课程信息
     *
     * @return
     */
    private static Map<Integer, Map<Integer, List<Subsection>>> filterAndBuildSubsByWeek() {
        InitialData initData = InitialData.getInstance();
        Map<Integer, Map<Integer, List<Subsection>>> subsByWeek = Maps.newHashMap();
        LimitCondition limit = initData.getLimitCondition();
    	Map<String, Set<Integer>> banWeeksClass = limit.getBanWeeksByClassId();
        Map<String, Set<Integer>> banWeeksByRoomId = limit.getBanWeeksByRoomId();
        List<Integer> weeks = initData.getWeeksList();
        Map<String, Subsection> subBySubId = initData.getSubBySubId();
        Set<String> subIds = initData.getSubIdsList();
        Map<String, Integer> usedWeekHourBySubIdAndWeek = initData.getUsedWeekHourBySubIdAndWeek();
        // A sub is considered for every week of its begin-to-end range, both ends included.
        for (String subId : subIds) {
            Subsection sub = subBySubId.get(subId);
			int bw = sub.getBeginWeek();
            int ew = sub.getEndWeek();
            for (int week = bw; week <= ew; week++) {
                // Weeks missing from the calendar list are dropped; e.g. if the calendar lists
                // weeks 1 to 16, a sub spanning weeks 1 to 20 only gets weeks 1 to 16.
                if (!weeks.contains(week) || subOfWeekIsOver(usedWeekHourBySubIdAndWeek, sub, week)) {
                    continue;
                }
                int selfStudyType = sub.getSelfStudyType();
                Map<Integer, List<Subsection>> subsBySelfStudy = UtilsHelper.newMap(subsByWeek.get(week));
                List<Subsection> subList = UtilsHelper.newList(subsBySelfStudy.get(selfStudyType));
                boolean flag = true;
                // One comma-separated class id whose ban weeks include this week is enough to
                // exclude the sub for that week; the room check below runs only if the class check
                // passed.
                if (null != banWeeksClass) {
                	String idStr = sub.getOrgclassIds();
                	String[] idStrAttr = idStr.split(",");
                	for (String id : idStrAttr) {
                		if (null != banWeeksClass.get(id) && banWeeksClass.get(id).contains(week)) {
                			flag = false;
                			break;
                		}
                	}
                }
                if (flag && null != banWeeksByRoomId) {
                	String idStr = sub.getRoomIds();
                	String[] idStrAttr = idStr.split(",");
                	for (String id : idStrAttr) {
                		if (null != banWeeksByRoomId.get(id) && banWeeksByRoomId.get(id).contains(week)) {
                			flag = false;
                			break;
                		}
                	}
                }
                // The week's entry is written only when the sub is kept, so a week where every sub
                // is excluded gets no entry at all.
                if (flag) {
                	subList.add(sub);
                    subsBySelfStudy.put(selfStudyType, subList);
                    subsByWeek.put(week, subsBySelfStudy);
            	}
            }
        }
        return subsByWeek;
    }

    /**
     * 该课程是否完结
     *
     * @param usedWeekHourBySubIdAndWeek
     * @param sub
     * @param week
     * @return
     */
    private static boolean subOfWeekIsOver(Map<String, Integer> usedWeekHourBySubIdAndWeek, Subsection sub, int week) {
        int weekType = sub.getWeekType();
        if (weekType == 2 && week % 2 == 0 || weekType == 3 && week % 2 != 0) {
            return true;
        }
        String subId = sub.getSubId();
        String key = subId + "@" + week;
        if (UtilsHelper.isNotNull(usedWeekHourBySubIdAndWeek)) {
            Integer used = usedWeekHourBySubIdAndWeek.get(key);
            int weekHour = sub.getWeekHour();
            if (used != null && weekHour - used <= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * pub banSet
     *
     * @param key
     * @param lockSlots
     * @param banSet    中承载了禁排slots
     * @param idStr      班级array or 老师array
     */
    private static void putBanSet(String key, Map<String, Map<String, Set<String>>> lockSlots, Set<String> banSet, String idStr) {
        // key is a "week@dimension" string; the reserved slots of each non-empty comma-separated
        // id are added to banSet, and an empty id string or a key with no entry adds nothing.
        if (UtilsHelper.isNotNull(idStr)) {
            Map<String, Set<String>> lockMap = lockSlots.get(key);
            if (UtilsHelper.isNotNull(lockMap)) {
				Iterable<String> ids = Splitter.on(",").omitEmptyStrings().split(idStr);
				for (String id : ids) {
					Set<String> set = lockMap.get(id);
                    if (UtilsHelper.isNotNull(set)) {
                        banSet.addAll(set);
                    }
                }
            }
        }
    }
    /**
     * 填充已使用
     *
     * @param middleTemp
     * @param subs
     * @param week
     */
    private static void settingUsedInfo(MiddleTemp middleTemp, List<Subsection> subs, int week) {
		// For each sub, collects its banned slots, then sets this week's allowed slots, used hours
		// and row counts on the sub and registers it in middleTemp.
		LimitCondition limit = InitialData.getInstance().getLimitCondition();
		Map<String, Map<String, Set<String>>> reserveSlotsByWeekAndDimType = limit.getReserveSlotsByWeekAndDimType();
		Map<Integer, Map<Integer, Set<Integer>>> usableSlotsByDay = InitialData.getInstance().getWeekCalendar().getUsableSlotsByDay();

        for(Subsection sub : subs){
			String subId = sub.getSubId();
			Set<String> banSlots = Sets.newHashSet();
			Map<Integer, BanVO> banEveWeekByWeek = middleTemp.getBanEveWeekByWeek();
			BanVO banVO = banEveWeekByWeek.get(week);
			// With no ban object stored for the week, one is built from the limit's per-week bans
			// if present, otherwise from the week alone, and then given the class and teacher ban
			// maps.
			if (banVO == null) {
				if (null != limit.getBanEveWeekByWeek() && null != limit.getBanEveWeekByWeek().get(week)) {
					banVO = new BanVO(limit.getBanEveWeekByWeek().get(week));
				}else {
					banVO = new BanVO(week);
				}
				banVO.getBanClass().putAll(limit.getBanSlotsByClassId());
				banVO.getBanTea().putAll(limit.getBanSlotsByTeaId());
			}
			// banSlots starts from the sub's own bans and gains the reserved slots of its teachers
			// and admin classes; the union is written back as the sub's ban set.
			Map<String, Set<String>> bansSub = banVO.getBanSub(sub);
			if (bansSub.get(subId) != null) {
				banSlots.addAll(bansSub.get(subId));
			}
			String teaIds = sub.getTeaIds();
			String key = week + "@" + Constant.DIMENSION_TEACHER;
			ArrangeCalculateHelper.putBanSet(key, reserveSlotsByWeekAndDimType, banSlots, teaIds);
			
			String orgIds = sub.getOrgclassIds();
			key = week + "@" + Constant.DIMENSION_TEACH_ADMIN_CLASS;
			ArrangeCalculateHelper.putBanSet(key, reserveSlotsByWeekAndDimType, banSlots, orgIds);
			bansSub.put(subId, banSlots);
			banVO.setBanSub(bansSub);
			// 找出本单双周剩余的时间
			int selfStudyType = sub.getSelfStudyType();
			/**	每天每节 选择情况  **/
			Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots = Maps.newHashMap();
			//按天、时段、节的顺序遍历可用时间
			for (Entry<Integer, Map<Integer, Set<Integer>>> entry : usableSlotsByDay.entrySet()) {
				int day = entry.getKey();
				for (Entry<Integer, Set<Integer>> dss : entry.getValue().entrySet()) {
					int timeType = dss.getKey();
					// Only slots whose time type equals the sub's self-study type are considered.
					if (selfStudyType != timeType) {
						continue;
					}
					for (int knob : dss.getValue()) {
						// Slot ids take the form "day-timeType-knob", e.g. day 2, time type 1,
						// knob 3 gives "2-1-3", the same form as the ban strings they are checked
						// against.
						String dtk = day + "-" + timeType + "-" + knob;
						if (!banSlots.contains(dtk)) {
							Map<Integer, Set<Integer>> td = UtilsHelper.newMap(canUsedSlots.get(day));
							Set<Integer> k = UtilsHelper.newSet(td.get(timeType));
							k.add(knob);
							td.put(timeType, k);
							canUsedSlots.put(day, td);
						}
					}
				}
			}
			// Replaces any allowed-slot map stored earlier for this week.
			sub.getCanUsedSlots().put(week, canUsedSlots);
			Map<Integer, Integer> evWeekUsedHour = UtilsHelper.newMap(sub.getEvWeekUsedHour());
			Map<Integer, Integer> evWeekRowNum =  UtilsHelper.newMap(sub.getEvWeekRowNum());
			if (middleTemp.getUsedSlotsBySubId() != null && middleTemp.getUsedSlotsBySubId().get(subId)!=null) {
				Map<Integer, Set<String>> map = middleTemp.getUsedSlotsBySubId().get(subId);
				// Used rows are counted per time type with getJoinedSize and the row length, while
				// used hours are the plain count of slot strings for the week.
				if (UtilsHelper.isNotNull(map.get(week))) {
					Map<Integer, Map<Integer, Set<Integer>>> usedSlotsOfSubByDay = UtilsHelper.splitSlotStrsToSlotsMap(map.get(week));
					int alreadyRowNum = 0;
					for (Map<Integer, Set<Integer>> dtk : usedSlotsOfSubByDay.values()) {
						for (Set<Integer> apn : dtk.values()) {
							alreadyRowNum += UtilsHelper.getJoinedSize(apn, sub.getRow());
						}
					}
					evWeekRowNum.put(week, alreadyRowNum);
					evWeekUsedHour.put(week, map.get(week).size());
				}
			}
			Boolean isRoundRow = sub.getIsRoundRow();
			// Each original teacher id is seeded with 0 used hours, and any existing count is
			// kept.
			if (isRoundRow) {
				Map<String, Integer> usedHourByTeaId = sub.getUsedHourByTeaId();
				List<String> teaList = Splitter.on(",").omitEmptyStrings().splitToList(sub.getOldTeaIds());
				for (String tem : teaList) {
					Integer usedHours = usedHourByTeaId.get(tem);
					usedHours = usedHours == null ? 0 : usedHours;
					usedHourByTeaId.put(tem, usedHours);
				}
			}
			sub.setEvWeekUsedHour(evWeekUsedHour);
			sub.setEvWeekRowNum(evWeekRowNum);
			// Keyed by sub id, so each later week's call replaces the entry with the same
			// subsection object.
			middleTemp.getSubBySubId().put(subId, sub);
		}
    }
}
