package com.mirotix.timetable.service;

import com.mirotix.timetable.core.bean.Msg;

/**
 * 排课接口
 *
 */
public interface AllocateCourseService {

    /**
     * 开始排课
     */
   void startAllocateCourse( String termId, String weeks, String userId, String dataStr, String sessionId) throws Exception;

    /**
     * 获取一键排课运行过程
     */
    Msg outPutMessage(String sessionId) throws Exception;
}
