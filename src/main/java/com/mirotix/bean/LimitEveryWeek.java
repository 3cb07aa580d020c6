/*
 * Holds a week number and three maps from room, teacher and class ids to string lists, each
 * starting empty. There are no accessors, so the maps are reachable only from the same package.
 */
package com.mirotix.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitEveryWeek {
	// 周次
	private int week;
	// 已使用教室 map key为教室id
	Map<String, List<String>> used_room_map_new = new HashMap<String, List<String>>();
	// 已使用教师
	Map<String, List<String>> used_tea_map_new = new HashMap<String, List<String>>();
	// 已使用班级
	Map<String, List<String>> used_org_map_new = new HashMap<String, List<String>>();
	
}
