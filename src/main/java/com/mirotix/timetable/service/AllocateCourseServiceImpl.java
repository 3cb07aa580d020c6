/*
 * Starts a scheduling run on a new background thread and returns at once, while progress is read
 * separately by session id. startAllocateCourse copies its five arguments and the injected
 * AllocateCourse into an AllocateCourseThread, whose run passes them to allocateCourse.
 * outPutMessage forwards a session id to the same AllocateCourse bean.
 */
package com.mirotix.timetable.service;

import com.mirotix.timetable.core.AllocateCourse;
import com.mirotix.timetable.core.bean.Msg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 上课场次自动分配接口实现
 *
 */
@Service
public class AllocateCourseServiceImpl implements AllocateCourseService {

    @Autowired
    private AllocateCourse allocateCourse;

    @Override
    public void startAllocateCourse(String termId, String weeks, String userId, String dataStr, String sessionId) {
        AllocateCourseThread callThread = new AllocateCourseThread(termId, weeks, userId, dataStr, sessionId, allocateCourse);
        // start, not run, so the caller does not wait for the run. Any exception from
        // allocateCourse stays on the new thread, and each call starts its own thread.
        callThread.start();
    }

    @Override
    public Msg outPutMessage(String sessionId) {
        return allocateCourse.outPutMessage(sessionId);
    }

    class AllocateCourseThread extends Thread {
        private String termId;
        private String weeks;
        private String userId;
        private String dataStr;
        private String sessionId;
        private AllocateCourse allocateCourse;

        public AllocateCourseThread(String termId, String weeks, String userId, String dataStr, String sessionId, AllocateCourse allocateCourse) {
            this.termId = termId;
            this.weeks = weeks;
            this.userId = userId;
            this.sessionId = sessionId;
            this.dataStr = dataStr;
            this.allocateCourse = allocateCourse;
        }

        @Override
        public void run() {
            allocateCourse.allocateCourse(termId, weeks, userId, dataStr, sessionId);
        }
    }
}
