/*
 * Byte codes that tag the constraint dimensions used in scheduling, plus the ban-table status code
 * that marks elective courses.
 */
package com.mirotix.timetable.core.helper;

public class Constant {
	/**教学行政班限制*/
	public static final byte DIMENSION_TEACH_ADMIN_CLASS = 1;
	/**任课教师限制*/
	public static final byte DIMENSION_TEACHER = 2;
	/**课程限制*/
	public static final byte DIMENSION_COURSE = 3;
	/**班级教室限制*/
	public static final byte DIMENSION_ClASS_ROOM = 4;
	
	/**禁排表中选修课的状态为2*/
	public static final byte BAN_TYPE_ELECTIVE_COURSE = 2;
}
