/*
 * Places a subsection's hours for a week by reusing the slots it held in an earlier week. arrange
 * finds that earlier week and groups its matching results by day, then by time type into knob
 * sets. It hands each time type to deal, which tries every knob group of the row size and books
 * the groups that pass the room checks and the teacher's daily cap. The remaining hour count is
 * threaded through deal, and no new time type is tried once it reaches zero.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.helper.SubArrangeHelper;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class SubArrangeCopyHandler implements SubArrange {

	@Override
	public List<Result> arrange(int week, MiddleTemp middleTemp, Subsection sub) {
		List<Result> newResultVoList = Lists.newArrayList();
		int remainder = SubArrangeHelper.getRemainderWeekHours(week, sub);
		if (remainder <= 0) {
			return newResultVoList;
		}
		InitialData initData = InitialData.getInstance();
		List<Integer> weeks = initData.getWeeksList();
		int be = sub.getBeginWeek();
		int weekType = sub.getWeekType();
		// Week type 1 copies from the week just before; any other type steps back two, e.g. week 7
		// with type 2 copies week 5.
		int preWeek = weekType != 1 ? week - 2 : week - 1;
		// The source week must lie within both the subsection's own range and the calendar;
		// otherwise nothing is copied.
		boolean gt = preWeek >= be && preWeek >= weeks.get(0);
		if(!gt) {
			return newResultVoList;
		}
		if (middleTemp.getUsedResultsByWeek() == null || middleTemp.getUsedResultsByWeek().get(preWeek) == null) {
			return newResultVoList;
		}
		List<Result> beforeResults = middleTemp.getUsedResultsByWeek().get(preWeek);
		if (!UtilsHelper.isNotNull(beforeResults)) {
			return newResultVoList;
		}

        String subId = sub.getSubId();
        // 班禁
        SubArrangeHelper.updateBanEveWeekVo(week, middleTemp, sub);
        BanVO banEveWeek = middleTemp.getBanEveWeekByWeek().get(week);
        Map<Integer, List<Result>> beforeResultsByDay = getBeforeResultsByDay(sub, beforeResults);
        // Lookup from "day-timeType-knob" to the earlier result. It is built only for room match
        // type 3, where each copied slot reuses its earlier room; for other types it stays null
        // and deal never reads it.
        Map<String, Result> beforeResultsByDTK = sub.getMatchRoomType() == 3 ? getBeforeResultsByDTK(beforeResultsByDay) : null;
        int curRow = SubArrangeHelper.getCurRow(week, sub, remainder);
		Set<Integer> banDays = Sets.newHashSet();
		Set<String> banDTKs = banEveWeek == null ? Sets.newHashSet() : banEveWeek.getBanSub().get(subId);
		String teaIds = sub.getTeaIds();
		int maxSlotsNumOfTea = 10;
		// 遍历所有的 n天 m时段
        for (Entry<Integer, List<Result>> me : beforeResultsByDay.entrySet()) {
            int day = me.getKey();
            List<Result> theBeforeResults = me.getValue();
            // 提取时段 和 节数集合
            Map<Integer, Set<Integer>> apnMap = extractAPNMap(theBeforeResults);
            for (Entry<Integer, Set<Integer>> timeTypeEntry : apnMap.entrySet()) {
            	// The check sits only in the inner loop, so once hours run out the remaining days
            	// are still visited but do no work.
            	if(remainder <= 0) {
            		break;
            	}
				remainder = deal(week, middleTemp, sub, newResultVoList, remainder, beforeResultsByDTK, curRow, banDays, banDTKs,
						teaIds, maxSlotsNumOfTea, day, timeTypeEntry);
			}
        }	
		return newResultVoList;
	}

	/**
	 * Books as many non-overlapping knob groups of size curRow as pass the checks for one day and
	 * time type, and returns the updated remainder; a group sharing a knob with one already booked
	 * in this call is skipped.
	 */
	private int deal(int week, MiddleTemp middleTemp, Subsection sub, List<Result> newResultVoList, int remainder,
			Map<String, Result> beforeResultsByDTK, int curRow, Set<Integer> banDays, Set<String> banDTKs, String teaIds,
			int maxSlotsNumOfTea, int day, Entry<Integer, Set<Integer>> timeTypeEntry) {
		int timeType = timeTypeEntry.getKey();
		Set<Integer> knobSet = timeTypeEntry.getValue();
		if (knobSet.size() < curRow) {
			return remainder;
		}
		List<Integer> slots = Lists.newArrayList(knobSet);
		if (slots.size() == 0 || slots.size() < curRow) {
			return remainder;
		}

		List<List<Integer>> allList = UtilsHelper.getAllSlotsGroups(curRow, slots);
		if (allList.size() == 0) {
			return remainder;
		}

		List<Integer> hasUsedKnob = Lists.newArrayList();
		// This prefix matches the key format of getBeforeResultsByDTK, so appending a knob looks
		// up the earlier result for that exact slot.
		String dt = day + "-" + timeType + "-";
		for (List<Integer> temList : allList) {
			@SuppressWarnings("unchecked")
			Collection<Integer> intersection = CollectionUtils.intersection(temList, hasUsedKnob);
			if (intersection.size() > 0) {
				continue;
			}

			// Each knob's earlier room is written onto the subsection before validation, so
			// validateRoom and the later matchRightRoom see that room; the group is kept only if
			// every knob validates.
			if (sub.getMatchRoomType() == 3) {
				boolean flag = false;
				for (int i : temList) {
					String key = dt + i;
					Result result = beforeResultsByDTK.get(key);
					sub.setRoomIds(result.getRoomIds());
					if (!SubArrangeHelper.validateRoom(week, sub, dt, temList, middleTemp)) {
						flag = false;
						break;
					}
					flag = true;
				}

				if (!flag) {
					continue;
				}
			}
			if (!SubArrangeHelper.matchRightRoom(week, sub, dt, temList, middleTemp)) {
				continue;
			}
			// 教师当天节数不能超过10节
			Map<Integer, Map<Integer, Set<Integer>>> teaAroundMap = SubArrangeHelper.getTeaAroundMap(week, middleTemp.getUsedSlotsOfTeaByWeek(),
					teaIds);
			Map<Integer, Set<Integer>> tkMap = teaAroundMap.get(day);
            // Sums the knob sets recorded for the teacher ids on this day; e.g. 9 already used
            // plus a 2-knob group gives 11, which exceeds the cap and rejects the group.
            int nowNum = 0;
            if (UtilsHelper.isNotNull(tkMap)) {
                for (Entry<Integer, Set<Integer>> tk : tkMap.entrySet()) {
                    nowNum += tk.getValue().size();
                }
            }
            if (maxSlotsNumOfTea < nowNum + temList.size()) {
                continue;
            }
			// Knobs are marked as taken before booking so later groups in this call cannot overlap
			// them; timetableFinal returns the new remainder.
			hasUsedKnob.addAll(temList);
			remainder = SubArrangeHelper.timetableFinal(week, remainder, day, timeType, sub, middleTemp,
					newResultVoList, temList);
		}
		return remainder;
	}


	/**
	 * Keeps only results whose sub id appears as a substring of this subsection's id, grouped by
	 * day.
	 */
	private Map<Integer, List<Result>> getBeforeResultsByDay(Subsection sub, List<Result> preResults) {
        Map<Integer, List<Result>> usedResultsByWeek = Maps.newHashMap();
        for (Result rv : preResults) {
            if (sub.getSubId().contains(rv.getSubId())) {
                int day = rv.getDay();
				List<Result> results = UtilsHelper.newList(usedResultsByWeek.get(day));
				results.add(rv);
				usedResultsByWeek.put(day, results);
            }
        }
        return usedResultsByWeek;
    }

	/**
	 * When two results share a slot key, the one seen later in iteration order wins.
	 */
	private Map<String, Result> getBeforeResultsByDTK(Map<Integer, List<Result>> beforeResultsByDay) {
		Map<String, Result> apnMap = new HashMap<String, Result>();
		for (List<Result> entry : beforeResultsByDay.values()) {
			for (Result r : entry) {
				String key = r.getDay() + "-" + r.getTimeType() + "-" + r.getKnob();
				apnMap.put(key, r);
			}
		}
		return apnMap;
	}
	
	/**
     * 提取时段与节数的map
     *
     * @param results
     * @return
     */
    private Map<Integer, Set<Integer>> extractAPNMap(List<Result> results) {
        // Repeated knobs within one time type collapse to a single entry in its set.
        Map<Integer, Set<Integer>> apnMap = new HashMap<>();
        for (Result rv : results) {
            int ty = rv.getTimeType();
			Set<Integer> knobSet = UtilsHelper.newSet(apnMap.get(ty));
			knobSet.add(rv.getKnob());
			apnMap.put(ty, knobSet);
        }
        return apnMap;
    }
}
