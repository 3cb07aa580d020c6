/*
 * Holds the base data for one course section together with the working state kept for it while it
 * is being scheduled, and ranks sections against one another. Identity, teacher, room, week-range
 * and class fields come in through the long constructor. The counters (usedIndex from 1, usedHour
 * and limitSlotSize from 0) and the four slot maps start at fixed defaults and change through
 * setters or through the live maps the getters return. priorityFactor() derives a score from
 * teachClassType, orgclassIds, row, matchRoomType and confictIndex and keeps it in the field of
 * the same name. compareTo ranks sections by that score, so a sort puts higher scores first.
 * toString prints the main fields followed by bestCanUsedSlots, one outer key per line.
 */
package com.mirotix.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 课程基础数据
 */
public class Subsection implements Comparable<Subsection>{
    // 索引
    private int index;
    //课程SUBID
    private String subId;
    //行政班ID
    private String orgclassIds;
    //教学班id（公共选修课、体育课、软件工程部）
    private String teaClassId;
    //课程主要教师id
    private String majoryTeaIds;
    //课程辅助教师id
    private String adjuvantTeaIds;
    //实际匹配上的教室类型  -1：多媒体二合一，0：计算机，1：多媒体，2:一般教室，3：体育馆，4：多媒体广播教室，5：录播教室  6：过渡教室  7：无束缚教室 8: 搜索容错多媒体教室
    private int matchRoomType;
    //可用或指定教室id
    private String roomIds;
    //课程编辑时候设定的教室类型  -1：多媒体二合一，0：计算机，1：多媒体，2:一般教室，3：体育馆，4：多媒体广播教室，5：录播教室  6：过渡教室  7：无束缚教室
    private String classRoomType;
    //课周课时
    private  int weekHour;
    //排课时的行数
    private int row;
    // 排课时的单双周
    private int rowNums;
    // 单双周  -1：未设置  0：单双周 1：单周 2：双周
    private int weekType;
    //是否有单双周
    private boolean sigOrDoub;
    //开课周
    private int beginWeek;
    //结束周
    private int endWeek;
    //计划人数
    private int planNumber;
    //学期ID
    private String termId;
    // 限制排课的优先级
    private double priorityFactor;
    // 限制排课时间槽大小
    private int limitSlotSize = 0;
    //已用时间槽天的位置
    private int usedIndex = 1;
    //本次排课位置后，已用周课时
    private int usedHour = 0;
    // 该大课每周已用课时
    private Map<Integer, Integer> evWeekUsedHour = new HashMap<>();
    // 该大课已用行数
    private Map<Integer, Integer> evWeekRowNum = new HashMap<>();
    // 该大课可用的时间槽
    private Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> canUsedSlots = new HashMap<>();
    // 该大课最佳的时间槽
    private Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots = new HashMap<>();
    // 冲突指数
    private int confictIndex;

    // 选修课类型： 1 普通选修（1 随机） 2 专业选修(2 循环分班) 3 行政班  4 自习
    private int electiveType;

    // 教学班规则
    private int teachClassType;


    // 课程代码
    private String courseId;
    // 组代码
    private String groupId;

    // 教学班组名
    private String teachGroupName;

    // 教务区域代码
    private String areaNo;

    // 是否设置上时间
    private int isSettingOver;

    // 临时的教室id
    private List<String> tempRoomIds;

    /**
     * Leaves strings null and ints 0, except usedIndex, which starts at 1. If teachClassType is
     * later set to 1 while orgclassIds is still null, the first priorityFactor() call throws
     * NullPointerException from split.
     */
    public Subsection(){
    }

    /**
     * Copies all 22 arguments with no checks. priorityFactor, confictIndex, sigOrDoub,
     * teachGroupName, areaNo and tempRoomIds keep their defaults. Because the score is cached on
     * first use, confictIndex must be set before the first priorityFactor() or compareTo call, or
     * it never counts.
     */
    public Subsection(int index, String subId, String orgclassIds, String teaClassId,
                      String majoryTeaIds, String adjuvantTeaIds, int matchRoomType,
                      String roomIds, String classRoomType, int weekHour,
                      int row, int rowNums, int weekType, int beginWeek, int endWeek, int planNumber, String termId, int electiveType, int teachClassType, String courseId, String groupId, int isSettingOver){
        this.index = index;
        this.subId=subId;
        this.orgclassIds=orgclassIds;
        this.teaClassId=teaClassId;
        this.majoryTeaIds=majoryTeaIds;
        this.adjuvantTeaIds=adjuvantTeaIds;
        this.matchRoomType=matchRoomType;
        this.roomIds=roomIds;
        this.classRoomType=classRoomType;
        this.weekHour=weekHour;
        this.row = row;
        this.rowNums = rowNums;
        this.weekType = weekType;
        this.beginWeek=beginWeek;
        this.endWeek=endWeek;
        this.planNumber=planNumber;
        this.termId = termId;
        this.electiveType = electiveType;
        this.teachClassType = teachClassType;
        this.courseId = courseId;
        this.groupId = groupId;
        this.isSettingOver = isSettingOver;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getOrgclassIds() {
        return orgclassIds;
    }

    public void setOrgclassIds(String orgclassIds) {
        this.orgclassIds = orgclassIds;
    }

    public String getTeaClassId() {
        return teaClassId;
    }

    public void setTeaClassId(String teaClassId) {
        this.teaClassId = teaClassId;
    }

    public String getMajoryTeaIds() {
        return majoryTeaIds;
    }

    public void setMajoryTeaIds(String majoryTeaIds) {
        this.majoryTeaIds = majoryTeaIds;
    }

    public String getAdjuvantTeaIds() {
        return adjuvantTeaIds;
    }

    public void setAdjuvantTeaIds(String adjuvantTeaIds) {
        this.adjuvantTeaIds = adjuvantTeaIds;
    }

    public int getMatchRoomType() {
        return matchRoomType;
    }

    public void setMatchRoomType(int matchRoomType) {
        this.matchRoomType = matchRoomType;
    }

    public String getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(String roomIds) {
        this.roomIds = roomIds;
    }

    public String getClassRoomType() {
        return classRoomType;
    }

    public void setClassRoomType(String classRoomType) {
        this.classRoomType = classRoomType;
    }

    public int getWeekHour() {
        return weekHour;
    }

    public void setWeekHour(int weekHour) {
        this.weekHour = weekHour;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getRowNums() {
        return rowNums;
    }

    public void setRowNums(int rowNums) {
        this.rowNums = rowNums;
    }

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }

    public int getBeginWeek() {
        return beginWeek;
    }

    public void setBeginWeek(int beginWeek) {
        this.beginWeek = beginWeek;
    }

    /**
     * sigOrDoub is never set by the constructor, so it is false until setSigOrDoub runs, whatever
     * weekType holds.
     */
    public boolean getSigOrDoub() {
        return sigOrDoub;
    }

    public void setSigOrDoub(boolean sigOrDoub) {
        this.sigOrDoub = sigOrDoub;
    }

    public int getEndWeek() {
        return endWeek;
    }

    public void setEndWeek(int endWeek) {
        this.endWeek = endWeek;
    }

    public int getPlanNumber() {
        return planNumber;
    }

    public void setPlanNumber(int planNumber) {
        this.planNumber = planNumber;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public double getPriorityFactor() {
        return priorityFactor;
    }

    public void setPriorityFactor(double priorityFactor) {
        this.priorityFactor = priorityFactor;
    }

    public int getLimitSlotSize() {
        return limitSlotSize;
    }

    public void setLimitSlotSize(int limitSlotSize) {
        this.limitSlotSize = limitSlotSize;
    }

    /**
     * usedIndex starts at 1, not 0, both here and after the no-arg constructor.
     */
    public int getUsedIndex() {
        return usedIndex;
    }

    public void setUsedIndex(int usedIndex) {
        this.usedIndex = usedIndex;
    }

    public int getUsedHour() {
        return usedHour;
    }

    public void setUsedHour(int usedHour) {
        this.usedHour = usedHour;
    }

    /**
     * Compares by priorityFactor(), so each comparison also derives and caches the score of both
     * sections. It returns 1 when the other section scores higher, which sorts in descending
     * order: scores 116.4 and 52.0 come out as 116.4 first.
     */
    @Override
    public int compareTo(Subsection o) {
        if(o.priorityFactor() > this.priorityFactor()){
            return 1;
        }else if(o.priorityFactor() == this.priorityFactor()){
            // Equal scores give 0, so a stable sort keeps such sections in their earlier relative
            // order.
            return 0;
        }else {
            return -1;
        }
    }

    // 赋优先值的方法
    public double priorityFactor(){
        // A stored 0 means the score has not been derived yet. The first call computes it and
        // keeps it, and later calls return that value unchanged even if row, matchRoomType,
        // confictIndex or teachClassType change afterwards. Calling setPriorityFactor(0) forces a
        // new derivation, and a nonzero value set directly is returned as is. A score that works
        // out to 0 is recomputed on every call and gives 0 again, for example with teachClassType
        // 0, row 0, matchRoomType 2 and confictIndex 0.
        if(0 != this.priorityFactor){
            return this.priorityFactor;
        }else {
            // 教学班规则为1且班级数大于1时加50，否则按教学班规则加分
            if(this.teachClassType == 1 && this.orgclassIds.split(",").length > 1){
                // This branch is reached only when teachClassType is 1, so orgclassIds must be
                // non-null then. "c1,c2" splits into 2 parts and takes this branch; "c1" or an
                // empty string splits into 1 part and falls to the else branch.
                this.priorityFactor += 50;
            }else {
                // Type 3 is weighted as 2 and so adds 100. Any other type adds 50 times its value:
                // type 2 adds 100, type 0 adds nothing, and a negative type lowers the score.
                this.priorityFactor += 50 * (this.teachClassType == 3 ? 2 : this.teachClassType);
            }
            // 再按行数、教室类型和冲突指数累加
            this.priorityFactor += (this.row * 5) + (this.matchRoomType == 0 ? 0 : 1 / this.matchRoomType) / 1.0 + this.confictIndex / 10.0;
        }
        // 1 / matchRoomType is integer division: 1 gives 1, -1 gives -1, and 0, 2 or more give 0.
        // For example, type 2, row 3, matchRoomType 1 and confictIndex 4 give
        // 100 + 15 + 1 + 0.4 = 116.4.
        return this.priorityFactor;
    }

    public int getElectiveType() {
        return electiveType;
    }

    public void setElectiveType(int electiveType) {
        this.electiveType = electiveType;
    }

    public int getTeachClassType() {
        return teachClassType;
    }

    public void setTeachClassType(int teachClassType) {
        this.teachClassType = teachClassType;
    }

    /**
     * Returns the map held by this object, not a copy, so a caller that writes into it changes
     * this section's state. The setter replaces the whole reference.
     */
    public Map<Integer, Integer> getEvWeekUsedHour() {
        return evWeekUsedHour;
    }

    public void setEvWeekUsedHour(Map<Integer, Integer> evWeekUsedHour) {
        this.evWeekUsedHour = evWeekUsedHour;
    }

    /**
     * canUsedSlots nests four levels of Integer keys down to a set. Like the other slot maps it
     * starts as an empty HashMap, so the getter returns null only after a null has been set.
     */
    public Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> getCanUsedSlots() {
        return canUsedSlots;
    }

    public void setCanUsedSlots(Map<Integer, Map<Integer, Map<Integer, Set<Integer>>>> canUsedSlots) {
        this.canUsedSlots = canUsedSlots;
    }

    public int getConfictIndex() {
        return confictIndex;
    }

    public void setConfictIndex(int confictIndex) {
        this.confictIndex = confictIndex;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * bestCanUsedSlots is the map toString walks. Its inner keys 2 and 3 get their own labels when
     * printed, and every other inner key is labelled a.
     */
    public Map<Integer, Map<Integer, Set<Integer>>> getBestCanUsedSlots() {
        return bestCanUsedSlots;
    }

    public void setBestCanUsedSlots(Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots) {
        this.bestCanUsedSlots = bestCanUsedSlots;
    }

    public Map<Integer, Integer> getEvWeekRowNum() {
        return evWeekRowNum;
    }

    public void setEvWeekRowNum(Map<Integer, Integer> evWeekRowNum) {
        this.evWeekRowNum = evWeekRowNum;
    }

    public String getTeachGroupName() {
        return teachGroupName;
    }

    public void setTeachGroupName(String teachGroupName) {
        this.teachGroupName = teachGroupName;
    }

    public String getAreaNo() {
        return areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public int getIsSettingOver() {
        return isSettingOver;
    }

    public void setIsSettingOver(int isSettingOver) {
        this.isSettingOver = isSettingOver;
    }

    /**
     * tempRoomIds is null until set, because no constructor assigns it.
     */
    public List<String> getTempRoomIds() {
        return tempRoomIds;
    }

    public void setTempRoomIds(List<String> tempRoomIds) {
        this.tempRoomIds = tempRoomIds;
    }

    /**
     * toString reads the priorityFactor field directly and does not call priorityFactor(), so it
     * prints 0 until the score has been derived and never triggers the derivation itself.
     */
    @Override
    public String toString() {
        String str = "";
        // Entries come out in HashMap iteration order, not sorted. Each outer key is written as
        // "key:", followed by its slot values and then a newline.
        for(Map.Entry<Integer, Map<Integer, Set<Integer>>> m : this.bestCanUsedSlots.entrySet()){
            str += m.getKey() + ":";
            for(Map.Entry<Integer, Set<Integer>> mm : m.getValue().entrySet()){
                int apn = mm.getKey();
                String s = "a";
                // For example, inner key 2 with the set {4} appends "\tp-4\t", while inner key 1
                // with {4} appends "\ta-4\t".
                if(apn == 2){
                    s = "p";
                }else if(apn == 3){
                    s = "n";
                }
                for (int i : mm.getValue()){
                    str += "\t" + s + "-" + i + "\t";
                }
            }
            str += "\n";
        }
        // Teacher, room and class ids, matchRoomType, planNumber, termId and the used-hour maps
        // are not printed. The slot listing comes last, after a line break.
        return "Subsection{" +
                "index=" + index + ", " +
                "subId='" + subId + '\'' +
                ", classRoomType='" + classRoomType + '\'' +
                ", weekHour=" + weekHour +
                ", row=" + row +
                ", rowNums=" + rowNums +
                ", weekType=" + weekType +
                ", beginWeek=" + beginWeek +
                ", endWeek=" + endWeek +
                ", teachClassType=" + teachClassType +
                ", courseId='" + courseId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", priorityFactor=" + priorityFactor +
                ", confictIndex=" + confictIndex +
                ",bestCanUsedSlots=\n" + str +
                '}';
    }
}
