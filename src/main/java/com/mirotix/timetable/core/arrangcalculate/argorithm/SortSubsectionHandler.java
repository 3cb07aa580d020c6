/*
 * Orders subsections so the hardest to place come first. Each subsection gets a priority factor
 * computed from its remaining hours this week, its number of best slot segments, its room-type
 * rules and its row. The list is then sorted by that factor in descending order. Subsections with
 * no hours left or no segments get a fixed 500.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.helper.SubArrangeHelper;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.arrangcalculate.vo.SlotsSegment;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SortSubsectionHandler implements SortSubsection {

	@Override
	public void sort(List<Subsection> subs, MiddleTemp cacheObject,int week) {
		Map<String, String> subStrMap = Maps.newHashMap();
		for (Subsection sub : subs) {
			settingPriorityFactor(cacheObject, subStrMap, sub,week);
		}
		// The operands are swapped (o2 before o1), so the sort is descending.
		Collections.sort(subs, new Comparator<Subsection>() {
			@Override
			public int compare(Subsection o1, Subsection o2) {
				return Double.compare(o2.getPriorityFactor(),
						o1.priorityFactor());
			}
		});
		
	}
	
	private void settingPriorityFactor(MiddleTemp cacheObject,
			Map<String, String> subStrMap, Subsection sub,int week) {
		
		Double priorityFactor = 0.0;
		int row = sub.getRow();
		Map<Integer, Map<Integer, Set<Integer>>> theCanUsedSlots = sub
				.getCanUsedSlots().get(week);
		// The remainder is this week's hours minus those already used; for example, 4 - 3 = 1.
		int theRemainder = sub.getWeekHour();
		Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
		
		if(evWeekUsedHour.get(week)!=null){
			theRemainder = theRemainder - evWeekUsedHour.get(week);
		}

		if(theRemainder <= 0 ){
			sub.setPriorityFactor(500.0);
			return ;
		}
		
		int theRow = SubArrangeHelper.getCurRow(week,sub, theRemainder);
		List<SlotsSegment> theSegments = SubArrangeHelper.getBestSlotsSegments(week,
				sub, cacheObject, theCanUsedSlots, Sets.newHashSet(), theRow);

		int size = theSegments.size();
		// Fewer segments raise the factor: 100 divided by the segment count. Type 4 loses 50 when
		// it has more than 4 segments and 5 otherwise.
		if (size > 0) {
			/** 计算本教学班次的优先安排指数 */
			priorityFactor += 100 * (1 / (size * 1.0));

			/** 判断处理特殊班次类型 */
			int matchRoomType = sub.getMatchRoomType();

			String roomIds = sub.getRoomIds();
			if (matchRoomType == 4) {
				if (size > 4) {
					priorityFactor -= 50;
				} else {
					priorityFactor -= 5;
				}
			} else if (matchRoomType != 3 && UtilsHelper.isNotNull(roomIds)) {
				/** 按指定教室数量加分 */
				priorityFactor = priorityFactor
						+ Splitter.on(",").omitEmptyStrings()
								.splitToList(roomIds).size() * 0.1;
			}
			
			// Row times 100 outweighs the other terms. For example, 3 segments and row 1 give
			// 33.333 + 100, which rounds to 133.33.
			priorityFactor = priorityFactor + (row)*100;
			
			// The conflict index is the segment count.
			sub.setConfictIndex(theSegments.size());

			//保留两位小数
	        BigDecimal b   =   new   BigDecimal(priorityFactor);  
	        // HALF_UP keeps two decimals, so 33.335 becomes 33.34.
	        priorityFactor   =   b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();  
	        
			sub.setPriorityFactor(priorityFactor);
		} else {
			sub.setPriorityFactor(500.0);
		}
		
	}

}
