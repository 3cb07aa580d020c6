/*
 * Serializable message holding a process state code, a text and an optional Progress.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;

public class Msg implements Serializable{

	private int processState;

	private String msg;

	private Progress progress;

	/**
	 * Leaves processState at 0 and both msg and progress null.
	 */
	public Msg(){
	}

	/**
	 * progress stays null here, so readers of getProgress must handle null.
	 */
	public Msg(int processState, String msg){
		this.processState = processState;
		this.msg = msg;
	}

	public Msg(int processState, String msg, Progress progress){
		this.processState = processState;
		this.msg = msg;
		this.progress = progress;
	}

	public int getProcessState() {
		return processState;
	}

	public void setProcessState(int processState) {
		this.processState = processState;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}
}
