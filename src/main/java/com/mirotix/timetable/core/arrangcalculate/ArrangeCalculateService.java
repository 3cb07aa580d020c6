package com.mirotix.timetable.core.arrangcalculate;

import com.mirotix.timetable.core.bean.Result;

import java.util.List;

/**
 * Title: 计算分配服务.
 */
public interface ArrangeCalculateService
{
	
	/**
	 * 计算所有结果
	 * @return
	 */
	public List<Result> arrangeCalculate();
	
}
