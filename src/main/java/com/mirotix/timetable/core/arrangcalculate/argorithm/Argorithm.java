/*
 * Contract for computing the results of one week for one group of subsections, using a shared
 * MiddleTemp as working state.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;

import java.util.List;

public interface Argorithm {
	
	
	public List<Result> calculate(int week, MiddleTemp cacheObject,
			List<Subsection> subs);
}
