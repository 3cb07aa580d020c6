/*
 * Declares one call that turns term, weeks, user, data string and session ids into InitialData.
 */
package com.mirotix.timetable.core.initialdata;

import com.mirotix.timetable.core.bean.InitialData;

/**
 * 初始化数据接口
 * 
 */
public interface InitialDataService {
	
	InitialData initData(String termId, String weeks, String userId, String dataStr, String sessionId);

}
