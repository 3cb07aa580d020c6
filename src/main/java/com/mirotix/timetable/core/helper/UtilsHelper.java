/*
 * Static helpers used by the timetable code: null and empty checks, defaults that turn null
 * collections into new empty ones, and deep copying of maps of sets. It also has routines over
 * integer slot sequences: testing whether they are consecutive, counting non-overlapping
 * consecutive runs, and listing consecutive windows with odd-started windows first. Slot strings
 * of the form day-apn-knob are grouped into nested maps. Comma-separated id lists are used to
 * gather or record slot sets in maps keyed by id. Several methods sort the List they are given in
 * place.
 */
package com.mirotix.timetable.core.helper;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UtilsHelper {

    /**
     * 把日期格式化为YYYY-MM-DD HH:mm:ss
     *
     * @return
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(date);
    }

    /**
     * 去除空格
     *
     * @param str
     * @return
     */
    public static String trim(String str) {
        // A null input gives an empty string, never null.
        return ((str != null) ? str.trim() : "");
    }


    /**
     * 判断对象为空
     *
     * @param obj
     * @return
     */
    public static boolean isNotNull(Object obj) {
        // True only for a non-null object whose toString is non-empty and that does not equal the
        // String "-1". An Integer -1 is not equal to that String, so it passes.
        if (null != obj && obj.toString().length() > 0 && !obj.equals("-1")) {
            return true;
        }

        return false;
    }
    
    public static boolean isNotNull(Map obj) {
        if (null != obj && !obj.isEmpty() && obj.size() > 0) {
            return true;
        }
        return false;
    }
    
    public static <T> boolean isNotNull(Collection<T> obj) {
        if (null != obj && !obj.isEmpty() && obj.size() > 0) {
            return true;
        }

        return false;
    }
    
    public static List newList(List list) {
    	// Returns the same list when it is not null, so callers must store a newly made list back
    	// into their map themselves.
    	return null==list?Lists.newArrayList():list;
    }
    public static Map newMap(Map map) {
    	return null==map?Maps.newHashMap():map;
    }
    public static Set newSet(Set set) {
    	return null==set?Sets.newHashSet():set;
    }
    
    /**
     * 复制到newMap，值集合另建副本
     * @param oldMap
     * @param newMap
     */
    public static void cloneMap(Map<String,Set<String>> oldMap,Map<String,Set<String>> newMap) {
    	if(null==oldMap||oldMap.isEmpty()) {
    		return;
    	}
    	// putAll copies every key; keys with null values keep null. The loop then swaps each
    	// non-null value for a new HashSet copy, so edits to newMap's sets do not reach oldMap.
    	// Keys already in newMap that are absent from oldMap are kept.
    	newMap.putAll(oldMap);
    	for(Map.Entry<String, Set<String>> entry:oldMap.entrySet()) {
    		String key = entry.getKey();
    		//Value by Reference
    		if(null==entry.getValue()) {
    			continue;
    		}
    		Set<String> set = Sets.newHashSet();
    		set.addAll(entry.getValue());
    		newMap.put(key, set);
    	}
    }

    /**
     * 创建GUID
     *
     * @return
     */
    public static String createGUID() {
        return UUID.randomUUID().toString();
    }

    public static Map<String,List<String>> createGroupResult(int groupNum) {
        Map<String, List<String>> map = Maps.newHashMap();
        // Only 2 to 26 groups are built, one per letter; any other count gives an empty map.
        if (groupNum <= 1 || groupNum > 26) {
            return map;
        }
        String[] str_attr = new String[]{"A组", "B组", "C组", "D组", "E组", "F组", "G组",
                "H组", "I组", "J组", "K组", "L组", "M组", "N组", "O组", "P组",
                "Q组", "R组", "S组", "T组", "U组", "V组", "W组", "X组", "Y组",
                "Z组"};
        // Each letter maps to the rotation that starts at itself. For groupNum 3: A→[A组,B组,C组],
        // B→[B组,C组,A组], C→[C组,A组,B组].
        for (int i=0;i<groupNum;i++) {
            List<String> n  = new ArrayList<>();
            for(int j=i;j<groupNum;j++){
                n.add(str_attr[j]);
            }
            int s = n.size();
            for(int k=0;k<groupNum - s;k++){
                n.add(str_attr[k]);
            }
            map.put(str_attr[i], n);
        }
        return map;
    }

	public static void putSet(String temIds, Map<String, Set<String>> temBan, Set<String> set) {
		// A null temIds adds nothing. Ids with no entry, or an empty one, are skipped, so set
		// receives the union of the remaining entries.
		if(temIds!=null) {
			String[] temId = temIds.split(",");
			for (String tem : temId) {
				if(temBan.get(tem)==null||temBan.get(tem).size()<=0) {
					continue;
				}
				set.addAll(temBan.get(tem));
			}
		}
	}

	/**
	 * 判断序列是否是连续序列：1,2,3,4,5 true//1，2，4，5 false
	 * @param temList 无序序列
	 * @return
	 */
	public static boolean isJoined(List<Integer> temList) {
		// Sorts the caller's list in place. An empty or one-element list is true, and a duplicate
		// such as 1,1 gives a difference of 0, which is false.
		Collections.sort(temList);
		Integer pre = null;
		for (int cur : temList) {
			if(pre==null) {
				pre = cur;
				continue;
			}
			if(1!=(cur-pre)) {
				return false;
			}
			pre = cur;
		}
		return true;
	}

	/**
	 * 判断序列是否是连续序列：1,2,3,4,5 true//1，2，4，5 false
	 * @param temSet 无序序列
	 * @return
	 */
	public static boolean isJoined(Set<Integer> temSet) {
		// Copies into a new list so the sort does not touch the set.
		List<Integer> temList = Lists.newArrayList(temSet);
		return isJoined(temList);
	}

	/**
	 * 判断序列是否是连续序列：1,2,3,4,5 true//1，2，4，5 false
	 * @param setList 无序序列
	 * @return
	 */
	public static boolean isJoined(Set<Integer> setList,int size) {
		List<Integer> temList = Lists.newArrayList(setList);
		Collections.sort(temList);
		Integer tem = null;
		boolean flag = true;
		int i=0;
		for (int ii : temList) {
			if(tem==null) {
				tem = ii;
			}else {
				//断了
				if(1!=(ii-tem)) {
					flag = false;
					break;
				}
				tem = ii;
			}
			i++;
		}
		// True only when no gap was found and exactly size elements were seen. For example,
		// {3,4,5} with size 3 is true, and with size 2 is false.
		return flag&&i==size;
	}

	/**
	 * 序列的连续数量：1,2,4 row=2 是1；1,2,4,5 row=2 是2；1,2,4,5 row=3 是0；1,2,3,4,5 row=3是1
	 * @param setList 无序序列
	 * @param row 映射序列
	 * @return
	 */
	public static int getJoinedSize(Set<Integer> setList,int row) {
		int size = setList.size();
		if(size<row) {
			return 0;
		}
		int rowNum = 0;
		List<Integer> temList = Lists.newArrayList(setList);
		Collections.sort(temList);
		// Slides a window of row sorted values. When a window is consecutive it counts it and
		// jumps past it, so runs never overlap. For 1,2,4,5 with row 2: [1,2] counts and i moves
		// to 2, then [4,5] counts, giving 2. For 1..5 with row 3: [1,2,3] counts and i moves to 3,
		// which ends the loop, giving 1.
		for(int i=0;i<size-row+1;i++) {
			List<Integer> tem = Lists.newArrayList();
			for(int j=0;j<row;j++) {
				tem.add(temList.get(i+j));
			}
			if(isJoined(tem)) {
				rowNum++;
				i = i+row-1;
			}
		}
		return rowNum;
	}

	public static void main(String[] args) {
		System.out.println(getAllSlotsGroups(3,Lists.newArrayList(1,2,3,4,5,6)));

	}

	/**
	 * 获取序列knobList的所有连续组合，奇数开头的排前：1,2,4,5->row=2->[1,2],[4,5]
	 * @param row 映射序列
	 * @param knobList 参与的序列
	 * @return
	 */
	public static List<List<Integer>> getAllSlotsGroups(int row, List<Integer> knobList) {
		// Sorts the caller's list in place. If row exceeds the list size, no window is built and
		// the result is empty.
		Collections.sort(knobList);
		List<List<Integer>> list = Lists.newArrayList();
		if(row == 1){
			knobList.forEach(k->list.add(Lists.newArrayList(k)));
			return list;
		}
		List<SortListHelper> sList = Lists.newArrayList();
		int kSize = knobList.size();
		if(kSize>=row) {
			for (int i = 0; i < kSize; i++) {
				if (i + row <= kSize) {
					List<Integer> temList = new ArrayList<>();
					for (int j = 0; j < row; j++) {
						if (i + j < kSize) temList.add(knobList.get(i + j));
					}
					if (temList.size() > 0 && isJoined(temList)) {
						// Windows starting on an odd value get weight 2 and the rest get 1.
						// Collections.sort is stable, so within each weight the ascending start
						// order is kept. For 1..6 with row 3 the result is
						// [1,2,3],[3,4,5],[2,3,4],[4,5,6].
						SortListHelper sortList = new SortListHelper(temList, temList.get(0) % 2 != 0 ? 2 : 1);
						sList.add(sortList);
					}
				}
			}
		}

		if(sList.size()>0) {
			Collections.sort(sList);
			for (SortListHelper hel : sList) {
				list.add(hel.getList());
			}
		}
		return list;
	}

	/**
	 * Orders by weight alone, with higher weight first; the list contents take no part in the
	 * comparison.
	 */
	private static class SortListHelper implements Comparable<SortListHelper>{
		private List<Integer> list;
		private int weight;

		public SortListHelper(List<Integer> list, int weight) {
			this.list = list;
			this.weight = weight;
		}

		public List<Integer> getList() {
			return list;
		}

		@Override
		public int compareTo(SortListHelper o) {
			if(o.weight>weight){
				return 1;
			}else if(o.weight < weight){
				return -1;
			}
			return 0;
		}
	}

	// temIds = xxx,xxx
	public static void putUsedSltos(String temIds,String dtk,Map<String, Set<String>> temMap){
        // The String check rejects null, "" and "-1". Empty pieces between commas are dropped, and
        // each id's set is created on first use before dtk is added.
        if(isNotNull(temIds)){
            for(String tem:Splitter.on(",").omitEmptyStrings().split(temIds)){
                Set<String> temSet = newSet(temMap.get(tem));
                temSet.add(dtk);
                temMap.put(tem, temSet);
            }
        }
    }

	// sets = day-apn-knob
	public static Map<Integer,Map<Integer,Set<Integer>>> splitSlotStrsToSlotsMap(Set<String> sets){
		Map<Integer,Map<Integer,Set<Integer>>> dayMap = Maps.newHashMap();
		if(isNotNull(sets)){
			for(String dtk:sets){
				// Each string needs three dash-separated integers, or parseInt or the array index
				// throws. For example, "2-1-3" adds knob 3 under day 2, time type 1.
				String[] dtkAttr = dtk.split("-");
				int day = Integer.parseInt(dtkAttr[0]);
				int timeType = Integer.parseInt(dtkAttr[1]);
				int knob = Integer.parseInt(dtkAttr[2]);
				// An existing inner map or set is returned as is, and a new one is put back below
				// so it is kept.
				Map<Integer, Set<Integer>> apnMap = newMap(dayMap.get(day));
				Set<Integer> knobSet = newSet(apnMap.get(timeType));
				knobSet.add(knob);
				apnMap.put(timeType,knobSet);
				dayMap.put(day,apnMap);
			}
		}
		return dayMap;
	}
}
