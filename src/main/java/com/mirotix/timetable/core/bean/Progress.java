/*
 * Serializable snapshot of a scheduling run's outcome: a state code, a success-rate string, an
 * elapsed-time string, and, for each of four groups, a total plus exhausted and not-exhausted
 * counts. ResultStatistic.getStatisticResult builds a new one on each call and fills every field.
 * It derives each exhausted count as total minus not-exhausted, so there the two always add up to
 * the total.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;

public class Progress implements Serializable{
	/**
	 * getStatisticResult always sets this to 5.
	 */
	private int processState;
	/**
	 * Percentage text such as "62.5", or exactly "0" or "100" in the boundary cases that
	 * getStatisticResult handles.
	 */
	private String successRate;
	/**
	 * Elapsed seconds as text; for example, 2500 ms becomes "2.5".
	 */
	private String time;
	
	/**
	 * Counts taken from the orgClass sets in ResultStatistic; exhausted plus notExhausted equals
	 * classCount when getStatisticResult fills them.
	 */
	private int classCount;
	private int exhaustedClass;
	private int notExhaustedClass;
	
	/**
	 * Teaching-class counts; this is the only group that also drives successRate.
	 */
	private int teaClassCount;
	private int exhaustedteaClass;
	private int notExhaustedteaClass;
	
	/**
	 * Teacher counts, from the teaTotal and teaNotExhausted sets.
	 */
	private int teacherCount;
	private int exhaustedTeacher;
	private int notExhaustedTeacher;
	
	/**
	 * Classroom counts, from the roomTotal and roomNotExhausted sets.
	 */
	private int classRoomCount;
	private int exhaustedClassRoom;
	private int notExhaustedClassRoom;

	public int getProcessState() {
		return processState;
	}
	public void setProcessState(int processState) {
		this.processState = processState;
	}
	public String getSuccessRate() {
		return successRate;
	}
	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getClassCount() {
		return classCount;
	}
	public void setClassCount(int classCount) {
		this.classCount = classCount;
	}
	public int getExhaustedClass() {
		return exhaustedClass;
	}
	public void setExhaustedClass(int exhaustedClass) {
		this.exhaustedClass = exhaustedClass;
	}
	public int getNotExhaustedClass() {
		return notExhaustedClass;
	}
	public void setNotExhaustedClass(int notExhaustedClass) {
		this.notExhaustedClass = notExhaustedClass;
	}
	public int getTeaClassCount() {
		return teaClassCount;
	}
	public void setTeaClassCount(int teaClassCount) {
		this.teaClassCount = teaClassCount;
	}
	public int getExhaustedteaClass() {
		return exhaustedteaClass;
	}
	public void setExhaustedteaClass(int exhaustedteaClass) {
		this.exhaustedteaClass = exhaustedteaClass;
	}
	public int getNotExhaustedteaClass() {
		return notExhaustedteaClass;
	}
	public void setNotExhaustedteaClass(int notExhaustedteaClass) {
		this.notExhaustedteaClass = notExhaustedteaClass;
	}
	public int getTeacherCount() {
		return teacherCount;
	}
	public void setTeacherCount(int teacherCount) {
		this.teacherCount = teacherCount;
	}
	public int getExhaustedTeacher() {
		return exhaustedTeacher;
	}
	public void setExhaustedTeacher(int exhaustedTeacher) {
		this.exhaustedTeacher = exhaustedTeacher;
	}
	public int getNotExhaustedTeacher() {
		return notExhaustedTeacher;
	}
	public void setNotExhaustedTeacher(int notExhaustedTeacher) {
		this.notExhaustedTeacher = notExhaustedTeacher;
	}
	public int getClassRoomCount() {
		return classRoomCount;
	}
	public void setClassRoomCount(int classRoomCount) {
		this.classRoomCount = classRoomCount;
	}
	public int getExhaustedClassRoom() {
		return exhaustedClassRoom;
	}
	public void setExhaustedClassRoom(int exhaustedClassRoom) {
		this.exhaustedClassRoom = exhaustedClassRoom;
	}
	public int getNotExhaustedClassRoom() {
		return notExhaustedClassRoom;
	}
	public void setNotExhaustedClassRoom(int notExhaustedClassRoom) {
		this.notExhaustedClassRoom = notExhaustedClassRoom;
	}
}
