/*
 * Serializable per-week record of a daily limit array and a nested map of usable slots by day. The
 * constructor sets only the limits and the day count, so usableSlotsByDay is null until
 * setUsableSlotsByDay is called.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * @Description:存放每一周中每一天的可用课时
 */
public class WeekCalendar implements Serializable{
    /**
     * @Fields apn : 每一天限制可以排课的节数
     */
    private int[]apn;
    /**
     * @Fields loopDays :创建的记录的天数
     */
    private int loopDays;

    /**
     * @Fields usableSlotsByDay :每天的可用课时
     */
    private Map<Integer,Map<Integer,Set<Integer>>> usableSlotsByDay;

    public WeekCalendar(int[] apn, int loopDays) {
        // The array is kept by reference, so later writes to the caller's array show up here and
        // in getApn.
        this.apn = apn;
        this.loopDays = loopDays;
    }

    public int[] getApn() {
        return apn;
    }

    public void setApn(int[] apn) {
        this.apn = apn;
    }

    public int getLoopDays() {
        return loopDays;
    }

    public void setLoopDays(int loopDays) {
        this.loopDays = loopDays;
    }

    public Map<Integer, Map<Integer, Set<Integer>>> getUsableSlotsByDay() {
        return usableSlotsByDay;
    }

    public void setUsableSlotsByDay(Map<Integer, Map<Integer, Set<Integer>>> usableSlotsByDay) {
        this.usableSlotsByDay = usableSlotsByDay;
    }
}
