/*
 * Declares one call that stores a list of Result rows together with their InitialData context.
 */
package com.mirotix.timetable.core.savedata;

import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.Result;

import java.util.List;

/**
 * 保存数据接口
 * 
 */
public interface SaveDataService {
	
	void saveData(InitialData initialData,List<Result> results);
	
}
