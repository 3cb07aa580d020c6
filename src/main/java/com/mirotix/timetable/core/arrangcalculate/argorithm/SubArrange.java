package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;

import java.util.List;

public interface  SubArrange {
	
	/**
	 * 
	 * @param week 当前周
	 * @param cacheObject 中间类
	 * @param sub 准备安排的班次
	 * @return 安排结果
	 */
	public List<Result> arrange(int week, MiddleTemp cacheObject,Subsection sub);

}
