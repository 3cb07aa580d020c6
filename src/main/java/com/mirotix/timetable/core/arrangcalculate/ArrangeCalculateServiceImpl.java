/*
 * Produces every Result for the term. A helper groups subsections by week and then by an inner
 * integer key, and fills middleTempMap with working state for each key. For every week and every
 * group, a new ArgorithmHandler computes results with that key's MiddleTemp. All results go into
 * one list in iteration order, and each week's elapsed time is logged.
 */
package com.mirotix.timetable.core.arrangcalculate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mirotix.timetable.core.arrangcalculate.argorithm.Argorithm;
import com.mirotix.timetable.core.arrangcalculate.argorithm.ArgorithmHandler;
import com.mirotix.timetable.core.arrangcalculate.helper.ArrangeCalculateHelper;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.LogHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Title: 计算分配服务.
 */
@Service
public class ArrangeCalculateServiceImpl implements ArrangeCalculateService
{

	/**
	 * 计算所有结果
	 * 
	 * @return
	 */
	@Override
	public List<Result> arrangeCalculate()
	{
		Map<Integer, MiddleTemp> middleTempMap = Maps.newHashMap();
		
		// The map starts empty and is later read by the inner key, so this helper call must be the
		// one that fills it.
		Map<Integer, Map<Integer, List<Subsection>>> subsByWeek = ArrangeCalculateHelper.filterBuildSettingSubsByWeek(middleTempMap);
		
		List<Result> results = Lists.newArrayList();
		for (Map.Entry<Integer, Map<Integer, List<Subsection>>> entry : subsByWeek.entrySet()) {
			long b = System.currentTimeMillis();
			int week = entry.getKey();
			for (Map.Entry<Integer, List<Subsection>> selfStudyEntry : entry.getValue().entrySet()) {
				// Each group gets a new handler.
				Argorithm argorithm = new ArgorithmHandler();
				LogHelper.info(">> week:%d,selfStudy:%d,subs:%d start...",
						week,selfStudyEntry.getKey(),selfStudyEntry.getValue().size());
				
				// If the helper stored no MiddleTemp for a key, get returns null and the handler
				// receives null.
				results.addAll(argorithm.calculate(
						week, 
						middleTempMap.get(selfStudyEntry.getKey()), 
						selfStudyEntry.getValue()));
			}
			
			// The timing covers every group of this week, and the logged size is the running total
			// across weeks.
			long e = System.currentTimeMillis();
			LogHelper.info("<><><>week:"+week+" over. results.size:"+results.size()+", time:"+((e-b)/1000.00)+"s");
		}
		
		
		return results;
	}
}
