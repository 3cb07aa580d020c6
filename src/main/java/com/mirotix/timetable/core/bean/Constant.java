/*
 * Byte codes for four scheduling dimensions (1 to 4) and one ban type (2), plus a fixed cache key
 * string; the ban type shares the value 2 with DIMENSION_TEACHER, so the two kinds of code cannot
 * be told apart by value.
 */
package com.mirotix.timetable.core.bean;

public class Constant {
	/** 排课行政班*/
	public final static byte DIMENSION_TEACH_ADMIN_CLASS = 1;
	/** 排课老师*/
	public final static byte DIMENSION_TEACHER = 2;
	/** 排课课程*/
	public final static byte DIMENSION_COURSE = 3;
	/** 排课教室 */
	public final static byte DIMENSION_ClASS_ROOM = 4;
	/** 排课单排*/
	public final static byte BAN_TYPE_ELECTIVE_COURSE = 2;

	public final static String CACHE_KEY_CACHEOBJECT = "cache.key.cacheobject";
}
