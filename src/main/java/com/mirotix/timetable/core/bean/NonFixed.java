/*
 * Serializable holder for three int settings and a set of string slot keys; it only stores values
 * and checks nothing, so callers decide what each int means.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;
import java.util.Set;

public class NonFixed implements Serializable {
	private int setType;
	private int nonFixedType;
	private int chooseNum;
	/**
	 * Kept by reference and null until setBanSlots is called.
	 */
	private Set<String> banSlots;

	public int getSetType() {
		return setType;
	}

	public void setSetType(int setType) {
		this.setType = setType;
	}

	public int getNonFixedType() {
		return nonFixedType;
	}

	public void setNonFixedType(int nonFixedType) {
		this.nonFixedType = nonFixedType;
	}

	public int getChooseNum() {
		return chooseNum;
	}

	public void setChooseNum(int chooseNum) {
		this.chooseNum = chooseNum;
	}

	public Set<String> getBanSlots() {
		return banSlots;
	}

	public void setBanSlots(Set<String> banSlots) {
		this.banSlots = banSlots;
	}
	
}
