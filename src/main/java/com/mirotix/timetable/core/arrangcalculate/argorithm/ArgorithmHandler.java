/*
 * Schedules one group of subsections for one week. calculate runs only the normal pass with
 * SubArrangeNormalHandler. That pass repeatedly re-sorts the remaining subsections by priority,
 * takes the first one and arranges it. copyArrange instead tries each subsection once and drops
 * the ones whose hours for the week are used up. validateWeek decides which subsections meet in
 * odd or even weeks.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.google.common.collect.Lists;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.List;
import java.util.Map;

public class ArgorithmHandler implements Argorithm {
	
	@Override
	public List<Result> calculate(int week, MiddleTemp cacheObject,
			List<Subsection> subs) {
		
		List<Result> results = Lists.newArrayList();
		
		//常规安排
		normalArrange(week, cacheObject, subs, results, new SubArrangeNormalHandler());
		
		return results;
	}

	/**
	 * 复制|再次循环尝试 安排
	 * 
	 * @param week
	 * @param cacheObject
	 * @param subs
	 * @param results 
	 * @param copyHandler
	 */
	protected void copyArrange(int week, MiddleTemp cacheObject,
			List<Subsection> subs, List<Result> results, SubArrange copyHandler) {
		List<Subsection> copySubs = Lists.newArrayList();
		for ( Subsection sub : subs )
		{
			//检验是否是这周上课的
			if (!validateWeek(week, sub)) {
				continue;
			}
			List<Result> tempResults = copyHandler.arrange(week,cacheObject,sub);
			// Only subsections that produced at least one result are recorded for the used-hours
			// check.
			if(tempResults.size()>0){
				results.addAll(tempResults);
				copySubs.add(sub);
			}
		}
		
		// Removal waits until the first loop has ended, so subs is not changed while it is being
		// iterated. For example, a weekHour of 4 with 4 used this week removes the subsection.
		if(copySubs.size()>0){
			for (Subsection sub : copySubs) {
				int weekHour = sub.getWeekHour();
				Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
				
				if(UtilsHelper.isNotNull(evWeekUsedHour)){
					if(UtilsHelper.isNotNull(evWeekUsedHour.get(week))){
						Integer used = evWeekUsedHour.get(week);
						if((weekHour-used)<=0){
							subs.remove(sub);
						}
					}
				}
			}
		}
	}

	/**
	 * 常规安排
	 * 
	 * @param week
	 * @param cacheObject
	 * @param subs
	 * @param results 
	 * @param subArrange
	 */
	protected void normalArrange(int week, MiddleTemp cacheObject,
			List<Subsection> subs, List<Result> results, SubArrange subArrange) {
		SortSubsection sort = new SortSubsectionHandler();
		
		/** 排序冲突程度高的在前 */
		
		List<Subsection> newSubs = Lists.newArrayList();
		// Working on a copy keeps the caller's list from being reordered by the sort.
		newSubs.addAll(subs.subList(0, subs.size()));
		
		// Each pass drops exactly one element, so the loop ends after one pass per subsection.
		while (newSubs.size()>0) {
			int newSize = newSubs.size();
			if(newSize>1){
				// The list is re-sorted on every pass because priorities depend on what has
				// already been placed.
				sort.sort(newSubs,cacheObject,week);
			}
			
			Subsection sub = newSubs.get(0);
			
			if (!validateWeek(week, sub)) {
				// 本周不上课的班次直接跳过
				newSubs = newSubs.subList(1, newSize);
				continue;
			}
			
			newSubs = newSubs.subList(1, newSize);
			// The still-pending subsections are stored before arranging, so the arrange step can
			// see them.
			cacheObject.setNotArrangeSubs(newSubs);
			
			results.addAll(subArrange.arrange(week,cacheObject,sub));
		}
	}
	

	/**
	 * 检验周
	 * @param week
	 * @param sub
	 * @return
	 */
	protected boolean validateWeek(int week, Subsection sub){
		// 验证这个周上这个教学班上不上课
		int weekType = sub.getWeekType();
		sub.setWeekType(weekType);
		// Type 2 meets only in odd weeks and type 3 only in even weeks; every other type meets
		// each week. For example, week 5 with type 2 returns true, and with type 3 returns false.
		switch (weekType) {
		case 2:
			if (week % 2 != 0) {
				return true;
			}
			break;
		case 3:
			if (week % 2 == 0) {
				return true;
			}
			break;
		default:
			return true;
		}
		return false;
	}
	
}
