/*
 * Holds one non-fixed slot setting: an int set type, the non-fixed kind (1 to 3, as its field
 * comment lists), a chosen count and a set of banned slot strings, all with plain accessors.
 */
package com.mirotix.bean;

import java.util.Set;

/**
 * 时段设置类型为：非固定时段
 * 非固定时段有：任意节 同半天 同上下午
 * 非固定时段禁排：全禁排 根据时段禁排。如果是根据时段禁排 已选时段为多少班级的禁排时段叠加并且去重所得
 */

public class NonFixed {
	private int setType;
	private int nonFixedType;//1:任意节,2:同半天,3同上下午
	private int chooseNum;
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
	/**
	 * Returns the stored set itself, so edits made through it change this setting.
	 */
	public Set<String> getBanSlots() {
		return banSlots;
	}
	public void setBanSlots(Set<String> banSlots) {
		this.banSlots = banSlots;
	}
		
}
