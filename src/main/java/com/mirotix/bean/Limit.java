/*
 * Carries the whole constraint state of one timetabling run, plus its progress counters, as one
 * mutable object. It holds the day layout (morning, afternoon and night slot counts, loop days,
 * week range), maps of usable slots, and ban and exclusion maps by class, teacher, room and
 * course. It also holds results already placed and one BanEveWeekVo per week. Accessors hand out
 * and store the live reference, so a map changed through a getter is changed for everyone holding
 * this Limit. printProcessMsg reads the paired Total/Already sets and the hour counters to build a
 * progress report.
 */
package com.mirotix.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Limit {
	// 用来记录禁排周次 由于该值全局只需执行一次故放在limit中
	Map<String, Integer> subUsedWeekHour;
	// 对应的是半天 表示上下午晚上
	private int am, pm, night;
	// 循环
	private int loopDays;
	// 最大最小周次 最小不包括0周
	private int minWeek = -1, maxWeek = -1;
	// 每班每天上课时间 周天到周六
	private List<Integer> weeksList;
	// 固定可用时间map 3类 key表示可用的分类 偏好不是排课环节需要过滤的
	private Map<Integer, Map<Integer, Set<Integer>>> usableSlots;
	// 选修科目场地限制
	private Map<Integer, Map<Integer, Set<Integer>>> chooseSlots;
	//去掉了周次和分类限制的排课时间段 每个周都可排课  非固定课中限制条件只限制了教师，行政班和教室 课程禁排位置均未限制
	private Map<Integer, Map<Integer, Set<Integer>>> freeChooseSlots;
	// 行政班禁排周次
	private Map<String, List<Integer>> banWeeksClass;
	// 已有的排课结果 subs表
	private Map<Integer, List<Result>> hasExistResults;
	//已有的成组排课结果  subs表   成组教学情况中所有班级都有的班级中的课程
	private Map<Integer, List<Result>> hasExistGroupResults;
	// 已有排课结果已经使用的时段只包括教师和行政班 原基础数据包括选修分班  置空才处理选修分班
	private Map<String, Map<Integer, Set<String>>> hasExistResultsUsedSlots;
	/**
	 * Read and written only through its accessors here. The Integer outer key and String inner key
	 * carry whatever callers put in, and the room map below has the same shape.
	 */
	private Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots;
	private Map<Integer, Map<String, Set<String>>> hasExistRoomUsedSlots;
	// 每周禁排表 每次循环都要更新的
	private Map<Integer, BanEveWeekVo> eveWeekBan;
	// 行政班禁排时间段AM PM Night
	private Map<String, Set<String>> banClass;
	// 教师禁排时间段 均禁排
	private Map<String, Set<String>> banTea;
	// 教师禁排 非固定时间段
	private Map<String, NonFixed> banNonFixedTea;
	// 教师禁排 课程禁排时间段
	private Map<String, Set<String>> banCourse;
	// 教室禁排时间段
	private Map<String, Set<String>> banRoom;
	// 教师优先时间段
	private Map<String, Set<String>> priorityTea;
	// 教师回避日偏好 每班每天排课时间均匀 禁排周次&教室禁排时间段
	private Map<String, Distribute> distributeTea;
	// 分段互斥 key为每个互斥组的名字 val为互斥的每个分段的名字
	private Map<String, Set<String>> mutuallyTea;
	/**
	 * Same shape as mutuallyTea: group name to member names. The setters below take parameters
	 * named coolRoom and coolSub and store them in these fields.
	 */
	private Map<String, Set<String>> mutuallyRoom;
	private Map<String, Set<String>> mutuallySub;
	// 教学组 key为教学组名称 val行政班
	private Map<String, Set<String>> teachGroups;
	// 成组教学 key为教学组名称 val为组内选择方案
	private Map<String, String> chooseGroups;
	// 所有的按照组合成的分段
	private Map<String, List<Subsection>> mergeSubByGroupsMap;
	/**
	 * Two separate references; setting one leaves the other untouched, so keeping them apart is up
	 * to callers.
	 */
	private Map<String, Subsection> subIdToSubMap;
	private Map<String, Subsection> subIdToSubMapCopy;
	// 统计排了多少行政班
	private Set<String> orgClassTotal = new HashSet<String>(), orgClassAlready = new HashSet<String>();
	/**
	 * Each Total/Already pair starts as an empty set so printProcessMsg can size them before any
	 * setter runs. Passing null to one of these setters would break that report.
	 */
	private Set<String> teaClassTotal = new HashSet<String>(), teaClassAlready = new HashSet<String>();
	private Set<String> teaTotal = new HashSet<String>(), teaAlready = new HashSet<String>();
	private Set<String> roomTotal = new HashSet<String>(), roomAlready = new HashSet<String>();
	private Set<String> subTotal = new HashSet<String>(), subAlready = new HashSet<String>();
	/**
	 * Hour counters start at zero and change only through their setters.
	 */
	private int weekHourTotal = 0, weekHourAlready = 0;
	/**
	 * Static, so one mapping is shared by every Limit. orgNoToAreaNo stays null until
	 * setOrgNoToAreaNo runs, while roomToAreaNo starts as an empty map.
	 */
	private static Map<String, String> orgNoToAreaNo;
	private static Map<String, String> roomToAreaNo = new HashMap<String, String>();
	private String teaclassIds;
	/**
	 * These three stay null until set; no code here creates them.
	 */
	private Map<String, String> blankSlots;
	private Map<String, Map<String, Set<String>>> lockSlots;
	private Map<String, Set<Integer>> banWeeksRoom;
	// 均衡排课的设置
	private Map<String, Integer> teaDistributMap;
	//key为分段subid value为排课周次类型 单周双周单双周.
	private Map<String, Integer> subWeekType;
	//key为teaClassId ,value为合班老师班级的排课周次的并集.
	private Map<String, String> teaClassIdToSZMap = new HashMap<String, String>();
	
	
	
	// 加入打印排课信息的log
	public String printProcessMsg() {
		// Each line prints the Total size, then the Already size under the not-finished label,
		// then Total minus Already as finished. For example, 10 classes with 3 in orgClassAlready
		// prints 10, 3 and 7.
		StringBuffer sb = new StringBuffer();
		sb.append("共有教学行政班" + orgClassTotal.size() + "个，未排完" + orgClassAlready.size() + "个，已排完"
				+ (orgClassTotal.size() - orgClassAlready.size()) + "个");
		sb.append("\n");
		sb.append("共有教学班" + teaClassTotal.size() + "个，未排完" + teaClassAlready.size() + "个，已排完"
				+ (teaClassTotal.size() - teaClassAlready.size()) + "个");
		sb.append("\n");
		sb.append("共有教师" + teaTotal.size() + "个，未排完" + teaAlready.size() + "个，已排完" + (teaTotal.size() - teaAlready.size())
				+ "个");
		sb.append("\n");
		sb.append("共有教室" + roomTotal.size() + "个，未排完" + roomAlready.size() + "个，已排完"
				+ (roomTotal.size() - roomAlready.size()) + "个");
		sb.append("\n");
		sb.append("共有分段" + subTotal.size() + "个，未排完" + subAlready.size() + "个，已排完" + (subTotal.size() - subAlready.size())
				+ "个");
		sb.append("\n");
		// Hours use the int counters instead of set sizes, with the same subtraction.
		sb.append("共有学时" + weekHourTotal + "个，未排完" + weekHourAlready + "个，已排完" + (weekHourTotal - weekHourAlready) + "个");
		sb.append("\n");
		// Each of the six lines ends in a newline, including the last.
		return sb.toString();
	}

	/**
	 * am, pm and night hold separate counts for the three half-day blocks; nothing here checks
	 * them against each other.
	 */
	public int getAm() {
		return am;
	}

	public void setAm(int am) {
		this.am = am;
	}

	public int getPm() {
		return pm;
	}

	public void setPm(int pm) {
		this.pm = pm;
	}

	public int getNight() {
		return night;
	}

	public void setNight(int night) {
		this.night = night;
	}

	public int getLoopDays() {
		return loopDays;
	}

	public void setLoopDays(int loopDays) {
		this.loopDays = loopDays;
	}

	public List<Integer> getWeeksList() {
		return weeksList;
	}

	public void setWeeksList(List<Integer> weeksList) {
		this.weeksList = weeksList;
	}

	/**
	 * -1 is the initial value of both week bounds and marks them unset until a setter runs.
	 */
	public int getMaxWeek() {
		return maxWeek;
	}

	public void setMaxWeek(int maxWeek) {
		this.maxWeek = maxWeek;
	}

	public int getMinWeek() {
		return minWeek;
	}

	public void setMinWeek(int minWeek) {
		this.minWeek = minWeek;
	}

	/**
	 * Returned by reference, so edits made through it change the slots this Limit holds.
	 */
	public Map<Integer, Map<Integer, Set<Integer>>> getUsableSlots() {
		return usableSlots;
	}

	public void setUsableSlots(Map<Integer, Map<Integer, Set<Integer>>> usableSlots) {
		this.usableSlots = usableSlots;
	}

	public Map<Integer, Map<Integer, Set<Integer>>> getChooseSlots() {
		return chooseSlots;
	}

	public void setChooseSlots(Map<Integer, Map<Integer, Set<Integer>>> chooseSlots) {
		this.chooseSlots = chooseSlots;
	}
	
	/**
	 * Same nested shape as usableSlots and chooseSlots: Integer to Integer to a set of Integer.
	 */
	public Map<Integer, Map<Integer, Set<Integer>>> getFreeChooseSlots()
	{
		return freeChooseSlots;
	}

	public void setFreeChooseSlots(
			Map<Integer, Map<Integer, Set<Integer>>> freeChooseSlots) {
		this.freeChooseSlots = freeChooseSlots;
	}

	public Map<String, Map<String, Set<String>>> getLockSlots() {
		return lockSlots;
	}

	public void setLockSlots(Map<String, Map<String, Set<String>>> lockSlots) {
		this.lockSlots = lockSlots;
	}

	/**
	 * Class ban weeks are kept as a List, which may hold repeats, while banWeeksRoom uses a Set,
	 * which cannot.
	 */
	public Map<String, List<Integer>> getBanWeeksClass() {
		return banWeeksClass;
	}

	public void setBanWeeksClass(Map<String, List<Integer>> banWeeksClass) {
		this.banWeeksClass = banWeeksClass;
	}

	/**
	 * banClass, banTea, banCourse and banRoom are the sources BanEveWeekVo reads at construction.
	 * Later edits here reach a VO only as far as its copy shares them.
	 */
	public Map<String, Set<String>> getBanClass() {
		return banClass;
	}

	public void setBanClass(Map<String, Set<String>> banClass) {
		this.banClass = banClass;
	}

	public Map<String, Set<String>> getBanTea() {
		return banTea;
	}

	public void setBanTea(Map<String, Set<String>> banTea) {
		this.banTea = banTea;
	}

	public Map<String, Set<String>> getBanCourse() {
		return banCourse;
	}

	public void setBanCourse(Map<String, Set<String>> banCourse) {
		this.banCourse = banCourse;
	}

	public Map<String, Set<String>> getBanRoom() {
		return banRoom;
	}

	public void setBanRoom(Map<String, Set<String>> banRoom) {
		this.banRoom = banRoom;
	}

	public Map<String, Set<String>> getPriorityTea() {
		return priorityTea;
	}

	public void setPriorityTea(Map<String, Set<String>> priorityTea) {
		this.priorityTea = priorityTea;
	}

	public Map<String, Distribute> getDistributeTea() {
		return distributeTea;
	}

	public void setDistributeTea(Map<String, Distribute> distributeTea) {
		this.distributeTea = distributeTea;
	}
	public Map<String, Set<String>> getMutuallyTea() {
		return mutuallyTea;
	}

	public void setMutuallyTea(Map<String, Set<String>> mutuallyTea) {
		this.mutuallyTea = mutuallyTea;
	}

	public Map<String, Set<String>> getMutuallyRoom() {
		return mutuallyRoom;
	}

	public void setMutuallyRoom(Map<String, Set<String>> coolRoom) {
		this.mutuallyRoom = coolRoom;
	}

	public Map<String, Set<String>> getMutuallySub() {
		return mutuallySub;
	}

	public void setMutuallySub(Map<String, Set<String>> coolSub) {
		this.mutuallySub = coolSub;
	}

	public Map<String, Set<String>> getTeachGroups() {
		return teachGroups;
	}

	public void setTeachGroups(Map<String, Set<String>> teachGroups) {
		this.teachGroups = teachGroups;
	}

	/**
	 * Values are NonFixed objects, each carrying a set type, a kind, a chosen count and banned
	 * slots.
	 */
	public Map<String, NonFixed> getBanNonFixedTea() {
		return banNonFixedTea;
	}

	public void setBanNonFixedTea(Map<String, NonFixed> banNonFixedTea) {
		this.banNonFixedTea = banNonFixedTea;
	}

	
	/**
	 * Integer key to Result lists; hasExistGroupResults has the same shape.
	 */
	public Map<Integer, List<Result>> getHasExistResults() {
		return hasExistResults;
	}

	public void setHasExistResults(Map<Integer, List<Result>> hasExistResults) {
		this.hasExistResults = hasExistResults;
	}

	public Map<Integer, Map<String, Set<String>>> getHasExistTeaUsedSlots() {
		return hasExistTeaUsedSlots;
	}

	public void setHasExistTeaUsedSlots(Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots) {
		this.hasExistTeaUsedSlots = hasExistTeaUsedSlots;
	}

	public List<String> usedDTK(int week) {
		List<String> result = new ArrayList<String>();
		
		return result;
	}

	/**
	 * Like most fields here, subList and subMap start null and are assigned only by their setters.
	 */
	private List<Subsection> subList;
	// 每周禁排
	private Map<Integer, List<Integer>> subMap;

	public List<Subsection> getSubList() {
		return subList;
	}

	public void setSubList(List<Subsection> subList) {
		this.subList = subList;
	}

	public Map<Integer, List<Integer>> getSubMap() {
		return subMap;
	}

	public void setSubMap(Map<Integer, List<Integer>> subMap) {
		this.subMap = subMap;
	}

	public Map<String, Integer> getSubUsedWeekHour() {
		return subUsedWeekHour;
	}

	public void setSubUsedWeekHour(Map<String, Integer> subUsedWeekHour) {
		this.subUsedWeekHour = subUsedWeekHour;
	}

	/**
	 * Three levels: a String key, then an Integer key, then a set of String.
	 */
	public Map<String, Map<Integer, Set<String>>> getHasExistResultsUsedSlots() {
		return hasExistResultsUsedSlots;
	}

	public void setHasExistResultsUsedSlots(Map<String, Map<Integer, Set<String>>> hasExistResultsUsedSlots) {
		this.hasExistResultsUsedSlots = hasExistResultsUsedSlots;
	}

	public Map<String, String> getChooseGroups() {
		return chooseGroups;
	}

	public void setChooseGroups(Map<String, String> chooseGroups) {
		this.chooseGroups = chooseGroups;
	}

	/**
	 * Each BanEveWeekVo in this map keeps its own banSub that getBanSub extends, so entries carry
	 * state from one call to the next.
	 */
	public Map<Integer, BanEveWeekVo> getEveWeekBan() {
		return eveWeekBan;
	}

	public void setEveWeekBan(Map<Integer, BanEveWeekVo> eveWeekBan) {
		this.eveWeekBan = eveWeekBan;
	}

	public Map<String, List<Subsection>> getMergeSubByGroupsMap() {
		return mergeSubByGroupsMap;
	}

	public void setMergeSubByGroupsMap(Map<String, List<Subsection>> mergeSubByGroupsMap) {
		this.mergeSubByGroupsMap = mergeSubByGroupsMap;
	}

	public Set<String> getOrgClassTotal() {
		return orgClassTotal;
	}

	public void setOrgClassTotal(Set<String> orgClassTotal) {
		this.orgClassTotal = orgClassTotal;
	}

	public Set<String> getOrgClassAlready() {
		return orgClassAlready;
	}

	public void setOrgClassAlready(Set<String> orgClassAlready) {
		this.orgClassAlready = orgClassAlready;
	}

	public Set<String> getTeaClassTotal() {
		return teaClassTotal;
	}

	public void setTeaClassTotal(Set<String> teaClassTotal) {
		this.teaClassTotal = teaClassTotal;
	}

	public Set<String> getTeaClassAlready() {
		return teaClassAlready;
	}

	public void setTeaClassAlready(Set<String> teaClassAlready) {
		this.teaClassAlready = teaClassAlready;
	}

	public Set<String> getTeaTotal() {
		return teaTotal;
	}

	public void setTeaTotal(Set<String> teaTotal) {
		this.teaTotal = teaTotal;
	}

	public Set<String> getTeaAlready() {
		return teaAlready;
	}

	public void setTeaAlready(Set<String> teaAlready) {
		this.teaAlready = teaAlready;
	}

	public Set<String> getRoomTotal() {
		return roomTotal;
	}

	public void setRoomTotal(Set<String> roomTotal) {
		this.roomTotal = roomTotal;
	}

	public Set<String> getRoomAlready() {
		return roomAlready;
	}

	public void setRoomAlready(Set<String> roomAlready) {
		this.roomAlready = roomAlready;
	}

	public Set<String> getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(Set<String> subTotal) {
		this.subTotal = subTotal;
	}

	public Set<String> getSubAlready() {
		return subAlready;
	}

	public void setSubAlready(Set<String> subAlready) {
		this.subAlready = subAlready;
	}

	public int getWeekHourTotal() {
		return weekHourTotal;
	}

	public void setWeekHourTotal(int weekHourTotal) {
		this.weekHourTotal = weekHourTotal;
	}

	public int getWeekHourAlready() {
		return weekHourAlready;
	}

	public void setWeekHourAlready(int weekHourAlready) {
		this.weekHourAlready = weekHourAlready;
	}

	public Map<String, Subsection> getSubIdToSubMap() {
		return subIdToSubMap;
	}

	public void setSubIdToSubMap(Map<String, Subsection> subIdToSubMap) {
		this.subIdToSubMap = subIdToSubMap;
	}

	public Map<String, Subsection> getSubIdToSubMapCopy() {
		return subIdToSubMapCopy;
	}

	public void setSubIdToSubMapCopy(Map<String, Subsection> subIdToSubMapCopy) {
		this.subIdToSubMapCopy = subIdToSubMapCopy;
	}

	public static Map<String, String> getOrgNoToAreaNo() {
		return orgNoToAreaNo;
	}

	/**
	 * Replaces the shared map for every Limit instance at once, not just this one.
	 */
	public static void setOrgNoToAreaNo(Map<String, String> orgNoToAreaNo) {
		Limit.orgNoToAreaNo = orgNoToAreaNo;
	}

	public static Map<String, String> getRoomToAreaNo() {
		return roomToAreaNo;
	}

	/**
	 * Like orgNoToAreaNo, this is static, and a null passed here leaves every instance with no
	 * map.
	 */
	public static void setRoomToAreaNo(Map<String, String> roomToAreaNo) {
		Limit.roomToAreaNo = roomToAreaNo;
	}

	public String getTeaclassIds() {
		return teaclassIds;
	}

	public void setTeaclassIds(String teaclassIds) {
		this.teaclassIds = teaclassIds;
	}

	public Map<String, String> getBlankSlots() {
		return blankSlots;
	}

	public void setBlankSlots(Map<String, String> blankSlots) {
		this.blankSlots = blankSlots;
	}

	public Map<Integer, Map<String, Set<String>>> getHasExistRoomUsedSlots() {
		return hasExistRoomUsedSlots;
	}

	public void setHasExistRoomUsedSlots(Map<Integer, Map<String, Set<String>>> hasExistRoomUsedSlots) {
		this.hasExistRoomUsedSlots = hasExistRoomUsedSlots;
	}

	public Map<String, Set<Integer>> getBanWeeksRoom() {
		return banWeeksRoom;
	}

	public void setBanWeeksRoom(Map<String, Set<Integer>> banWeeksRoom) {
		this.banWeeksRoom = banWeeksRoom;
	}

	/**
	 * String to Integer, kept separate from distributeTea, which holds full Distribute objects.
	 */
	public Map<String, Integer> getTeaDistributMap() {
		return teaDistributMap;
	}

	public void setTeaDistributMap(Map<String, Integer> teaDistributMap) {
		this.teaDistributMap = teaDistributMap;
	}

	public Map<Integer, List<Result>> getHasExistGroupResults() {
		return hasExistGroupResults;
	}

	public void setHasExistGroupResults(Map<Integer, List<Result>> hasExistGroupResults) {
		this.hasExistGroupResults = hasExistGroupResults;
	}

	/**
	 * Values are Integer week-type codes, per the field note; no code here interprets them.
	 */
	public Map<String, Integer> getSubWeekType() {
		return subWeekType;
	}

	public void setSubWeekType(Map<String, Integer> subWeekType) {
		this.subWeekType = subWeekType;
	}

	/**
	 * BanEveWeekVo.getBanSub reads this map to build banCourse keys. It starts empty, so an
	 * unmapped teacher-class id gives null and a key such as "C1,null".
	 */
	public Map<String, String> getTeaClassIdToSZMap() {
		return teaClassIdToSZMap;
	}

	public void setTeaClassIdToSZMap(Map<String, String> teaClassIdToSZMap) {
		this.teaClassIdToSZMap = teaClassIdToSZMap;
	}
	
	
	
	
	
}
