/*
 * Tallies a scheduling run in static public sets and counters that every caller shares, then turns
 * them into a Progress. initResutStatistic must run first: it empties every set, zeroes the hour
 * counters and records the start time that getStatisticResult measures from. Ids are added to the
 * Total and NotExhausted sets directly. Because they are sets, an id added twice counts once.
 */
package com.mirotix.timetable.core.bean;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Set;

public class ResultStatistic implements Serializable{
	/**
	 * Zero until initResutStatistic runs, so before that the elapsed time is measured from the
	 * epoch.
	 */
	private static long beginTime;
	public static void initResutStatistic(){
		orgClassTotal.clear();
		orgClassNotExhausted.clear();
		teaClassTotal.clear();
		teaClassNotExhausted.clear();
		teaTotal.clear();
		teaNotExhausted.clear();
		roomTotal.clear();
		roomNotExhausted.clear();

		subTotal.clear();
		subNotExhausted.clear();
		weekHourTotal = 0;
		weekHourNotExhausted = 0;
		beginTime = System.currentTimeMillis();
	}
	
	/**
	* 班级数量
	*/
	public static Set<String> orgClassTotal = Sets.newHashSet();
	public static Set<String> orgClassNotExhausted = Sets.newHashSet();
	
	/**
	* 教学班数量
	*/
	public static Set<String> teaClassTotal = Sets.newHashSet();
	public static Set<String> teaClassNotExhausted = Sets.newHashSet();
	
	/**
	* 教师数量
	*/
	public static Set<String> teaTotal = Sets.newHashSet();
	public static Set<String> teaNotExhausted = Sets.newHashSet();
	
	/**
	* 教室数量
	*/
	public static Set<String> roomTotal = Sets.newHashSet();
	public static Set<String> roomNotExhausted = Sets.newHashSet();


	/**
	 * 课程数量
	 */
	public static Set<String> subTotal = Sets.newHashSet();
	public static Set<String> subNotExhausted = Sets.newHashSet();

	/**
	* 总课时数量
	*/
	public static int weekHourTotal = 0;
	public static int weekHourNotExhausted = 0;
	
	/**
	* 汇总排课统计结果
	*/
	public static 	Progress getStatisticResult(){
		Progress progress = new Progress();
		int orgClassTotal = ResultStatistic.orgClassTotal.size();
		// Holds the NotExhausted size, despite its name; the exhausted counts below are the total
		// minus this.
		int orgClassAlready = ResultStatistic.orgClassNotExhausted.size();

		int teaTotal = ResultStatistic.teaTotal.size();
		int teaAlready = ResultStatistic.teaNotExhausted.size();

		int roomTotal = ResultStatistic.roomTotal.size();
		int roomAlready = ResultStatistic.roomNotExhausted.size();
		
		int teaClassTotal = ResultStatistic.teaClassTotal.size();
		int teaClassAlready = ResultStatistic.teaClassNotExhausted.size();


		DecimalFormat df = new DecimalFormat(".#");
		// Share of teaching classes exhausted. For example, a total of 8 with 3 not exhausted
		// gives 5/8*100 = 62.5, formatted as "62.5". With a total of 0 this is 0/0, which is NaN,
		// and the next check replaces it.
		double d = Double.parseDouble(teaClassTotal - teaClassAlready + "")/teaClassTotal * 100.0;
		
		String st =  df.format(d);
		// Equal counts, including both zero, report "0".
		if(teaClassTotal == teaClassAlready){
			st = "0";
		}
		// When every teaching class is exhausted, the rate is reported as a flat "100".
		if(teaClassTotal >0 && teaClassAlready == 0){
			st = "100";
		}
		progress.setProcessState(5);
		progress.setSuccessRate(st);
		long end = System.currentTimeMillis();
		// Dividing by 1000.0 keeps the fractional seconds before the string concatenation.
		progress.setTime((end - beginTime)/1000.0 + "");
		progress.setClassCount(orgClassTotal);
		progress.setExhaustedClass(orgClassTotal - orgClassAlready);
		progress.setNotExhaustedClass(orgClassAlready);
		
		progress.setTeaClassCount(teaClassTotal);
		progress.setExhaustedteaClass(teaClassTotal - teaClassAlready);
		progress.setNotExhaustedteaClass(teaClassAlready);
		
		progress.setTeacherCount(teaTotal);
		progress.setExhaustedTeacher(teaTotal - teaAlready);
		progress.setNotExhaustedTeacher(teaAlready);
		
		progress.setClassRoomCount(roomTotal);
		progress.setExhaustedClassRoom(roomTotal - roomAlready);
		progress.setNotExhaustedClassRoom(roomAlready);
		return progress;
	}
	
}
