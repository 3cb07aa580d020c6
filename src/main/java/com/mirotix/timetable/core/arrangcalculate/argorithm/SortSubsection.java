/*
 * Contract for ordering subsections in place for a given week using the shared MiddleTemp.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Subsection;

import java.util.List;

public interface SortSubsection {
	
	
	public void sort(List<Subsection> subs, MiddleTemp cacheObject,int week);
	
}
