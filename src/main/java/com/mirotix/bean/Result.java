/*
 * Plain data holder for one timetable result record. It holds the time position (week, day,
 * timeType, knob), the teacher, room and area id strings, and the subId, littleGroupId,
 * teachclassId, orgclassIds and termId that link the record to its course and classes. It does no
 * computation: values arrive through one of the two constructors or the setters and are read back
 * through the getters. The fifteen-argument constructor also fills the two teaching group names.
 * Neither constructor sets id or teachClassType, so they stay null and 0 until their setters run.
 */
package com.mirotix.bean;

/**
 * 时间结构
 */
public class Result {
    // 结果集主键id
    private String id;
    //周
    private int week;
    //天
    private int day;
    //候补时间类型
    private int timeType;
    //第几节
    private int knob;
    //主要教师id
    private String majoryTeaIds;
    //辅助教师id
    private String adjuvantTeaIds;
    //房间id
    private String roomIds;
    //每条记录的子主键id
    private String subId;
    //每条记录的小组id
    private String littleGroupId;
    //每条记录的地点id
    private String areaId;
    //每条记录的教学班id
    private String teachclassId;
    //每条记录的行政班id
    private String orgclassIds;

    // 教学班规则
    private int teachClassType;

    private String termId;

    // 教学班组名
    private String teachGroupName;
    // 教学班小组名
    private String teachGroupLittleName;

    /**
     * Leaves every field at its Java default, null for the strings and 0 for the ints, so a record
     * built this way holds no time position until its setters are called.
     */
    public Result(){}

    /**
     * Copies the thirteen arguments into fields with no checks, so null ids pass straight through.
     * Every field except id, teachClassType, teachGroupName and teachGroupLittleName is set; those
     * four stay null or 0.
     */
    public Result(int week, int day, int timeType, int knob, String majoryTeaIds,
         String adjuvantTeaIds, String roomIds, String subId, String littleGroupId,
         String areaId, String teachclassId, String orgclassIds, String termId){
        this.week = week;
        this.day = day;
        this.timeType = timeType;
        this.knob = knob;
        this.majoryTeaIds = majoryTeaIds;
        this.adjuvantTeaIds = adjuvantTeaIds;
        this.roomIds = roomIds;
        this.subId = subId;
        this.littleGroupId = littleGroupId;
        this.areaId = areaId;
        this.teachclassId = teachclassId;
        this.orgclassIds = orgclassIds;
        this.termId = termId;
    }

    /**
     * Takes the same thirteen values as the shorter constructor, in the same order, and adds the
     * two group names at the end. id and teachClassType are still left at null and 0.
     */
    public Result(int week, int day, int timeType, int knob, String majoryTeaIds,
                  String adjuvantTeaIds, String roomIds, String subId, String littleGroupId,
                  String areaId, String teachclassId, String orgclassIds, String termId, String teachGroupName, String teachGroupLittleName){
        this.week = week;
        this.day = day;
        this.timeType = timeType;
        this.knob = knob;
        this.majoryTeaIds = majoryTeaIds;
        this.adjuvantTeaIds = adjuvantTeaIds;
        this.roomIds = roomIds;
        this.subId = subId;
        this.littleGroupId = littleGroupId;
        this.areaId = areaId;
        this.teachclassId = teachclassId;
        this.orgclassIds = orgclassIds;
        this.termId = termId;
        this.teachGroupName = teachGroupName;
        this.teachGroupLittleName = teachGroupLittleName;
    }

    /**
     * id is the one identifier that no constructor sets, so a Result has a null id until setId is
     * called.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getKnob() {
        return knob;
    }

    public void setKnob(int knob) {
        this.knob = knob;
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

    public String getLittleGroupId() {
        return littleGroupId;
    }

    public void setLittleGroupId(String littleGroupId) {
        this.littleGroupId = littleGroupId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(String roomIds) {
        this.roomIds = roomIds;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getTeachclassId() {
        return teachclassId;
    }

    public void setTeachclassId(String teachclassId) {
        this.teachclassId = teachclassId;
    }

    public String getOrgclassIds() {
        return orgclassIds;
    }

    public void setOrgclassIds(String orgclassIds) {
        this.orgclassIds = orgclassIds;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * teachClassType is filled only through this setter; both constructors leave it at 0.
     */
    public int getTeachClassType() {
        return teachClassType;
    }

    public void setTeachClassType(int teachClassType) {
        this.teachClassType = teachClassType;
    }

    public String getTeachGroupName() {
        return teachGroupName;
    }

    public void setTeachGroupName(String teachGroupName) {
        this.teachGroupName = teachGroupName;
    }

    public String getTeachGroupLittleName() {
        return teachGroupLittleName;
    }

    public void setTeachGroupLittleName(String teachGroupLittleName) {
        this.teachGroupLittleName = teachGroupLittleName;
    }
}
