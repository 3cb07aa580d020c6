/*
 * Writes scheduling results to pk_schedule_results_client and removes the reserved blank slots
 * that those results land on. saveData runs three steps in order. batchSaveArrangeCourse inserts
 * every Result in one batch and, through putBanSet, collects the quoted ids of reserved slots
 * whose week-day-timeType-knob key and room, teacher or admin-class id match a result.
 * batchDeleteResult then removes those ids. Outside IS_DEV mode, batchSaveOperate records each
 * removal. Each step gets its own connection from DBHelper, commits once and wraps any
 * SQLException in a RuntimeException, and the comma-joined id string is the only state passed
 * between steps.
 */
package com.mirotix.timetable.core.savedata;

import com.mirotix.timetable.core.bean.Constant;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.utils.DBHelper;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 保存数据
 */
@Service
public class SaveDataServiceImpl implements SaveDataService {

    /**
     * Supplies a new connection to each of the three batch methods, and each method hands it back
     * through closeCRPS.
     */
    @Autowired
    private DBHelper dbHelper;

    @Override
    public void saveData(InitialData initialData, List<Result> results) {
        // A size of zero skips all database work and only logs that no scheduling result was
        // produced.
        int size = results.size();
        if (size > 0) {
            // begin and end span the insert, delete and record steps, so 2500 ms is logged as 2.5
            // seconds by the division by 1000.0.
            long begin = System.currentTimeMillis();
            LogHelper.info("正在插入" + size + "条排课数据，请稍后......");
            // Insert runs before delete because the ids of reserved blank slots are collected
            // while results are inserted. Each step commits on its own connection. An SQL error
            // is thrown on, so the run fails and no later step or success log runs.
            String deleteStr = this.batchSaveArrangeCourse(initialData, results);
            LogHelper.info("插入" + size + "条排课数据成功！！！");
            // 执行删除格子操作
            if (deleteStr.length() > 0) {
                // deleteStr holds quoted ids joined by commas, e.g. "'a','b'" gives 2. Each id is
                // listed once, even if two dimensions matched it.
                int del_size = deleteStr.split(",").length;
                LogHelper.info("正在删除" + del_size + "条空白锁定的格子，请稍后......");
                this.batchDeleteResult(deleteStr);
                LogHelper.info("删除" + del_size + "条空白锁定的格子成功！！！");
                // In dev mode the matching blank slots are still deleted, but no operate record of
                // the deletion is written.
                if (!initialData.IS_DEV) {
                    // 记录下删除格子的操作
                    LogHelper.info("正在插入" + del_size + "条空白格子的删除操作记录，请稍后......");
                    // PK_DATETIME serves as the record create time, the same string bound as
                    // create and update time on the inserted results.
                    this.batchSaveOperate(initialData.USER_ID, deleteStr, initialData.TERM_ID, initialData.PK_DATETIME);
                    LogHelper.info("deleteStr:" + deleteStr);
                    LogHelper.info("插入" + del_size + "条空白格子的删除操作记录成功！！！");
                }
            }
            long end = System.currentTimeMillis();
            LogHelper.info("插入排课数据完成！！用时：" + (end - begin) / 1000.0 + "秒");
        } else {
            LogHelper.info("无排课结果产生。");
        }
    }

    /**
     * 批量保存
     */
    public String batchSaveArrangeCourse(InitialData initialData, List<Result> voList) {
        // One builder serves the whole list, so a slot id matched by two different results is
        // still listed once.
        StringBuilder deleteStr = new StringBuilder();
        // A null or empty list returns an empty string, which saveData reads as nothing to delete.
        if ((voList == null) || (voList.size() == 0))
            return deleteStr.toString();
        String userId = initialData.USER_ID;
        Connection conn = null;// 声明Connection对象
        PreparedStatement ps = null;// 声明PreparedStatement
        try {
            conn = dbHelper.getConnection();
            // Auto-commit is off so that all inserted rows are committed together by the single
            // commit below.
            conn.setAutoCommit(false);
            // 准备SQL语句
            StringBuilder sb = new StringBuilder();
            sb.append(" INSERT INTO pk_schedule_results_client( ");
            sb.append(" ID,WEEK,DAY,TIME_TYPE,KNOB,PK_SUBSECTION_ID,PLATFORM_SYS_TERM_ID ");
            sb.append(" ,PK_TEACH_CLASS_ID,MAJOR_TEA_ID_STR,CLASS_ROOM_ID_STR ");
            sb.append(" ,IS_AUTO,PLATFORM_SYS_USER_ID,CREATE_TIME,TEACHING_ADMIN_CLASS_ID_STR,Update_Time ");
            sb.append(" ) ");
            // colCount must equal the 15 listed columns and the 15 bound indexes, and the loop
            // yields fifteen question marks joined by 14 commas. IS_AUTO is bound to 1 for every
            // row.
            int colCount = 15;
            String placeholders = "";
            for (int i = 0; i < colCount; i++) {
                placeholders += "?";
                if (i < colCount - 1)
                    placeholders += ",";
            }
            sb.append("VALUES(" + placeholders + ")");
            ps = conn.prepareStatement(sb.toString());
            // The same PK_DATETIME string is bound to both CREATE_TIME and Update_Time of every
            // row.
            String date_str = initialData.PK_DATETIME;
            // 循环保存
            for (Result vo : voList) {
                int week = vo.getWeek();
                int day = vo.getDay();
                int timeType = vo.getTimeType();
                int knob = vo.getKnob();
                // Week 3, day 2, time type 1, knob 4 gives "3-2-1-4", the prefix of the keys in
                // the reserved-slot maps.
                String key = week + "-" + day + "-" + timeType + "-" + knob;

                // These id lists are matched against reserved slots and are also stored unchanged
                // in the new row.
                String roomIds = vo.getRoomIds();
                String orgIds = vo.getOrgclassIds();
                String teaIds = vo.getMajoryTeaIds();
                // 排除掉被占用的格子
                for (Map.Entry<Byte, Map<String, String>> entry : initialData.getLimitCondition().getSelfReservekSlotsByDimType().entrySet()) {
                    switch (entry.getKey()) {
                    case Constant.DIMENSION_TEACH_ADMIN_CLASS:// 组织
                        this.putBanSet(key, orgIds, entry.getValue(), deleteStr);
                        continue;
                    case Constant.DIMENSION_TEACHER:// 老师
                        this.putBanSet(key, teaIds, entry.getValue(), deleteStr);
                        continue;
                    case Constant.DIMENSION_ClASS_ROOM:// 房间
                        this.putBanSet(key, roomIds, entry.getValue(), deleteStr);
                        continue;
                    }
                }
                // 插入新数据到结果表
                String id = UtilsHelper.createGUID();
                // 1
                ps.setString(1, id);
                // 2
                ps.setInt(2, week);
                // 3
                ps.setInt(3, day);
                // 4
                ps.setInt(4, timeType);
                // 5
                ps.setInt(5, knob);
                // 6
                ps.setString(6, vo.getSubId());
                // 7
                ps.setString(7, vo.getTermId());
                // 8
                ps.setString(8, vo.getTeachclassId());
                // 9
                ps.setString(9, vo.getMajoryTeaIds());
                // 10
                ps.setString(10, vo.getRoomIds());
                // 11
                ps.setInt(11, 1);
                // 12
                ps.setString(12, userId);
                // 13
                ps.setString(13, date_str);
                // 14
                ps.setString(14, vo.getOrgclassIds());
                // 15
                ps.setString(15, date_str);
                // 添加进结果批次
                ps.addBatch();
            }
            // 执行批量保存结果
            ps.executeBatch();
            // The delete step runs later on another connection, so the new rows are committed
            // before the reserved slots are removed.
            conn.commit();
        } catch (SQLException ex) {
            // Nothing was committed, so no ids are returned and the caller deletes no slots.
            throw new RuntimeException(ex);
        } finally {
            // Runs in every outcome, including after the rethrow, and passes a null ps when the
            // failure came before prepareStatement.
            dbHelper.closeCRPS(conn, null, ps, null);
        }
        // Returns quoted ids such as "'a','b'", or an empty string when no result hit a reserved
        // slot.
        return deleteStr.toString();
    }

    /**
     * 放入删除格子的set中
     */
    private void putBanSet(String key, String idStr, Map<String, String> blankSlots, StringBuilder deleteStr) {
        // A result with no ids in this dimension can match no reserved slot.
        if (idStr == null || idStr.length() <= 0)
            return;
        // Empty pieces from doubled or trailing commas are skipped.
        for (String id : idStr.split(",")) {
            if (id.length() > 0) {
                // Lookup key such as "3-2-1-4@T01". The value is appended in single quotes unless
                // it is there already. The quotes are stripped again before binding.
                String slotValue = blankSlots.get(key + "@" + id);
                // Searching for the quoted form keeps id "b" from counting as present inside
                // "'ab'".
                if (slotValue != null && slotValue.length() > 0 && deleteStr.indexOf("'" + slotValue + "'") == -1) {
                    if (deleteStr.length() > 0) {
                        deleteStr.append(",");
                    }
                    deleteStr.append("'").append(slotValue).append("'");
                }
            }
        }
    }

    /**
     * 批量保存排课操作记录
     */
    public void batchSaveOperate(String userId, String deleteStr, String termId, String dateStr) {
        // Writes one operate record per id in deleteStr, each with a new GUID and the same user,
        // term and time.
        Connection conn = null;// 声明Connection对象
        PreparedStatement ps = null;// 声明PreparedStatement
        try {
            conn = dbHelper.getConnection();
            // All records are committed together. If this throws, the slot deletes committed
            // earlier stay in place.
            conn.setAutoCommit(false);
            // 准备SQL语句
            StringBuilder sb = new StringBuilder();
            sb.append(" INSERT INTO pk_schedule_results_client_operate_record( ");
            sb.append(" ID,PK_SCHEDULE_RESULTS_CLIENT_ID,OPERATE_TYPE,CREATE_TIME,PLATFORM_SYS_USER_ID,PLATFORM_SYS_TERM_ID ");
            sb.append(" ) ");
            int colCount = 6;
            String placeholders = "";
            for (int i = 0; i < colCount; i++) {
                placeholders += "?";
                if (i < colCount - 1)
                    placeholders += ",";
            }
            sb.append("VALUES(" + placeholders + ")");
            ps = conn.prepareStatement(sb.toString());
            // 循环保存
            for (String delId : deleteStr.split(",")) {
                if (delId.length() > 0) {
                    // 插入新数据
                    String id = UtilsHelper.createGUID();
                    // 1
                    ps.setString(1, id);
                    // 2
                    delId = delId.replace("'", "");
                    ps.setString(2, delId);
                    // 3
                    ps.setInt(3, 2);
                    // 4
                    ps.setString(4, dateStr);
                    // 5
                    ps.setString(5, userId);
                    // 6
                    ps.setString(6, termId);
                    // 添加进结果批次
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            conn.commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            dbHelper.closeCRPS(conn, null, ps, null);
        }
    }

    /**
     * 批量删除空白格子
     */
    public void batchDeleteResult(String deleteStr) {
        // Deletes all listed ids with one DELETE ... IN statement, and saveData calls it only with
        // a non-empty string.
        Connection conn = null;// 声明Connection对象
        PreparedStatement ps = null;// 声明PreparedStatement
        try {
            conn = dbHelper.getConnection();
            conn.setAutoCommit(false);
            // 每个ID绑定为一个参数
            List<String> delIds = new ArrayList<String>();
            String placeholders = "";
            // Each non-empty token adds one placeholder and one unquoted id, so "'a','b'" yields
            // "?,?" bound to a and b in the same order.
            for (String delId : deleteStr.split(",")) {
                if (delId.length() > 0) {
                    if (delIds.size() > 0)
                        placeholders += ",";
                    placeholders += "?";
                    delIds.add(delId.replace("'", ""));
                }
            }
            // 准备SQL语句
            StringBuilder sb = new StringBuilder();
            sb.append(" DELETE FROM pk_schedule_results_client WHERE ");
            sb.append(" ID IN (" + placeholders + ") ");
            ps = conn.prepareStatement(sb.toString());
            for (int i = 0; i < delIds.size(); i++) {
                ps.setString(i + 1, delIds.get(i));
            }
            ps.execute();
            // Commits the delete before saveData writes any operate record on a new connection.
            conn.commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            dbHelper.closeCRPS(conn, null, ps, null);
        }
    }
}
