/*
 * Runs one timetable computation on its own thread, passing the request values captured at
 * construction to AllocateCourse.timetable.
 */
package com.mirotix.utils;

public class AllocateCourseThread extends Thread {

    private String termId;
    private String weeks;
    private String userId;
    private String sessionId;
    private AllocateCourse allocateCourse;

    public AllocateCourseThread(String termId, String weeks, String userId, String sessionId, AllocateCourse allocateCourse) {
        this.termId = termId;
        this.weeks = weeks;
        this.userId = userId;
        this.sessionId = sessionId;
        this.allocateCourse = allocateCourse;
    }

    @Override
    public void run() {
        // The thread ends when timetable returns.
        allocateCourse.timetable(termId, weeks, userId, sessionId);
    }
}
