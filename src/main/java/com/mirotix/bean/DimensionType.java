package com.mirotix.bean;

/**
 * 按照一个维度拟年求解还是按照多个维度拟年求解
 */
public enum DimensionType {
	/**
	 * Each constant names one dimension the solve can run along.
	 */
	org, //按行政班维度排课
	tea, //按教师维度
	course, //按科目维度
	room;//按空间维度
}
