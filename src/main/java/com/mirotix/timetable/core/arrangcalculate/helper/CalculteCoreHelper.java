/*
 * Places a subsection's remaining weekly lessons into the timetable, one week at a time.
 * loopByWhile resets the teacher list and refreshes the week's bans and usable slots.
 * calculateStrategy then tries block lengths from the full consecutive-row size downward. For each
 * length, arrangeSegment repeatedly calls arrange, which commits at most one free segment per
 * call. A segment is usable only if its day-time-knob keys are unused and its day is not skipped
 * for spacing. The remainder is passed back through every call.
 */
package com.mirotix.timetable.core.arrangcalculate.helper;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.arrangcalculate.vo.SlotsSegment;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.Constant;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 批量排课工具类
 */
public class CalculteCoreHelper {
	/**
	 * 循环方式执行排课，返回剩余未排课时
	 */
	public static int loopByWhile(int week, int remainder, Subsection sub, MiddleTemp cacheObject, Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots, List<Result> results){
		try {
			Boolean isRoundRow = sub.getIsRoundRow();
			
			String oldTeaIds = sub.getOldTeaIds();
			// In round-robin mode the teacher is cleared so that arrange can choose one teacher
			// per segment. Otherwise the original teacher list is restored before the week starts.
			if(isRoundRow){
				//轮排,每次排课前先清空老师ID
				sub.setTeaIds("");
			}else{
				sub.setTeaIds(oldTeaIds);
			}
			//每周开始后，更新排课数据中的禁排
			SubArrangeHelper.updateBanEveWeekVo(week, cacheObject, sub);
			
			// The usable slots are recomputed only after the week's bans are updated, so the new
			// bans shape them.
			canUsedSlots = SubArrangeHelper.getCanUsedSlots(week, sub, cacheObject, canUsedSlots);
			// One banDays set is shared by every attempt in this week and starts out empty for
			// each call.
			Set<Integer> banDays = Sets.newHashSet();
			remainder = calculateStrategy(week, remainder, sub, cacheObject, canUsedSlots, results, banDays);
		} catch (Exception e) {
			// If an exception happens before calculateStrategy returns, the remainder that was
			// passed in is returned unchanged.
			LogHelper.error(e);
			e.printStackTrace();
		}
		return remainder;
	}
	
	/**
	 * 计算安排策略，返回剩余未排课时
	 */
	private static int calculateStrategy(int week, int remainder, Subsection sub, MiddleTemp cacheObject, Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots, List<Result> results, Set<Integer> banDays) {
		String subId = sub.getSubId();
		int row = sub.getRow();
		// The first attempt uses the block length from getCurRow. Any later attempts shrink the
		// length.
		int curRow = SubArrangeHelper.getCurRow(week, sub, remainder);
		remainder = beforeArrage(week, remainder, sub, cacheObject, canUsedSlots, results, banDays, subId, curRow);
		// There are at most row - 1 retries, so a triple-row subsection gets up to two more
		// attempts.
		int theLoopNum = row - 1;
		while (remainder > 0 && theLoopNum > 0) {
			// The subsection is read again from the cache because the arranging above may have
			// updated its row counts.
			Subsection nowSub = cacheObject.getSubBySubId().get(subId);
			int leaveRowNum = nowSub.getRowNums();
			int canRowNum = nowSub.getWeekHour() / row;
			// The row blocks still allowed are capped by weekHour / row. For example, rowNums 4
			// with weekHour 6 and row 3 gives 2, minus this week's rows already placed.
			leaveRowNum = leaveRowNum > canRowNum ? canRowNum : leaveRowNum;
			if (UtilsHelper.isNotNull((nowSub.getEvWeekRowNum().get(week)))) {
				leaveRowNum -= nowSub.getEvWeekRowNum().get(week);
			}
			// While full-length blocks are still owed, shorter blocks are not tried.
			if (leaveRowNum > 0) {
				break;
			}
			// With remainder 1 and row 3, curRow is 1. With remainder 5 and row 3, curRow is 3 and
			// row drops to 2 for the next pass.
			curRow = remainder < row ? remainder : row--;
			remainder = beforeArrage(week, remainder, sub, cacheObject, canUsedSlots, results, banDays, subId, curRow);
			--theLoopNum;
		}
		return remainder;
	}
	
	
	private static int beforeArrage(int week, int remainder, Subsection sub, MiddleTemp cacheObject, Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots, List<Result> results, Set<Integer> banDays, String subId, int curRow){
		List<SlotsSegment> segments = SubArrangeHelper.getBestSlotsSegments(week, sub, cacheObject, canUsedSlots, banDays, curRow);
		// If no segment fits this length, nothing is placed and the remainder is returned as it
		// was.
		if(segments.size() == 0){
			return remainder;
		}
		
		remainder = arrangeSegment(week, remainder, sub, cacheObject, canUsedSlots, results, banDays, curRow, segments);
		return remainder;
	}
	
	private static int arrangeSegment(int week, int remainder, Subsection sub, MiddleTemp cacheObject, Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots, List<Result> results, Set<Integer> banDays, int curRow, List<SlotsSegment> segments){
		InitialData initData = InitialData.getInstance();
		int row = sub.getRow();
		//均匀度
		int evenSlotsNumOfTea = 2;
		//敲度
		//值设置为:max(3, 连排节数)
		int maxKnobs = row;
		// This gives max(row, 3), so row 2 yields 3 and row 4 yields 4.
		maxKnobs = row > 3 ? maxKnobs : 3;
		//跳度
		//值设置为:3
		int maxJumpNum = 3;

		//已安排过的段会把状态置为0，循环segments时跳过
		Map<Integer, Integer> jumpNumMap = Maps.newHashMap();
		List<Integer> usedDays = Lists.newArrayList();		//存放已用过的天
		
		int loopDays = initData.getWeekCalendar().getLoopDays();
		// When fewer days than the calendar cycle are usable, loopDays becomes the last key in the
		// key set's iteration order.
		if(canUsedSlots.keySet().size() < loopDays){
			loopDays = Lists.newArrayList(canUsedSlots.keySet()).get(canUsedSlots.keySet().size() - 1);
		}
		
		// Each call places at most one segment. For example, 5 days times 3 jumps allows up to 15
		// calls.
		int loopNum = loopDays * maxJumpNum;
		Set<String> usedDTKs = Sets.newHashSet();
		while (remainder > 0 && loopNum > 0) {
			remainder = arrange(week, remainder, sub, cacheObject, results, banDays, curRow, segments, evenSlotsNumOfTea, maxKnobs, maxJumpNum, jumpNumMap, usedDays, usedDTKs);
			--loopNum;
		}
		
		return remainder;
	}

	private static int arrange(int week, int remainder, Subsection sub, MiddleTemp middleTemp, List<Result> results, Set<Integer> banDays, int curRow, List<SlotsSegment> segments, int evenSlotsNumOfTea, int maxKnobs, int maxJumpNum, Map<Integer, Integer> jumpNumMap, List<Integer> usedDays, Set<String> usedDTKs) {
		for (SlotsSegment segment : segments) {
			int day = segment.getDay();
			// Segments already committed have state 0 and are skipped.
			if (banDays.contains(day) || (null != segment.getState() && segment.getState() == 0)) {
				continue;
			}
			
			int timeType = segment.getTimeType();
			List<Integer> slots = segment.getSlots();
			Set<String> tempDTKs = Sets.newHashSet();
			// Keys are built in slot order, stopping at the first key already used. A segment
			// qualifies only if all of its keys are new.
			for (Integer knob : slots) {
				String dtk = day+"-"+timeType+"-"+knob;
				if (usedDTKs.contains(dtk)) {
					break;
				}
				tempDTKs.add(dtk);
			}
			if (tempDTKs.size() == slots.size()) {
				
				//跳度
				Integer jumpNum = jumpNumMap.get(day) == null ? 0 : jumpNumMap.get(day); 
				// A day that already holds a block is passed over up to maxJumpNum times, which
				// spreads lessons across days. After that it can be used again.
				if (usedDays.contains(day)) {
					if (jumpNum < maxJumpNum) {
						jumpNumMap.put(day, (jumpNum + 1));
						continue;
					}
				} 
				
				// For room match type 3, the room is taken from the chosen segment.
				if (sub.getMatchRoomType() == 3) {
					sub.setRoomIds(segment.getRoomIdStr());
				}
				
				Boolean isRoundRow = sub.getIsRoundRow();
				if(isRoundRow){
					//按照已安排的课程的周课时,从小到大每次获取一个老师
					//当老师没有课时,则按照原老师ID顺序进行排课
					final Map<String, Integer> usedHourByTeaId = sub.getUsedHourByTeaId();//key:老师ID,value:排课课时
					//将使用过的老师ID按课时由小到大排序
					TreeMap<String, Integer> sortMap = Maps.newTreeMap(new Comparator<String>() {
						public int compare(String teaIdA, String teaIdB) {
							if (usedHourByTeaId.get(teaIdA) < usedHourByTeaId.get(teaIdB)) {
								return -1;
							} else {
								return 1;
							}
						}
					});
					String nowTeaId;
					if(!usedHourByTeaId.isEmpty()){
						sortMap.putAll(usedHourByTeaId);
						nowTeaId = sortMap.firstKey();
					}else{
						//按照原老师ID排课
						nowTeaId = Splitter.on(",").omitEmptyStrings().splitToList(sub.getOldTeaIds()).get(0);
					}
					
					//检测当前选择的老师禁排
					Map<String, Set<String>> banTea = middleTemp.getBanEveWeekByWeek().get(week).getBanTea();
					// Any overlap between the teacher's banned keys for this week and the
					// segment's keys rejects the segment.
					if (null != banTea.get(nowTeaId)) {
						Collection<Integer> inter = CollectionUtils.intersection(banTea.get(nowTeaId), tempDTKs);
						if(inter.size() > 0){
						   continue;
						}
					}
					//检测特殊安排的老师禁排
					Map<String, Map<String, Set<String>>> reserveSlotsByWeekAndDimType = InitialData.getInstance().getLimitCondition().getReserveSlotsByWeekAndDimType();
					if(UtilsHelper.isNotNull(reserveSlotsByWeekAndDimType)){
						// The chosen teacher is checked, since sub.getTeaIds() is still empty before the
						// week's first segment. Reserved slots are looked up by week and dimension
						// type, e.g. week 5 gives "5@2".
						String key = week + "@" + Constant.DIMENSION_TEACHER;
						if(StringUtils.isNotBlank(nowTeaId) && UtilsHelper.isNotNull(reserveSlotsByWeekAndDimType.get(key))){
							Map<String, Set<String>> reserveSlotsByTeaId = reserveSlotsByWeekAndDimType.get(key);
							Set<String> banTeaSlots = reserveSlotsByTeaId.get(nowTeaId);
							if(UtilsHelper.isNotNull(banTeaSlots)){
								Collection<Integer> inter = CollectionUtils.intersection(banTeaSlots, tempDTKs);
								if(inter.size() > 0){
									continue;
								}
							}
						}
					}
					
					// The teacher is set only after both ban checks pass.
					sub.setTeaIds(nowTeaId);
				}
				List<Result> tempResults = Lists.newArrayList();
				usedDays.add(day);
				// Results go into a temporary list first, then are appended, and the segment is
				// marked used. Returning here ends this call after a single placement.
				remainder = SubArrangeHelper.timetableFinal(week, remainder, day, timeType, sub, middleTemp, tempResults, slots);
				results.addAll(tempResults);
				usedDTKs.addAll(tempDTKs);
				segment.setState(0);
				return remainder;
			} 
		}
		
		return remainder;
	}
	
	
}
