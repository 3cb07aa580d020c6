/*
 * Loads one term's scheduling inputs from the database into a shared Limit object and writes
 * scheduling results back. getWeeksList has to run before getMap, getSubsections and
 * getHasExistResult, because they read the first and last selected weeks. getLimitTeachGroup,
 * getLimitChooseGroup and getLimitMutually fill the group sizes and teacher exclusions that
 * getSubsections uses, and getRooms fills the static room-to-area map that getHasExistResult
 * reads. getSubsections turns subsection rows into indexed Subsection objects and merges
 * class-group and elective-group members into combined subsections through putGroup and mergeSub.
 * Each method that queries opens its own connection from the injected DataSource and releases it
 * through closeCRPS. batchSaveArrangeCourse returns a quoted list of the current user's blank-slot
 * record ids that the new results cover, in the form batchSaveOperate and batchDeleteResult take.
 */
package com.mirotix.utils;

import com.mirotix.bean.BanEveWeekVo;
import com.mirotix.bean.Distribute;
import com.mirotix.bean.Limit;
import com.mirotix.bean.NonFixed;
import com.mirotix.bean.Result;
import com.mirotix.timetable.core.bean.Room;
import com.mirotix.bean.Subsection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据库存取帮助类
 **/
@Service
public class DBHelper {
    private static final Logger LOG = LoggerFactory.getLogger(DBHelper.class);

    /**
     * Injected by Spring; getConnection draws every connection from it.
     */
    @Autowired
    private DataSource dataSource;

    /**
     * Each call takes a new connection from the DataSource. Any failure is logged at debug level
     * and rethrown unchecked, so callers never get null back.
     */
    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (Exception e) {
            LOG.debug("开启数据库连接失败," + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes whichever of the four resources are non-null: result set first, then statements, then
     * the connection last. Callers pass null for the parts they do not hold. Close errors are
     * logged and printed and are not rethrown.
     */
    public void closeCRPS(Connection con, ResultSet rst, PreparedStatement pst, Statement st) {
        try {
            if (rst != null) {
                rst.close();
            }
            if (pst != null) {
                pst.close();
            }
            if (st != null) {
                st.close();
            }
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
            LOG.debug("关闭数据库连接失败," + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Counts the existing result rows per subsection and week for the term, limited to the weeks
     * in limit's weeks list. The map is stored on limit as the used week hours.
     */
    private Map<String, Integer> getMap(String termId, Limit limit) {
        Map<String, Integer> map = new HashMap<>();
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT c.PK_SUBSECTION_ID,c.`WEEK`,COUNT(1) cc FROM pk_schedule_results_client c  ");
            sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
            // The IN list comes from List.toString with the brackets stripped, e.g. weeks [3, 4,
            // 5] give IN (3, 4, 5).
            sb.append(" AND  c.`WEEK` IN (" + limit.getWeeksList().toString().replace("[", "").replace("]", "") + ")");
            sb.append(" GROUP BY c.PK_SUBSECTION_ID,c.`WEEK` ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            while (rst.next()) {
                // The key is the subsection id, an at sign, then the week. For example, subsection
                // S1 with two rows in week 4 gives "S1@4" -> 2.
                String key = rst.getString(1) + "@" + rst.getString(2);
                int value = rst.getInt(3);
                map.put(key, value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        // This is set after the finally block, so limit receives the map even when the query
        // threw. In that case the map holds only the rows read before the failure.
        limit.setSubUsedWeekHour(map);
        return map;
    }

    /**
     * Finds subsections with WEEK_TYPE 4 that already have results in this term. Each one is fixed
     * to the odd (2) or even (3) week type, taken from the week of its result row.
     */
    private Map<String, Integer> getWeekTypeByResult(String termId) {
        Map<String, Integer> subWeekType = new HashMap<>();
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取当前表达式排课结果
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT c.PK_SUBSECTION_ID,c.WEEK FROM pk_schedule_results_client c ");
            sb.append(" JOIN pk_subsection s ON c.PK_SUBSECTION_ID = s.ID ");
            sb.append(" WHERE s.WEEK_TYPE = 4 ");
            sb.append(" AND c.PLATFORM_SYS_TERM_ID = ? ");
            // Grouping by subsection alone yields one row per subsection, so a single result week
            // decides its parity.
            sb.append(" GROUP BY c.PK_SUBSECTION_ID");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            while (rst.next()) {
                String subId = rst.getString(1);
                int week = rst.getInt(2);//week % 2 == 0 ? 偶数周数 : 奇数周数;
                int weekType = 2;//奇数周数
                // Week 7 leaves weekType at 2; week 8 switches it to 3.
                if (week % 2 == 0) {
                    weekType = 3;//偶数周数
                }
                subWeekType.put(subId, weekType);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        return subWeekType;
    }

    /**
     * Resolves the area number for an org by walking up PARENT_NO until it reaches an org whose
     * type is "1", consulting orgNoToAreaNo first at each level. Returns an empty string if no
     * such ancestor is found or a query fails.
     */
    private String getAreaNoByOrgNo(String orgNo, Map<String, String> orgNoToAreaNo) {
        String areaNo = "";
        // A cache hit returns at once without opening a connection.
        if (orgNoToAreaNo.get(orgNo) != null) {
            return orgNoToAreaNo.get(orgNo);
        }
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT org.ORG_NO,org.PARENT_NO,org.PLATFORM_SYS_ORG_TYPE_ID FROM platform_sys_org org  ");
            sb.append(" WHERE org.ORG_NO = ?; ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, orgNo);
            rst = pst.executeQuery();
            while (rst.next()) {
                UtilsHelper.trim(rst.getString(1));
                String orgParentNo_ = UtilsHelper.trim(rst.getString(2));
                String type = UtilsHelper.trim(rst.getString(3));
                // A type-1 org is its own area. It is the only kind of entry this method writes
                // into the cache.
                if (type.length() > 0 && type.equals("1")) {
                    areaNo = orgNo;
                    orgNoToAreaNo.put(orgNo, areaNo);
                    return areaNo;
                } else if (type.length() > 0 && orgParentNo_.length() > 0) {
                    if (orgNoToAreaNo.get(orgParentNo_) != null) {
                        areaNo = orgNoToAreaNo.get(orgParentNo_);
                        return areaNo;
                    } else {
                        areaNo = getAreaNoByOrgNo(orgParentNo_, orgNoToAreaNo);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        return areaNo;
    }

    /**
     * 获取当前操作者权限范围内的教学班
     */
    private String getAreaTeaclassIds(String userId, String termId) {
        // Reads the DomainID list configured for this admin and term and turns it into a quoted,
        // comma-separated list for an SQL IN clause. Returns an empty string when there is no row
        // or the value is blank.
        String areaTeaclassIds = "";
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT org.DomainID FROM Login_User_Domain org  ");
            sb.append(" WHERE org.AdminId = ? ");
            sb.append(" AND org.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, userId);
            pst.setString(2, termId);
            rst = pst.executeQuery();
            while (rst.next()) {
                // Each row overwrites the previous one, so with several rows only the last row's
                // value is returned.
                areaTeaclassIds = UtilsHelper.trim(rst.getString(1));
                if (StringUtils.isNotBlank(areaTeaclassIds)) {
                    // For example, a,b,c becomes 'a','b','c'.
                    areaTeaclassIds = "'" + areaTeaclassIds.replace(",", "','") + "'";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        return areaTeaclassIds;
    }

    /**
     * 查询当前学期、当前操作者权限范围内的课程表达式
     */
    public void getSubsections(String termId, String userId, Limit limit) {
        // Builds the subsection list the scheduler works on. It reads the term's open subsections
        // that overlap the selected weeks and belong to the operator's teach classes, and keeps
        // those that UtilsHelper.isSubIsOver accepts. Manual teach classes go straight into
        // subList. Class-group and elective-group members are collected by group and week pattern,
        // then replaced by merged subsections in putGroup. At the end, teacher exclusions are
        // turned into subsection exclusions.
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        Map<String, Set<String>> mutuallyTeaToSub = new HashMap<>();
        List<Subsection> subList = new ArrayList<>();
        // Reads the first and last entries of the weeks list, so getWeeksList must already have
        // stored a non-empty list sorted ascending.
        List<Integer> weekList = limit.getWeeksList();
        try {
            StringBuffer sb = new StringBuffer();
            //获取课程表达式信息
            sb.append(" SELECT s.ID,mm.adminClassIds,s.PK_TEACH_CLASS_ID,s.MAJOR_TEA_ID_STR,s.ADJUVANT_TEA_ID_STR,s.MATCH_ROOM_TYPE,s.CLASS_ROOM_ID_STR,s.ROOM_TYPE ");
            // Columns are read by position below: 1 id, 2 admin class ids, 3 teach class, 4 major
            // teachers, 5 adjuvant teachers, 9 week hour, 12 week type, 13 and 14 begin and end
            // week, 18 teach class type, 20 group id, 21 org number, 22 setting-over flag, 23
            // teach type, 24 execute term. Reordering the SELECT breaks those reads.
            sb.append(" ,s.WEEK_HOUR,s.KNOB_ROW,s.KNOB_ROW_NUM,s.WEEK_TYPE,s.WEEK_BEGIN,s.WEEK_END,t.PLAN_NUM,s.PLATFORM_SYS_TERM_ID ");
            sb.append(" ,t.ELECTIVE_TYPE,t.TEACH_CLASS_TYPE,t.KC_COURSE_ID,t.PK_GROUP_ID,t.PLATFORM_SYS_ORG_NO,s.IS_SETTING_OVER");
            sb.append(" ,t.TEACH_TYPE,t.EXECUTE_TERM");
            sb.append(" FROM pk_subsection s ");
            sb.append(" JOIN pk_teach_class t ON s.PK_TEACH_CLASS_ID = t.ID ");
            sb.append(" LEFT JOIN ( ");
            // The subquery concatenates each teach class's admin class ids into one comma list.
            // Its order does not matter, because the loop re-sorts the ids.
            sb.append("   SELECT m.PK_TEACH_CLASS_ID,group_concat(m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID) adminClassIds FROM pk_teaching_admin_class_middle m  ");
            sb.append("   GROUP BY m.PK_TEACH_CLASS_ID ORDER BY m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID ");
            sb.append(" ) mm ON mm.PK_TEACH_CLASS_ID = s.PK_TEACH_CLASS_ID ");
            sb.append(" JOIN kc_course c ON c.ID = t.KC_COURSE_ID ");
            sb.append(" WHERE 1 = 1 ");
            // Manual teach classes (type 1) are loaded only once their setting is marked over.
            // Other teach class types are loaded whatever that flag says.
            sb.append(" AND ( (t.TEACH_CLASS_TYPE = 1 AND s.IS_SETTING_OVER = 1) OR t.TEACH_CLASS_TYPE <> 1 )");
            sb.append(" AND s.IS_CLOSE = 0 ");
            sb.append(" AND s.PLATFORM_SYS_TERM_ID = ? ");
            sb.append(" AND c.HOUR_UNIT = 1 ");
            sb.append(" AND (s.MAJOR_TEA_ID_STR IS NOT NULL OR s.ADJUVANT_TEA_ID_STR IS NOT NULL) ");
            // Week overlap test: a subsection qualifies when it begins no later than the last
            // selected week and ends no earlier than the first. With weeks [3..10], a 1-4
            // subsection is kept and an 11-16 subsection is dropped.
            sb.append(" AND s.WEEK_BEGIN <=" + (weekList.size() > 1 ? weekList.get(weekList.size() - 1) : weekList.get(0)));
            sb.append(" AND s.WEEK_END >=" + weekList.get(0));
            //把当前操作者权限范围的教学班放入限制集合
            limit.setTeaclassIds(getAreaTeaclassIds(userId, termId));
            sb.append(" AND s.PK_TEACH_CLASS_ID IN (" + limit.getTeaclassIds() + ")");
            sb.append(" GROUP BY s.ID ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            // i is the next position in subList. It advances only when a subsection is appended
            // there, so each listed subsection's index equals its position.
            int i = 0;
            // Group members wait here as groupId -> "begin-end-weekType" -> members until putGroup
            // merges them.
            Map<String, Map<String, List<Subsection>>> teachGroup = new HashMap<>();
            Map<String, Map<String, List<Subsection>>> chooseGroup = new HashMap<>();
            Map<String, Subsection> subIdToSubMap = new HashMap<>();
            // Registered on limit before it is filled, because putGroup adds merged subsections
            // through limit.getSubIdToSubMap(), which is this same map object.
            limit.setSubIdToSubMap(subIdToSubMap);
            // getMap runs before the row loop, so limit already carries the per-subsection week
            // counts when it is passed to isSubIsOver.
            getMap(termId, limit);
            Map<String, String> orgNoToAreaNo = new HashMap<>();
            // Result-based parity for odd/even subsections. It is also kept on limit, where
            // mergeSub reads it.
            Map<String, Integer> subWeekType = getWeekTypeByResult(termId);
            limit.setSubWeekType(subWeekType);
            // These maps come from getLimitTeachGroup and getLimitChooseGroup. A group row passes
            // the check below only when its group is present, which also ensures putGroup later
            // finds the entry.
            Map<String, Set<String>> teachGroups = limit.getTeachGroups();//获取班组下所有小组id集合map
            Map<String, String> chooseGroups = limit.getChooseGroups();//选课组和选课组选课人数map
            while (rst.next()) {
                String subId = rst.getString(1);
                int weekHour = rst.getInt(9);
                int beginW = rst.getInt(13);
                int endW = rst.getInt(14);
                int week_type = rst.getInt(12);
                int teachClassType = rst.getInt(18);//1手工、2班组、3选课组
                String groupId = rst.getString(20);
                String teachClassId = rst.getString(3);
                int isSettingOver = rst.getInt(22);
                // A row is kept only when isContinue becomes true. A group id with a type other
                // than 2 or 3, or a group missing from its map, leaves it false, and the row is
                // skipped.
                boolean isContinue = false;
                if (groupId != null && groupId.length() > 0) {
                    if (teachClassType == 2) {//班组
                        if (teachGroups != null && teachGroups.get(groupId) != null) {
                            // Required hours scale with the number of little groups. For example,
                            // 2 hours per week and 3 little groups give 6.
                            int nowWeekHour = weekHour * teachGroups.get(groupId).size();
                            isContinue = UtilsHelper.isSubIsOver(limit, subId, nowWeekHour, beginW, endW, week_type);
                        }
                    } else if (teachClassType == 3) {//选课组
                        if (chooseGroups != null && chooseGroups.get(groupId) != null) {
                            // Scaled by the group's CHOOSE_NUM, which must be numeric text or
                            // parseInt throws. For example, 2 hours and CHOOSE_NUM "4" give 8.
                            int nowWeekHour = weekHour * Integer.parseInt(chooseGroups.get(groupId));
                            isContinue = UtilsHelper.isSubIsOver(limit, subId, nowWeekHour, beginW, endW, week_type);
                        }
                    }
                } else {
                    // Rows without a group are checked against their own week hour.
                    isContinue = UtilsHelper.isSubIsOver(limit, subId, weekHour, beginW, endW, week_type);
                }
                if (isContinue) {
                    String orgclassIds = UtilsHelper.trim(rst.getString(2));
                    // Sorts the admin class ids as strings, so equal sets give equal text whatever
                    // order the concatenation produced. For example, "c3,a1,b2" becomes
                    // "a1,b2,c3".
                    if (orgclassIds != null && orgclassIds.length() > 0) {
                        String[] str_attr = orgclassIds.split(",");
                        Arrays.sort(str_attr);
                        orgclassIds = "";
                        for (String s : str_attr) {
                            orgclassIds += (s + ",");
                        }
                        // Drops the trailing comma the loop added.
                        orgclassIds = orgclassIds.substring(0, (orgclassIds.length() - 1));
                    }
                    String majoryTeaIds = UtilsHelper.trim(rst.getString(4));//专业教师id
                    String adjuvantTeaIds = UtilsHelper.trim(rst.getString(5));//辅助教师id
                    // Group members also receive the current i, but they are never appended to
                    // subList, so their index does not mark a list position.
                    Subsection vo = new Subsection(i, subId, orgclassIds, teachClassId, majoryTeaIds, adjuvantTeaIds,
                            rst.getInt(6), rst.getString(7), rst.getString(8), weekHour, rst.getInt(10), rst.getInt(11),
                            week_type, beginW, endW, rst.getInt(15), rst.getString(16), rst.getInt(17), teachClassType, rst.getString(19),
                            groupId, isSettingOver);
                    int teachType = rst.getInt(23);//教学方式
                    int executeTerm = rst.getInt(24);//执行学期
                    // Stored per teach class as "teachType,executeTerm", e.g. "2,1". A later row
                    // for the same teach class overwrites it.
                    limit.getTeaClassIdToSZMap().put(teachClassId,teachType+","+executeTerm);

                    // Odd/even subsections take the parity of an existing result when one exists.
                    // Otherwise they stay at type 4 with the odd/even flag set.
                    if (week_type == 4) {
                        Integer weekType = subWeekType.get(subId);
                        if (null != weekType) {
                            vo.setWeekType(weekType);//有结果的单双周
                        } else {
                            vo.setSigOrDoub(true);//没结果的单双周
                            vo.setWeekType(4);
                        }
                    }
                    String orgNo = UtilsHelper.trim(rst.getString(21));//教学班所属单位
                    // Area lookups share orgNoToAreaNo across all rows, so a cached org is not
                    // queried again during this load.
                    String areaNo = getAreaNoByOrgNo(orgNo, orgNoToAreaNo);//根据管理单位id，查询到隶属校区
                    vo.setAreaNo(areaNo);
                    subIdToSubMap.put(subId, vo);
                    // Pattern key built from the row's begin week, end week and raw week type. For
                    // example, weeks 1-16 with type 4 give "1-16-4". Members of one group with the
                    // same key are merged together.
                    String str = beginW + "-" + endW + "-" + week_type;//周次-周型拼串
                    // -1 marks an unset bound. The min and max span every kept subsection, group
                    // members included.
                    if (limit.getMinWeek() == -1 || limit.getMinWeek() > beginW) {
                        limit.setMinWeek(beginW);
                    }
                    if (limit.getMaxWeek() == -1 || limit.getMaxWeek() < endW) {
                        limit.setMaxWeek(endW);
                    }
                    // Class-group (2) and elective-group (3) members are only collected here. They
                    // enter subList later as merged subsections.
                    if (teachClassType == 2) {
                        Map<String, List<Subsection>> m = new HashMap<>();
                        List<Subsection> list = new ArrayList<>();
                        if (teachGroup.get(groupId) != null) {
                            m = teachGroup.get(groupId);
                            if (m.get(str) != null) {
                                list = m.get(str);
                            }
                        }
                        list.add(vo);
                        m.put(str, list);
                        teachGroup.put(groupId, m);
                    } else if (teachClassType == 3) {
                        Map<String, List<Subsection>> m = new HashMap<>();
                        List<Subsection> list = new ArrayList<>();
                        if (chooseGroup.get(groupId) != null) {
                            m = chooseGroup.get(groupId);
                            if (m.get(str) != null) {
                                list = m.get(str);
                            }
                        }
                        list.add(vo);
                        m.put(str, list);
                        chooseGroup.put(groupId, m);
                    } else {
                        // Manual subsections are registered per week and listed at once. Their
                        // teachers are then mapped to them for the exclusion step at the end.
                        putWSubIndexsMap(limit, vo);//把该vo放入限制对象对应的周次集合里
                        subList.add(vo);
                        i++;
                        // Major and adjuvant ids go into one set, so a teacher named in both lists
                        // is linked once.
                        Set<String> teaSet = new HashSet<>();
                        if (adjuvantTeaIds.length() > 0) {
                            teaSet.addAll(Arrays.asList(adjuvantTeaIds.split(",")));
                        }
                        if (majoryTeaIds.length() > 0) {
                            teaSet.addAll(Arrays.asList(majoryTeaIds.split(",")));
                        }
                        for (String teaId : teaSet) {
                            Set<String> set = mutuallyTeaToSub.get(teaId);
                            if (set == null) {
                                set = new HashSet<>();
                            }
                            set.add(subId);
                            mutuallyTeaToSub.put(teaId, set);
                        }
                    }
                }
            }

            // Elective groups are merged before class groups. The returned next index is passed
            // on, so merged subsections keep indexes equal to their subList positions.
            if (!chooseGroup.isEmpty()) {//选课组：把它合并成一个虚拟合并课程表达式
                i = putGroup(termId, subList, i, chooseGroup, limit, mutuallyTeaToSub, 3);
            }
            if (!teachGroup.isEmpty()) {//班组：把它合并成一个虚拟合并课程表达式
                // The returned index is not needed after the last merge.
                putGroup(termId, subList, i, teachGroup, limit, mutuallyTeaToSub, 2);
            }
            // The same map object was registered at the start; it is set again after merging.
            limit.setSubIdToSubMap(subIdToSubMap);//填充课程表达式id和课程表达式对象的映射
            // A per-entry property copy made after merging, so it also holds the merged
            // subsections and the orgclassIds that putGroup unified. Spring's copyProperties
            // copies field values, so nested objects are shared rather than copied.
            Map<String, Subsection> subIdToSubMapCopy = new HashMap<>();
            copyThisMap(subIdToSubMap, subIdToSubMapCopy);
            limit.setSubIdToSubMapCopy(subIdToSubMapCopy);
            // Static setter: the org-to-area cache is kept on the Limit class, not on this
            // instance.
            Limit.setOrgNoToAreaNo(orgNoToAreaNo);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        // Runs after the finally block, so limit gets the list even when the query failed part way
        // through.
        limit.setSubList(subList);

        // Turns teacher exclusions into subsection exclusions. For each teacher A and A's excluded
        // teachers, every subsection taught by A is linked to every subsection taught by any of
        // them, in both directions. Example: T1 excludes T2, T1 teaches S1, and T2 teaches S2 and
        // S3; the result is S1 -> {S2, S3}, S2 -> {S1}, S3 -> {S1}. limit.getMutuallyTea() is
        // iterated directly, so getLimitMutually must run first.
        Map<String, Set<String>> mutuallySub = new HashMap<>();
        Map<String, Set<String>> mutuallyTea = limit.getMutuallyTea();
        for (Map.Entry<String, Set<String>> entry : mutuallyTea.entrySet()) {
            String thisTea = entry.getKey();
            Set<String> otherSubsA = mutuallyTeaToSub.get(thisTea);
            // Teachers with no loaded subsection contribute nothing.
            if (!UtilsHelper.isNotNullSet(otherSubsA)) {
                continue;
            }
            Set<String> otherTeas = entry.getValue();
            Set<String> otherSubsB = new HashSet<>();
            for (String teaId : otherTeas) {
                if (mutuallyTeaToSub.get(teaId) != null) {
                    otherSubsB.addAll(mutuallyTeaToSub.get(teaId));
                }
            }
            for (String subId : otherSubsA) {
                Set<String> allOther = mutuallySub.get(subId);
                if (allOther == null) {
                    allOther = new HashSet<>();
                }
                allOther.addAll(otherSubsB);
                mutuallySub.put(subId, allOther);
            }
            // The reverse direction. Because getLimitMutually stores each pair under both
            // teachers, every pair is visited twice, and the sets absorb the repeats.
            for (String subId : otherSubsB) {
                Set<String> allOther = mutuallySub.get(subId);
                if (allOther == null) {
                    allOther = new HashSet<>();
                }
                allOther.addAll(otherSubsA);
                mutuallySub.put(subId, allOther);
            }
        }
        limit.setMutuallySub(mutuallySub);
    }

    /**
     * Fills the copy map with a fresh Subsection per key, with properties copied from the
     * original. Reassigning a field on one side then does not show on the other.
     */
    private void copyThisMap(Map<String, Subsection> subIdToSubMap, Map<String, Subsection> subIdToSubMapCopy) {
        for (Map.Entry<String, Subsection> sub : subIdToSubMap.entrySet()) {
            String key = sub.getKey();
            Subsection newSub = new Subsection();
            BeanUtils.copyProperties(sub.getValue(), newSub);
            subIdToSubMapCopy.put(key, newSub);
        }
    }

    /**
     * 把subsection放入限制对象对应的周次集合里
     *
     * @param limit 限制的对象
     * @param vo    要放入集合的对象
     */
    private void putWSubIndexsMap(Limit limit, Subsection vo) {
        // Records the subsection's index under every week it runs in, creating limit's week map on
        // first use. Week type 2 skips even weeks, type 3 skips odd weeks, and any other type
        // takes every week.
        Map<Integer, List<Integer>> wSubIndexsMap = limit.getSubMap();
        if (null == wSubIndexsMap) {
            wSubIndexsMap = new HashMap<>();
        }
        int index = vo.getIndex();
        int w_b = vo.getBeginWeek();
        int w_e = vo.getEndWeek();
        // Begin 3 and end 8 with type 2 give weeks 3, 5 and 7; with type 3 they give 4, 6 and 8.
        for (int w = w_b; w <= w_e; w++) {
            int weekType = vo.getWeekType();
            if ((weekType == 2 && w % 2 == 0) || (weekType == 3 && w % 2 != 0)) {
                continue;
            }
            List<Integer> voList = wSubIndexsMap.get(w);
            if (voList == null) {
                voList = new ArrayList<>();
            }
            // A subsection registered twice is still listed once per week.
            if (!voList.contains(index)) {
                voList.add(index);
            }
            wSubIndexsMap.put(w, voList);
        }
        // Set back on limit, because a map created above would otherwise be lost.
        limit.setSubMap(wSubIndexsMap);
    }

    /**
     * Replaces each group's members with merged subsections and returns the next free index. For
     * each group and week pattern, members are merged only when all of them have their setting
     * marked over. A class group (type 2) is merged only when it has as many members as little
     * groups, and gives one merged subsection per generated group name. An elective group (type 3)
     * gives one merged subsection whose week hour is CHOOSE_NUM times the first member's. Merged
     * ids, member lists and teacher links are added to limit, subList and mutuallyTeaToSub.
     */
    private int putGroup(String termId, List<Subsection> subList, int i, Map<String, Map<String, List<Subsection>>> groups,
                         Limit limit, Map<String, Set<String>> mutuallyTeaToSub,int groupType) {
        for (Map.Entry<String, Map<String, List<Subsection>>> m : groups.entrySet()) {
            String groupId = m.getKey();
            for (Map.Entry<String, List<Subsection>> mm : m.getValue().entrySet()) {
                List<Subsection> sub_list = mm.getValue();
                // One member with IS_SETTING_OVER 0 holds back the whole pattern, which is then
                // neither merged nor listed.
                boolean isOver = true;
                for (Subsection sub : sub_list) {
                    if (sub.getIsSettingOver() == 0) {
                        isOver = false;
                        break;
                    }
                }
                if (isOver) {
                    // The first member supplies the shared values, and its admin class ids are
                    // copied onto every member.
                    Subsection su = sub_list.get(0);
                    //同一个班组、一样的周次，行政班应该是一样的
                    for (Subsection sub : sub_list) {
                        sub.setOrgclassIds(su.getOrgclassIds());
                    }
                    // Maps each merged id to its member list. It is created here when limit has
                    // none and stored back after the pattern is handled.
                    Map<String, List<Subsection>> mergeSub = limit.getMergeSubByGroupsMap();
                    if (mergeSub == null) {
                        mergeSub = new HashMap<>();
                    }
                    int weekHour = su.getWeekHour();
                    if (groupType == 2) {
                        //小组拆开排
                        Set<String> littleGroups = limit.getTeachGroups().get(groupId);
                        // Without configured little groups, nothing is merged for this class
                        // group.
                        if (UtilsHelper.isNotNullSet(littleGroups)) {//没配小组，需要配了才算
                            int groupNum = littleGroups.size();//小组个数
                            // For example, 3 little groups but only 2 member subsections: the
                            // pattern is skipped.
                            if(groupNum != sub_list.size()){//班组下每个小组都配置了课程表达式才合并
                                continue;
                            }
                            // One merged subsection is made per key of the map createGroupResult
                            // returns; only those keys are used, as group names.
                            Map<String, List<String>> m_x = UtilsHelper.createGroupResult(groupNum);
                            for (Map.Entry<String, List<String>> x : m_x.entrySet()) {
                                String groupName = x.getKey();
                                // The merged id is groupId@pattern@name, e.g. "G1@1-16-4@A".
                                // getHasExistResult builds ids in this shape to match existing
                                // results.
                                String subId = groupId + "@" + mm.getKey()+"@"+groupName;
                                Subsection vo = mergeSub(termId, i, subId, groupId, sub_list, weekHour, limit);
                                vo.setTeachGroupName(groupName);
                                vo.setAreaNo(su.getAreaNo());
                                // Merged subsections take the next indexes and are listed, indexed
                                // per week and added to the id map, the same way manual ones are.
                                limit.getSubIdToSubMap().put(vo.getSubId(), vo);
                                subList.add(vo);
                                putWSubIndexsMap(limit, vo);
                                i++;
                                // The first member list stored for an id is kept.
                                if (mergeSub.get(subId) == null) {
                                    mergeSub.put(subId, sub_list);
                                }

                                // The merged subsection's two teacher lists are pooled into one
                                // set, and each teacher is linked to the merged id for the
                                // exclusion step.
                                String majoryTeaIds = UtilsHelper.trim(vo.getAdjuvantTeaIds());
                                String adjuvantTeaIds = UtilsHelper.trim(vo.getMajoryTeaIds());
                                Set<String> teaSet = new HashSet<>();
                                if (adjuvantTeaIds.length() > 0) {
                                    teaSet.addAll(Arrays.asList(adjuvantTeaIds.split(",")));
                                }
                                if (majoryTeaIds.length() > 0) {
                                    teaSet.addAll(Arrays.asList(majoryTeaIds.split(",")));
                                }
                                if (UtilsHelper.isNotNullSet(teaSet)) {
                                    for (String teaId : teaSet) {
                                        Set<String> set = mutuallyTeaToSub.get(teaId);
                                        if (set == null) {
                                            set = new HashSet<>();
                                        }
                                        set.add(subId);
                                        mutuallyTeaToSub.put(teaId, set);
                                    }
                                }
                            }
                        }
                    } else if (groupType == 3) {
                        // An elective group gets a single merged id, groupId@pattern, e.g.
                        // "G2@1-16-2".
                        String subId = groupId + "@" + mm.getKey();
                        //选课表达式周课时为选课组需要的C人的上课量
                        weekHour = Integer.parseInt(limit.getChooseGroups().get(groupId)) * su.getWeekHour();
                        // CHOOSE_NUM "3" and a member week hour of 2 give a merged week hour of 6.
                        Subsection vo = mergeSub(termId, i, subId, groupId, sub_list, weekHour, limit);
                        vo.setAreaNo(su.getAreaNo());
                        limit.getSubIdToSubMap().put(vo.getSubId(), vo);
                        subList.add(vo);
                        putWSubIndexsMap(limit, vo);
                        i++;
                        if (mergeSub.get(subId) == null) {
                            mergeSub.put(subId, sub_list);
                        }

                        String majoryTeaIds = UtilsHelper.trim(vo.getAdjuvantTeaIds());
                        String adjuvantTeaIds = UtilsHelper.trim(vo.getMajoryTeaIds());
                        Set<String> teaSet = new HashSet<>();
                        if (adjuvantTeaIds.length() > 0) {
                            teaSet.addAll(Arrays.asList(adjuvantTeaIds.split(",")));
                        }
                        if (majoryTeaIds.length() > 0) {
                            teaSet.addAll(Arrays.asList(majoryTeaIds.split(",")));
                        }
                        if (UtilsHelper.isNotNullSet(teaSet)) {
                            for (String teaId : teaSet) {
                                Set<String> set = mutuallyTeaToSub.get(teaId);
                                if (set == null) {
                                    set = new HashSet<>();
                                }
                                set.add(subId);
                                mutuallyTeaToSub.put(teaId, set);
                            }
                        }
                    }
                    limit.setMergeSubByGroupsMap(mergeSub);
                }
            }
        }
        // Callers pass this back in as the starting index for the next group type.
        return i;
    }

    /**
     * 把同一wb-we-wt-groupId合并成一个课程表达式，主要用于班组、选课组的合并
     *
     * @param subId        如果选课组：选课组id@周次串；如果班组：班组id@周次串@小组名
     * @param groupId      班组或选课组id
     * @param sub_list     wb-we-wt-groupId的四元组对应的课程表达式集合
     * @param weekHour     总周课时
     *                     选课组就是 ： 需要选课组配置的人数（C人）* 课程表达式周课时
     *                     班组就是课程表达式周课时
     * @return 合并后的（大）课程表达式对象
     */
    private Subsection mergeSub(String termId, int i, String subId, String groupId, List<Subsection> sub_list,
                                int weekHour, Limit limit) {
        // Builds one subsection from a member list. Scalar settings come from the first member,
        // while teach class ids, course ids, major and adjuvant teacher ids and room ids are
        // concatenated across members without repeats. The result carries the given id, index and
        // week hour and is marked setting over (1).
        Subsection su = sub_list.get(0);
        String orgclassIds = su.getOrgclassIds();
        int matchRoomType = su.getMatchRoomType();
        String classRoomType = su.getClassRoomType();
        int row = su.getRow();
        int rowNums = su.getRowNums();
        int weekType = su.getWeekType();
        int beginW = su.getBeginWeek();
        int endW = su.getEndWeek();
        int planNum = su.getPlanNumber();
        int eleType = su.getElectiveType();
        int teachClassType = su.getTeachClassType();
        StringBuffer teaClassId = new StringBuffer();
        StringBuffer majoryTeaIds = new StringBuffer();
        StringBuffer adjuvantTeaIds = new StringBuffer();
        StringBuffer roomIds = new StringBuffer();
        StringBuffer courseId = new StringBuffer();
        Map<String, Integer> subWeekType = limit.getSubWeekType();
        for (Subsection sub : sub_list) {
            String s_teaClassId = sub.getTeaClassId();
            // An id is appended only when indexOf finds it nowhere in the text built so far. A
            // comma goes before every id except the first.
            if (teaClassId.indexOf(s_teaClassId) == -1) {
                if (teaClassId.length() != 0) {
                    teaClassId.append(",");
                }
                teaClassId.append(s_teaClassId);
            }
            String s_courseId = sub.getCourseId();
            if (courseId.indexOf(s_courseId) == -1) {
                if (courseId.length() != 0) {
                    courseId.append(",");
                }
                courseId.append(s_courseId);
            }
            // Teacher strings are split on commas, so each id is checked and added separately.
            String mTea = sub.getMajoryTeaIds();
            String[] mAttr = mTea.split(",");
            for (String mA : mAttr) {
                if (majoryTeaIds.indexOf(mA) == -1) {
                    if (majoryTeaIds.length() != 0) {
                        majoryTeaIds.append(",");
                    }
                    majoryTeaIds.append(mA);
                }
            }
            String aTea = sub.getAdjuvantTeaIds();
            mAttr = aTea.split(",");
            for (String mA : mAttr) {
                if (adjuvantTeaIds.indexOf(mA) == -1) {
                    if (adjuvantTeaIds.length() != 0) {
                        adjuvantTeaIds.append(",");
                    }
                    adjuvantTeaIds.append(mA);
                }
            }
            // Rooms are gathered only from members whose matchRoomType is 1 or 2.
            if (sub.getMatchRoomType() == 1 || sub.getMatchRoomType() == 2) {
                String room = sub.getRoomIds();
                mAttr = room.split(",");
                for (String mA : mAttr) {
                    if (roomIds.indexOf(mA) == -1) {
                        if (roomIds.length() != 0) {
                            roomIds.append(",");
                        }
                        roomIds.append(mA);
                    }
                }
            }
            // If the first member is odd/even (4), the first member with a known result parity
            // sets the merged type. After that weekType is no longer 4, so later members are not
            // consulted.
            if (weekType == 4) {
                if (subWeekType != null && subWeekType.size() > 0) {
                    Integer wt = subWeekType.get(sub.getSubId());
                    if (wt != null) {
                        weekType = wt;
                    }
                }
            }
        }
        // With no known parity, the merged subsection defaults to odd weeks (2).
        if (weekType == 4) {
            weekType = 2;
        }
        Subsection new_sub = new Subsection(i, subId, orgclassIds, teaClassId.toString(), majoryTeaIds.toString(), adjuvantTeaIds.toString(),
                matchRoomType, roomIds.toString(), classRoomType, weekHour, row, rowNums, weekType, beginW, endW, planNum,
                termId, eleType, teachClassType, courseId.toString(), groupId, 1);
        return new_sub;
    }

    /**
     * 保存排课结果
     */
    public String batchSaveArrangeCourse(Limit limit, List<Result> voList, String userId) {
        // Inserts the given results in one batch and one transaction. Returns the ids of the
        // current user's manual blank-slot records that the new results occupy, as a quoted comma
        // list such as 'p1','p2'. A null or empty list returns an empty string without touching
        // the database.
        StringBuffer deleteStr = new StringBuffer();
        if (voList == null || voList.size() == 0) {
            return deleteStr.toString();
        }
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            // Auto-commit is turned off so the whole batch commits together.
            conn.setAutoCommit(false);
            StringBuffer sb = new StringBuffer();
            sb.append(" INSERT INTO pk_schedule_results_client( ");
            sb.append(" ID,WEEK,DAY,TIME_TYPE,KNOB,PK_SUBSECTION_ID,PK_TEACH_LITTLE_GROUP_ID,PLATFORM_SYS_TERM_ID,PLATFORM_SYS_ORG_NO ");
            sb.append(" ,PK_TEACH_CLASS_ID,MAJOR_TEA_ID_STR,ADJUVANT_TEA_ID_STR,CLASS_ROOM_ID_STR ");
            sb.append(" ,IS_AUTO,PLATFORM_SYS_USER_ID,CREATE_TIME,TEACHING_ADMIN_CLASS_ID_STR,TEACH_GROUP_NAME,TEACH_LITTLE_GROUP_NAME,Update_Time ");
            sb.append(" ) ");
            // Builds 20 comma-separated placeholders, one per column listed above.
            int ii = 20;
            String str = "";
            for (int i = 0; i < ii; i++) {
                str += "?";
                if (i < (ii - 1)) {
                    str += ",";
                }
            }
            sb.append("VALUES(" + str + ")");
            ps = conn.prepareStatement(sb.toString());
            // One timestamp string from UtilsHelper.nowDate serves as both create time and update
            // time for every row.
            String date_str = UtilsHelper.nowDate;
            Map<String, String> blankSlots = limit.getBlankSlots();
            for (Result a : voList) {
                int week = a.getWeek();
                int day = a.getDay();
                int timeType = a.getTimeType();
                int knob = a.getKnob();
                // Same "week-day-timeType-knob" shape that getWeekCalendar uses for blankSlots
                // keys, e.g. "5-2-1-3".
                String key = week + "-" + day + "-" + timeType + "-" + knob;
                String roomIds = a.getRoomIds();
                // Rooms, admin classes and teachers are each checked, so a blank record is
                // released when any one of them is placed in its slot.
                putBanSet(key, roomIds, blankSlots, deleteStr);
                String orgIds = a.getOrgclassIds();
                putBanSet(key, orgIds, blankSlots, deleteStr);
                // Adjuvant and major teacher ids are joined into one comma list. Empty pieces are
                // skipped inside putBanSet.
                String teaIds = a.getAdjuvantTeaIds() + "," + a.getMajoryTeaIds();
                putBanSet(key, teaIds, blankSlots, deleteStr);

                String id = UtilsHelper.createGUID();
                ps.setString(1, id);
                ps.setInt(2, week);
                ps.setInt(3, day);
                ps.setInt(4, timeType);
                ps.setInt(5, knob);
                ps.setString(6, a.getSubId());
                ps.setString(7, a.getLittleGroupId());
                ps.setString(8, a.getTermId());
                ps.setString(9, a.getAreaId());
                ps.setString(10, a.getTeachclassId());
                ps.setString(11, a.getMajoryTeaIds());
                ps.setString(12, a.getAdjuvantTeaIds());
                ps.setString(13, a.getRoomIds());
                // IS_AUTO is 1 for every row saved here.
                ps.setInt(14, 1);
                ps.setString(15, userId);
                ps.setString(16, date_str);
                ps.setString(17, a.getOrgclassIds());
                ps.setString(18, a.getTeachGroupName());
                ps.setString(19, a.getTeachGroupLittleName());
                ps.setString(20, date_str);
                ps.addBatch();
            }
            // SQL failures are rethrown unchecked, so a caller gets no delete list when the insert
            // fails.
            ps.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            closeCRPS(conn, null, ps, null);
        }
        return deleteStr.toString();
    }

    /**
     * For each non-empty id in idStr, looks up "key@id" in blankSlots and appends any record id
     * found, quoted and comma-separated, to deleteStr. For example, key "5-2-1-3" and room r1 with
     * blankSlots["5-2-1-3@r1"] = "p7" appends 'p7'.
     */
    private void putBanSet(String key, String idStr, Map<String, String> blankSlots,
                           StringBuffer deleteStr) {
        if (idStr != null && idStr.length() > 0) {
            String[] id_attr = idStr.split(",");
            for (String id : id_attr) {
                if (id.length() > 0) {
                    String v = blankSlots.get(key + "@" + id);
                    if (v != null && v.length() > 0) {
                        if (deleteStr.length() > 0) {
                            deleteStr.append(",");
                        }
                        deleteStr.append("'").append(v).append("'");
                    }
                }
            }
        }
    }

    /**
     * Writes one operate record with OPERATE_TYPE 2 for each id in deleteStr, in a single batch
     * and transaction. An empty deleteStr yields no rows.
     */
    public void batchSaveOperate(String userId, String deleteStr, String termId) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            conn.setAutoCommit(false);
            StringBuffer sb = new StringBuffer();
            sb.append(" INSERT INTO pk_schedule_results_client_operate_record( ");
            sb.append(" ID,PK_SCHEDULE_RESULTS_CLIENT_ID,OPERATE_TYPE,CREATE_TIME,PLATFORM_SYS_USER_ID,PLATFORM_SYS_TERM_ID ");
            sb.append(" ) ");
            int ii = 6;
            String str = "";
            for (int i = 0; i < ii; i++) {
                str += "?";
                if (i < (ii - 1)) {
                    str += ",";
                }
            }
            sb.append("VALUES(" + str + ")");
            ps = conn.prepareStatement(sb.toString());
            String date_str = UtilsHelper.nowDate;
            // Splitting "'p1','p2'" gives "'p1'" and "'p2'", and empty pieces are skipped. The
            // quotes are removed before the id is stored.
            for (String delId : deleteStr.split(",")) {
                if (delId.length() > 0) {
                    String id = UtilsHelper.createGUID();
                    ps.setString(1, id);
                    delId = delId.replace("'", "");
                    ps.setString(2, delId);
                    ps.setInt(3, 2);
                    ps.setString(4, date_str);
                    ps.setString(5, userId);
                    ps.setString(6, termId);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            closeCRPS(conn, null, ps, null);
        }
    }

    /**
     * Deletes the result rows whose ids appear in deleteStr. The text goes inside IN (...) as
     * given, so it must already be the quoted comma list that batchSaveArrangeCourse returns.
     */
    public void batchDeleteResult(String deleteStr) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            conn.setAutoCommit(false);
            StringBuffer sb = new StringBuffer();
            sb.append(" DELETE FROM pk_schedule_results_client WHERE ");
            sb.append(" ID IN (" + deleteStr + ") ");
            ps = conn.prepareStatement(sb.toString());
            ps.execute();
            conn.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            closeCRPS(conn, null, ps, null);
        }
    }

    /**
     * Sets limit's weeks list. A non-empty list from the caller is sorted in place and used as is.
     * Otherwise the list covers every week from the smallest WEEK_BEGIN to the largest WEEK_END of
     * the term's subsections; for example, 1 and 18 give [1..18].
     */
    public void getWeeksList(String termId, List<Integer> weeksList, Limit limit) {
        if (null != weeksList && weeksList.size() > 0) {//通过接口传参来设置教学周
            Collections.sort(weeksList);
            limit.setWeeksList(weeksList);
            return;
        }
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        int endWeek = 0, beginWeek = 0;
        try {
            StringBuffer sb = new StringBuffer();
            // An aggregate without GROUP BY returns one row even when the term has no subsections,
            // and its NULLs read as 0.
            sb.append(" SELECT MIN(s.WEEK_BEGIN),MAX(s.WEEK_END) FROM pk_subsection s WHERE s.PLATFORM_SYS_TERM_ID = ?");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            while (rst.next()) {
                beginWeek = rst.getInt(1);
                endWeek = rst.getInt(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        //获取当前选中学期的最大最小教学周
        List<Integer> week_lis = new ArrayList<>();
        // For an empty term or a failed query both bounds stay 0, and the list becomes [0].
        for (int i = beginWeek; i <= endWeek; i++) {
            week_lis.add(i);
        }
        limit.setWeeksList(week_lis);
    }

    /**
     * Loads every classroom with its building's org number. Each room goes into two lists, keyed
     * "type@areaNo" and plain "type", so rooms of a type can be found within one area or anywhere.
     * The same Room object sits in both lists.
     */
    public Map<String, List<Room>> getRooms(Limit limit) {
        Map<String, List<Room>> map = new HashMap<>();
        // Static map on Limit that must already exist, since rooms are put into it without a null
        // check. getHasExistResult reads it to infer areas.
        Map<String, String> roomToAreaNo = Limit.getRoomToAreaNo();
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT r.ID,r.TYPE,b.PLATFORM_SYS_ORG_ORG_NO FROM platform_sys_class_room r ");
            sb.append(" JOIN platform_sys_building b ON b.ID = r.PLATFORM_SYS_BUILDING_ID ");
            pst = con.prepareStatement(sb.toString());
            rst = pst.executeQuery();
            while (rst.next()) {
                String roomId = rst.getString(1);
                String type = rst.getString(2);
                String areaNo = UtilsHelper.trim(rst.getString(3));
                // For example, a room of type "2" in area "100" lands in both "2@100" and "2".
                List<Room> roomIds_area = map.get(type+"@"+areaNo);
                if (roomIds_area == null) {
                    roomIds_area = new ArrayList<>();
                }
                Room room = new Room(roomId, type, 0);
                roomIds_area.add(room);
                map.put(type+"@"+areaNo, roomIds_area);
                List<Room> roomIds = map.get(type);
                if (roomIds == null) {
                    roomIds = new ArrayList<>();
                }
                roomIds.add(room);
                map.put(type, roomIds);
                roomToAreaNo.put(roomId, areaNo);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con,rst,pst,null);
        }
        return map;
    }

    /**
     * Loads calendar-level limits through several queries on one connection: banned weeks per
     * admin class and room, the weekly loop shape, locked and blank slots, and banned or
     * discouraged slots. It then expands the loop shape into usable and choose slot maps. userId
     * separates other users' locks from the current user's blank slots.
     */
    public void getWeekCalendar(String termId, String userId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取学期教学日历
            StringBuffer sb = new StringBuffer();
            // Teaching-process activities with IS_PK 0 mark weeks in which an admin class cannot
            // be scheduled. Each row adds one week, so the list can contain repeats.
            sb.append(" SELECT p.TEACHING_ADMIN_CLASS_ID,p.ACTIVITY_WEEK FROM pk_teaching_process p ");
            sb.append(" JOIN pk_teaching_activity a ON p.PK_TEACHING_ACTIVITY_ID = a.ID ");
            sb.append(" WHERE a.IS_PK = 0 AND p.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, List<Integer>> map_bk = new HashMap<>();
            while (rst.next()) {
                String adminId = rst.getString(1);
                int week = rst.getInt(2);
                List<Integer> banWeeks = new ArrayList<>();
                if (map_bk.get(adminId) != null) {
                    banWeeks = map_bk.get(adminId);
                }
                banWeeks.add(week);
                map_bk.put(adminId, banWeeks);
            }
            // A null connection closes only this query's statement and result set, keeping the
            // connection open for the next query.
            closeCRPS(null, rst, pst, null);
            sb = new StringBuffer();
            // Subsections with fixed TEACH_WEEKS block those weeks for every admin class of their
            // teach class and for each room they name.
            sb.append(" SELECT m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID,sub.TEACH_WEEKS,sub.CLASS_ROOM_ID_STR FROM pk_subsection sub ");
            sb.append(" JOIN pk_teach_class t ON sub.PK_TEACH_CLASS_ID = t.ID ");
            sb.append(" JOIN pk_teaching_admin_class_middle m ON m.PK_TEACH_CLASS_ID = t.ID ");
            sb.append(" WHERE sub.TEACH_WEEKS IS NOT NULL  ");
            sb.append(" AND sub.TEACH_WEEKS != '' ");
            sb.append(" AND sub.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Set<Integer>> banWeeksRoom = new HashMap<>();
            while (rst.next()) {
                String adminId = rst.getString(1);
                String weeks = rst.getString(2);
                // Weeks are appended to the activity-week list from the first query when the class
                // already has one.
                List<Integer> banWeeks = map_bk.get(adminId);
                if (weeks != null && weeks.length() > 0) {
                    if (banWeeks == null) {
                        banWeeks = new ArrayList<>();
                    }
                    Set<Integer> weeksSet = new HashSet<>();
                    // For example, TEACH_WEEKS "3,5" adds 3 and 5 to the class's list and adds the
                    // set {3, 5} to each listed room.
                    for (String week : weeks.split(",")) {
                        if (week.length() > 0) {
                            banWeeks.add(Integer.parseInt(week));
                            weeksSet.add(Integer.parseInt(week));
                        }
                    }
                    map_bk.put(adminId, banWeeks);//包含进入班级的教学日历和进入班级的指定教室使用情况
                    String roomIds = rst.getString(3);
                    if (roomIds != null && roomIds.length() > 0) {
                        String[] roomIds_attr = roomIds.split(",");
                        for (String roomId : roomIds_attr) {
                            Set<Integer> set = banWeeksRoom.get(roomId);
                            if (set == null) {
                                set = new HashSet<>();
                            }
                            set.addAll(weeksSet);
                            banWeeksRoom.put(roomId, set);
                        }
                    }
                }
            }
            limit.setBanWeeksRoom(banWeeksRoom);
            limit.setBanWeeksClass(map_bk);
            // 获取周循环日历
            closeCRPS(null, rst, pst, null);
            sb = new StringBuffer();
            sb.append(" SELECT c.LOOP_DAYS,c.AM,c.PM,c.NIGHT FROM pk_teach_week_calendar c  ");
            sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ?");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            // If several rows exist, the last row read sets the loop days and the am, pm and night
            // slot counts.
            while (rst.next()) {
                limit.setLoopDays(rst.getInt(1));
                limit.setAm(rst.getInt(2));
                limit.setPm(rst.getInt(3));
                limit.setNight(rst.getInt(4));
            }

            //查询临时锁定
            closeCRPS(null, rst, pst, null);
            sb = new StringBuffer();
            // Temporary locks (LOCK_TYPE 2) that belong to no subsection. Columns 8 to 10 say
            // whether the lock is on admin classes, teachers or rooms.
            sb.append(" SELECT c.WEEK,c.DAY,c.TIME_TYPE,c.KNOB,c.PLATFORM_SYS_USER_ID,c.ID,c.PK_SUBSECTION_ID,TEACHING_ADMIN_CLASS_ID_STR,MAJOR_TEA_ID_STR,CLASS_ROOM_ID_STR FROM pk_schedule_results_client c ");
            sb.append(" WHERE c.LOCK_TYPE = 2 ");
            sb.append(" AND (c.PK_SUBSECTION_ID IS NULL OR c.PK_SUBSECTION_ID ='' )");
            sb.append(" AND c.PLATFORM_SYS_TERM_ID = ?");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Map<String, Set<String>>> lockSlots = new HashMap<>();
            Map<String, String> blankSlots = new HashMap<>();
            while (rst.next()) {
                int week = rst.getInt(1);
                int day = rst.getInt(2);
                int timeType = rst.getInt(3);
                int knob = rst.getInt(4);
                String userId_Str = rst.getString(5);
                String orgId = rst.getString(8);
                String teaId = rst.getString(9);
                String roomId = rst.getString(10);
                // Day-timeType-knob within the week, e.g. "2-1-3".
                String dtk = day + "-" + timeType + "-" + knob;
                // Other users' locks go into lockSlots. The current user's locks go into
                // blankSlots, which batchSaveArrangeCourse later releases.
                if (!userId_Str.trim().equals(userId.trim())) {//不是当前用户操作的手动空闲
                    String wKey = week + "@";
                    String key = "";
                    // The first non-blank of admin classes, teachers and rooms becomes the key,
                    // and its kind appends 1, 2 or 4 to the week key; week 5 with admin classes
                    // gives "5@1". With none of them set, the key is empty and the week key stays
                    // "5@".
                    if (StringUtils.isNotBlank(orgId)) {
                        key = orgId;
                        wKey += 1;
                    } else if (StringUtils.isNotBlank(teaId)) {
                        key = teaId;
                        wKey += 2;
                    } else if (StringUtils.isNotBlank(roomId)) {
                        key = roomId;
                        wKey += 4;
                    }
                    // Layout is "week@kind" -> id text -> set of day-timeType-knob. For example,
                    // another user's lock on c1 in week 5 at 2-1-3 lands in
                    // lockSlots["5@1"]["c1"].
                    Map<String, Set<String>> dtk_map = lockSlots.get(wKey);
                    if (dtk_map == null) {
                        dtk_map = new HashMap<>();
                    }
                    Set<String> dtk_set = dtk_map.get(key);
                    if (dtk_set == null) {
                        dtk_set = new HashSet<>();
                    }
                    dtk_set.add(dtk);
                    dtk_map.put(key, dtk_set);//Week@Type ==》key==》Fixed slot
                    lockSlots.put(wKey, dtk_map);
                } else {//当前用户操作的手动空闲
                    String pcId = rst.getString(6);
                    String key = "";
                    if (StringUtils.isNotBlank(orgId)) {
                        key = orgId;
                    } else if (StringUtils.isNotBlank(teaId)) {
                        key = teaId;
                    } else if (StringUtils.isNotBlank(roomId)) {
                        key = roomId;
                    }
                    // Key "week-day-timeType-knob@id" maps to the lock record ID. putBanSet looks
                    // up exactly this shape.
                    blankSlots.put(week + "-" + dtk + "@" + key, pcId);//Fixed slot-key==>pcId
                }
            }
            limit.setLockSlots(lockSlots);//其他用户锁定的slot
            limit.setBlankSlots(blankSlots);//手动空闲的slot

            //不能排和不建议排的时间
            closeCRPS(null, rst, pst, null);
            sb = new StringBuffer();
            sb.append(" SELECT b.`DAY`,b.TIME_TYPE,b.KNOB,b.BAN_TYPE FROM pk_teach_week_clandar_ban b  ");
            sb.append(" WHERE b.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Set<String> ban_slots = new HashSet<>();
            Set<String> choose_slots = new HashSet<>();
            Map<Integer,Map<Integer,Set<Integer>>> freeChooseSlots=new HashMap<>();
            while (rst.next()) {
                int day = rst.getInt(1);
                int timeType = rst.getInt(2);
                int knob = rst.getInt(3);
                int banType = rst.getInt(4);
                String dtk = day + "-" + timeType + "-" + knob;
                // BAN_TYPE 2 slots are only discouraged and stay available as choose slots; any
                // other value bans the slot outright.
                if (banType == 2) {//建议禁排
                    choose_slots.add(dtk);

                    // Discouraged slots are also kept nested as day -> timeType -> knobs.
                    Map<Integer, Set<Integer>> freeChoose_tk = freeChooseSlots.get(day);
                    if (freeChoose_tk == null) {
                        freeChoose_tk = new HashMap<>();
                    }
                    Set<Integer> k_set = freeChoose_tk.get(timeType);
                    if (k_set == null) {
                        k_set = new HashSet<>();
                    }
                    k_set.add(knob);
                    freeChoose_tk.put(timeType, k_set);
                    freeChooseSlots.put(day, freeChoose_tk);
                } else {//禁排
                    ban_slots.add(dtk);
                }
            }
            Map<Integer, Map<Integer, Set<Integer>>> usableSlots = new HashMap<>();
            Map<Integer, Map<Integer, Set<Integer>>> chooseSlots = new HashMap<>();
            int loopDays = limit.getLoopDays();
            int am = limit.getAm();
            int pm = limit.getPm();
            int night = limit.getNight();
            // For each day of the loop, timeType 1, 2 and 3 get the am, pm and night slot counts.
            // Days with no usable or choose slot are left out of the maps.
            for (int d = 1; d <= loopDays; d++) {//循环周内每天一次
                Map<Integer, Set<Integer>> map = new HashMap<>();
                if (UtilsHelper.isNotNull(usableSlots.get(d))) {
                    map = usableSlots.get(d);
                }
                Map<Integer, Set<Integer>> map_choose = new HashMap<>();
                if (UtilsHelper.isNotNull(chooseSlots.get(d))) {
                    map_choose = chooseSlots.get(d);
                }
                int timeType = 1;
                putWeekCalendar(ban_slots, choose_slots, am, d, timeType, map, map_choose);
                timeType = 2;
                putWeekCalendar(ban_slots, choose_slots, pm, d, timeType, map, map_choose);
                timeType = 3;
                putWeekCalendar(ban_slots, choose_slots, night, d, timeType, map, map_choose);
                if (!map.isEmpty()) {
                    usableSlots.put(d, map);
                }
                if (!map_choose.isEmpty()) {
                    chooseSlots.put(d, map_choose);
                }
            }
            limit.setUsableSlots(usableSlots);//可用时间slot
            limit.setChooseSlots(chooseSlots);//建议禁排slot
            limit.setFreeChooseSlots(freeChooseSlots);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Adds knobs 1..pm for one day and time type, where pm is the slot count for the timeType
     * passed in. A banned knob goes nowhere, a discouraged knob goes only into map_choose, and any
     * other knob goes into both. With am = 4, ban "1-1-2" and discouraged "1-1-3", day 1 timeType
     * 1 gives usable {1, 4} and choose {1, 3, 4}. Empty sets are not stored.
     */
    private void putWeekCalendar(Set<String> ban_slots,Set<String> choose_slots,
                                 int pm, int d, int timeType, Map<Integer, Set<Integer>> map,
                                 Map<Integer, Set<Integer>> map_choose) {
        Set<Integer> list = new HashSet<>();
        Set<Integer> list_choose = new HashSet<>();
        if (UtilsHelper.isNotNull(map.get(timeType))) {
            list = map.get(timeType);
        }
        if (UtilsHelper.isNotNull(map_choose.get(timeType))) {
            list_choose = map_choose.get(timeType);
        }
        for (int i = 1; i <= pm; i++) {//可用时间slot
            String dtk = d + "-" + timeType + "-" + i;
            if (!ban_slots.contains(dtk)) {//不在周循环日历禁排列表里
                if (!choose_slots.contains(dtk)) {
                    list.add(i);
                }
                list_choose.add(i);
            }
        }
        if (!list.isEmpty()) {
            map.put(timeType, list);
        }
        if (!list_choose.isEmpty()) {
            map_choose.put(timeType, list_choose);
        }
    }

    /**
     * Reads hard bans with their slots and groups them by LIMIT_TYPE: 1 admin class, 2 teacher, 3
     * course, 4 room. Each is stored as id -> set of "day-timeType-knob", and other limit types
     * are ignored.
     */
    public void getLimitBan(String termId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取硬性限制--禁排
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT b.LIMIT_TYPE,b.LIMIT_TYPE_ID,b.SET_TYPE,b.CHOOSE_TYPE,b.CHOOSE_TYPE_NUM,m.`DAY`,m.TIME_TYPE,m.KNOB  ");
            sb.append(" FROM pk_schedule_limit_ban b ");
            sb.append(" JOIN pk_schedule_limit_ban_slots_middle m ON b.ID = m.PK_SCHEDULE_LIMIT_BAN_ID ");
            sb.append(" WHERE b.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Set<String>> banClass = new HashMap<>();
            Map<String, Set<String>> banTea = new HashMap<>();
            Map<String, NonFixed> banNonFixedTea = new HashMap<>();
            Map<String, Set<String>> banCourse = new HashMap<>();
            Map<String, Set<String>> banRoom = new HashMap<>();
            while (rst.next()) {
                int limitType = rst.getInt(1);
                String limitTypeId = rst.getString(2);
                int setType = rst.getInt(3);
                int chooseType = rst.getInt(4);
                int chooseNum = rst.getInt(5);
                int day = rst.getInt(6);
                int timeType = rst.getInt(7);
                int knob = rst.getInt(8);
                // For example, day 2, timeType 1 and knob 3 give "2-1-3".
                String dtk = day + "-" + timeType + "-" + knob;
                switch (limitType) {
                    case 1://班级
                        putLimit(banClass, limitTypeId, dtk);
                        break;
                    case 2://教师
                        // CHOOSE_TYPE 1 is a fixed teacher ban. Any other value builds one
                        // NonFixed entry per teacher.
                        switch (chooseType) {
                            case 1:
                                putLimit(banTea, limitTypeId, dtk);
                                break;//固定禁排
                            default:
                                NonFixed nonFixed = new NonFixed();
                                Set<String> set = new HashSet<>();
                                // The first row seen for a teacher sets the set type, count and
                                // non-fixed kind; later rows only add slots.
                                if (UtilsHelper.isNotNull(banNonFixedTea.get(limitTypeId))) {
                                    nonFixed = banNonFixedTea.get(limitTypeId);
                                    set = nonFixed.getBanSlots();
                                } else {
                                    nonFixed.setSetType(setType);//设置类型
                                    nonFixed.setChooseNum(chooseNum);//禁排个数
                                    nonFixed.setNonFixedType(chooseType);//非固定禁排类型
                                }
                                if (!set.contains(dtk)) {
                                    set.add(dtk);
                                }
                                nonFixed.setBanSlots(set);
                                banNonFixedTea.put(limitTypeId, nonFixed);
                                break;
                        }
                        break;
                    case 3://课程
                        putLimit(banCourse, limitTypeId, dtk);
                        break;
                    case 4://教室
                        putLimit(banRoom, limitTypeId, dtk);
                        break;
                }
            }
            // Each map is set even when empty, so after a successful query limit holds non-null
            // ban maps.
            limit.setBanClass(banClass);//班级禁排时间slot
            limit.setBanCourse(banCourse);//课程禁排时间slot
            limit.setBanTea(banTea);//教师禁排时间slot
            limit.setBanRoom(banRoom);//教室禁排时间slot
            limit.setBanNonFixedTea(banNonFixedTea);//教师非固定禁排时间slot
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Reads priority slots. Only rows with LIMIT_TYPE 1 are kept, as id -> set of
     * "day-timeType-knob" in priorityTea.
     */
    public void getLimitPriority(String termId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取硬性限制--优先
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT p.LIMIT_TYPE,p.LIMIT_TYPE_ID,m.`DAY`,m.TIME_TYPE,m.KNOB FROM pk_schedule_limit_priority p  ");
            sb.append(" JOIN pk_schedule_limit_priority_slots_middle m ON m.PK_SCHEDULE_LIMIT_PRIORITY_ID = p.ID ");
            sb.append(" WHERE p.PLATFORM_SYS_TERM_ID = ?; ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Set<String>> priorityTea = new HashMap<>();
            while (rst.next()) {
                int limitType = rst.getInt(1);
                String limitTypeId = rst.getString(2);
                int day = rst.getInt(3);
                int timeType = rst.getInt(4);
                int knob = rst.getInt(5);
                String dtk = day + "-" + timeType + "-" + knob;
                switch (limitType) {
                    case 1:
                        putLimit(priorityTea, limitTypeId, dtk);
                        break;
                }
            }
            limit.setPriorityTea(priorityTea);//教师优先排课时间slot
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Reads even-distribution settings, using only LIMIT_TYPE 2 rows. Each id gets a Distribute
     * object, and teaDistributMap gets a code derived from the two flags.
     */
    public void getLimitDistribute(String termId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取硬性限制--均匀分布
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT b.LIMIT_TYPE,b.LIMIT_TYPE_ID,b.DISTRIBUTE_TYPE,b.IS_EVERY_DAY,b.IS_ALL_WEEKS,b.EVERY_DAY_MAX_SLOTS,b.CROSS_AREA_DAYS  ");
            sb.append(" FROM pk_schedule_limit_distribute b  ");
            sb.append(" WHERE b.PLATFORM_SYS_TERM_ID = ?; ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Distribute> distributeTea = new HashMap<>();
            Map<String, Integer> teaDistributeMap = new HashMap<>();
            while (rst.next()) {
                int limitType = rst.getInt(1);
                String limitTypeId = rst.getString(2);
                switch (limitType) {
                    case 2:
                        Distribute distribute = new Distribute();
                        distribute.setType(rst.getInt(3));
                        boolean isEveryDay = rst.getBoolean(4);
                        boolean isAllWeeks = rst.getBoolean(5);
                        // Codes: every day only -> 1, all weeks only -> 2, both -> 3. With neither
                        // flag, the id gets a Distribute but no code.
                        int is = 0;
                        if (isEveryDay && !isAllWeeks) {
                            is = 1;//单天
                        } else if (!isEveryDay && isAllWeeks) {
                            is = 2;//单周
                        } else if (isEveryDay && isAllWeeks) {
                            is = 3;
                        }
                        if (is > 0) {
                            teaDistributeMap.put(limitTypeId, is);
                        }
                        distribute.setIsEveryDay(isEveryDay);
                        distribute.setIsAllWeeks(isAllWeeks);
                        distribute.setMaxSlots(rst.getInt(6));
                        distribute.setSplitDays(rst.getDouble(7));
                        // A later row for the same id replaces the earlier Distribute.
                        distributeTea.put(limitTypeId, distribute);
                        break;
                }
            }
            limit.setDistributeTea(distributeTea);//教师均匀分布对象
            limit.setTeaDistributMap(teaDistributeMap);//教师均匀分布类型
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Reads mutual exclusion pairs and stores them in both directions, for teachers (LIMIT_TYPE 2)
     * and rooms (4). A row A-B gives A -> {B} and B -> {A}; other types are ignored.
     */
    public void getLimitMutually(String termId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取硬性限制--互斥
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT m.LIMIT_TYPE,m.LIMIT_TYPE_A_ID,m.LIMIT_TYPE_B_ID FROM pk_schedule_limit_mutually m ");
            sb.append(" WHERE m.PLATFORM_SYS_TERM_ID = ? ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Set<String>> mutuallyTea = new HashMap<>();
            Map<String, Set<String>> mutuallyRoom = new HashMap<>();
            while (rst.next()) {
                int limitType = rst.getInt(1);
                String limitTypeAId = rst.getString(2);
                String limitTypeBId = rst.getString(3);
                if (limitType == 2) {
                    Set<String> list = new HashSet<>();
                    if (mutuallyTea.get(limitTypeAId) != null) {
                        list = mutuallyTea.get(limitTypeAId);
                    }
                    list.add(limitTypeBId);
                    mutuallyTea.put(limitTypeAId, list);
                    list = new HashSet<>();
                    if (mutuallyTea.get(limitTypeBId) != null) {
                        list = mutuallyTea.get(limitTypeBId);
                    }
                    list.add(limitTypeAId);
                    mutuallyTea.put(limitTypeBId, list);
                } else if (limitType == 4) {
                    Set<String> list = new HashSet<>();
                    if (mutuallyRoom.get(limitTypeAId) != null) {
                        list = mutuallyRoom.get(limitTypeAId);
                    }
                    list.add(limitTypeBId);
                    mutuallyRoom.put(limitTypeAId, list);
                    list = new HashSet<>();
                    if (mutuallyRoom.get(limitTypeBId) != null) {
                        list = mutuallyRoom.get(limitTypeBId);
                    }
                    list.add(limitTypeAId);
                    mutuallyRoom.put(limitTypeBId, list);
                }
            }
            limit.setMutuallyTea(mutuallyTea);//教师互斥配置：Map<教师id,Set<与该教师互斥的教师id>>
            limit.setMutuallyRoom(mutuallyRoom);//教室互斥配置：Map<教室id,Set<与该教室互斥的教室id>>
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Maps each elective group id used by a teach class of the term to its CHOOSE_NUM text. The
     * join repeats a group once per teach class, and each repeat writes the same value again.
     * getSubsections and putGroup parse this text as an integer.
     */
    public void getLimitChooseGroup(String termId,Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取所有选课组
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT g.ID,g.CHOOSE_NUM FROM PK_APPOINT_ELECTIVE_GROUP g ");
            sb.append(" JOIN PK_TEACH_CLASS t ON g.ID = t.PK_GROUP_ID ");
            sb.append(" WHERE t.PLATFORM_SYS_TERM_ID = ?");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, String> chooseGroups = new HashMap<>();
            while (rst.next()) {
                String groupId = rst.getString(1);
                String num = rst.getString(2);
                chooseGroups.put(groupId, num);
            }
            limit.setChooseGroups(chooseGroups);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Maps each class group of the term to a set of "littleGroupId@groupName" entries. The set
     * drops the repeats produced by joining with several teach classes, so its size is the
     * little-group count that getSubsections and putGroup use.
     */
    public void getLimitTeachGroup(String termId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT g.PK_TEACH_GROUP_ID,g.ID,g.GROUP_NAME FROM pk_teach_little_group g ");
            sb.append(" JOIN PK_TEACH_CLASS t ON g.PK_TEACH_GROUP_ID = t.PK_GROUP_ID ");
            sb.append(" WHERE t.PLATFORM_SYS_TERM_ID = ?");
            sb.append(" ORDER BY g.ID");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<String, Set<String>> teachGroups = new HashMap<>();
            while (rst.next()) {
                String groupId = rst.getString(1);
                String littleId = rst.getString(2);
                String groupName = rst.getString(3);
                Set<String> set = new HashSet<>();
                if (teachGroups.get(groupId) != null) {
                    set = teachGroups.get(groupId);
                }
                set.add(littleId + "@" + groupName);
                teachGroups.put(groupId, set);
            }
            limit.setTeachGroups(teachGroups);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Loads the results already saved for the term within the selected weeks and builds the
     * occupancy maps from them: per-week teacher slots with area, room slots, per-week bans by
     * class, room, teacher and subsection, used slots per subsection, and the result list per
     * week. Group results are also recorded under merged-subsection ids. Needs the weeks list and,
     * for area inference, the room areas that getRooms fills.
     */
    public void getHasExistResult(String termId, String userId, Limit limit) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            List<Integer> weekList = limit.getWeeksList();
            //获取已存在的排课结果
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT c.`WEEK`,c.`DAY`,c.TIME_TYPE,c.KNOB,c.MAJOR_TEA_ID_STR,c.ADJUVANT_TEA_ID_STR,c.CLASS_ROOM_ID_STR,c.PK_SUBSECTION_ID ");
            sb.append(" ,c.PK_TEACH_CLASS_ID,c.TEACHING_ADMIN_CLASS_ID_STR,c.PK_TEACH_LITTLE_GROUP_ID,c.PLATFORM_SYS_ORG_NO ");
            sb.append(" ,c.TEACH_GROUP_NAME,sub.WEEK_BEGIN,sub.WEEK_END,tc.TEACH_CLASS_TYPE,tc.PK_GROUP_ID,sub.WEEK_TYPE ");
            sb.append(" FROM pk_schedule_results_client c ");
            sb.append(" LEFT JOIN pk_subsection sub ON sub.ID = c.PK_SUBSECTION_ID ");
            sb.append(" LEFT JOIN pk_teach_class tc ON tc.ID = c.PK_TEACH_CLASS_ID ");
            sb.append(" LEFT JOIN pk_teach_little_group g ON g.ID = c.PK_TEACH_LITTLE_GROUP_ID ");
            sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
            sb.append(" AND c.PK_SUBSECTION_ID IS NOT NULL ");
            // Inclusive range from the first to the last selected week; with one week, both ends
            // are the same.
            sb.append(" AND c.`WEEK` BETWEEN " + weekList.get(0) + " AND " + (weekList.size() > 1 ? weekList.get(weekList.size() - 1) : weekList.get(0)));
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            rst = pst.executeQuery();
            Map<Integer, List<Result>> map = new HashMap<>();
            Map<String, Map<Integer, Set<String>>> hasExistResultsUsedSlots = new HashMap<>();
            Map<Integer, BanEveWeekVo> eveWeekBan = new HashMap<>();
            Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots = new HashMap<>();
            Map<Integer, Map<String, Set<String>>> hasExistRoomUsedSlots = new HashMap<>();
            Map<String, Map<String, Set<String>>> teachGroup = new HashMap<>();
            Map<String, Map<String, Set<String>>> chooseGroup = new HashMap<>();
            Map<String, String> roomToAreaNo = Limit.getRoomToAreaNo();
            while (rst.next()) {
                int week = rst.getInt(1);
                int day = rst.getInt(2);
                int timeType = rst.getInt(3);
                int knob = rst.getInt(4);
                String areaNo = rst.getString(12);
                String roomIds = rst.getString(7);
                // Without an org number, the area is built from the rooms' areas; rooms r1 in area
                // A and r2 in area B give "A,B".
                if (StringUtils.isBlank(areaNo) && StringUtils.isNotBlank(roomIds)) {
                    String[] roomId_attr = roomIds.split(",");
                    for (String roomId : roomId_attr) {
                        String now_areaNo = roomToAreaNo.get(roomId);
                        if (StringUtils.isNotBlank(roomId) && StringUtils.isNotBlank(now_areaNo)) {
                            if (areaNo == null) {
                                areaNo = "";
                            }
                            if (StringUtils.isNotBlank(areaNo)) {
                                areaNo += ",";
                            }
                            if (areaNo.indexOf(now_areaNo) == -1) {
                                areaNo += now_areaNo;
                            }
                        }
                    }
                }
                String dtk = day + "-" + timeType + "-" + knob;
                // One BanEveWeekVo per week, created with limit on first use.
                BanEveWeekVo banEveWeekVo = eveWeekBan.get(week);
                if (banEveWeekVo == null) {
                    banEveWeekVo = new BanEveWeekVo(limit);
                }
                // Major and adjuvant teachers are joined with a comma, and each non-empty piece is
                // treated as a teacher below.
                String teaId = UtilsHelper.trim(rst.getString(5)) + "," + UtilsHelper.trim(rst.getString(6));
                String roomId = rst.getString(7);
                String subId = rst.getString(8);
                String orgId = rst.getString(10);
                String[] teaId_attr = teaId.split(",");
                Map<String, Set<String>> tea_map = hasExistTeaUsedSlots.get(week);
                if (tea_map == null) {
                    tea_map = new HashMap<>();
                }
                for (String tea : teaId_attr) {
                    if (UtilsHelper.trim(tea).length() > 0) {
                        Set<String> tea_set = tea_map.get(tea);
                        if (tea_set == null) {
                            tea_set = new HashSet<>();
                        }
                        // Teacher slots carry the area, e.g. "2-1-3@A", while room slots below
                        // hold only the slot.
                        tea_set.add(dtk + "@" + areaNo);
                        tea_map.put(tea, tea_set);
                    }
                }
                hasExistTeaUsedSlots.put(week, tea_map);
                String[] roomId_attr = UtilsHelper.trim(roomId).split(",");
                Map<String, Set<String>> room_map = hasExistRoomUsedSlots.get(week);
                if (room_map == null) {
                    room_map = new HashMap<>();
                }
                for (String room : roomId_attr) {
                    if (UtilsHelper.trim(room).length() > 0) {
                        Set<String> room_set = room_map.get(room);
                        if (room_set == null) {
                            room_set = new HashSet<>();
                        }
                        room_set.add(dtk);
                        room_map.put(room, room_set);
                    }
                }
                hasExistRoomUsedSlots.put(week, room_map);
                // Each comma-separated id in these fields gets the slot in that week's ban map;
                // the teacher ids cover both teacher lists.
                putConflictVo(dtk, banEveWeekVo.getBanClass(), orgId);
                putConflictVo(dtk, banEveWeekVo.getBanRoom(), roomId);
                putConflictVo(dtk, banEveWeekVo.getBanTea(), teaId);
                putConflictVo(dtk, banEveWeekVo.getBanSub(), subId);
                eveWeekBan.put(week, banEveWeekVo);
                // Used slots per subsection: subId -> week -> set of day-timeType-knob.
                Map<Integer, Set<String>> tem_map = new HashMap<>();
                Set<String> tem_set = new HashSet<>();
                if (hasExistResultsUsedSlots.get(subId) != null) {
                    tem_map = hasExistResultsUsedSlots.get(subId);
                    if (tem_map.get(week) != null) {
                        tem_set = tem_map.get(week);
                    }
                }
                tem_set.add(dtk);
                tem_map.put(week, tem_set);
                hasExistResultsUsedSlots.put(subId, tem_map);
                Result result = new Result();
                result.setWeek(week);
                result.setDay(day);
                result.setTimeType(timeType);
                result.setKnob(knob);
                result.setMajoryTeaIds(rst.getString(5));
                result.setAdjuvantTeaIds(rst.getString(6));
                result.setRoomIds(rst.getString(7));
                result.setSubId(subId);
                result.setTeachclassId(rst.getString(9));
                result.setOrgclassIds(rst.getString(10));
                result.setAreaId(areaNo);
                String weekBegin = rst.getString(14);
                String weekEnd = rst.getString(15);
                String weekType = rst.getString(18);
                int teachClassType = rst.getInt(16);
                String groupId = rst.getString(17);
                // Pattern built like the group key in getSubsections, from the subsection's begin
                // week, end week and week type.
                String str = weekBegin + "-" + weekEnd + "-" + weekType;
                if (teachClassType == 2) {
                    String littleGroupId = rst.getString(11);
                    String teachGroupName = rst.getString(13);
                    result.setLittleGroupId(littleGroupId);
                    result.setTeachGroupName(teachGroupName);
                    // Class-group results keep the week, slot and group name, e.g. "5-2-1-3-A", so
                    // the merged id can be rebuilt below.
                    String r_key = week + "-" + day + "-" + timeType + "-" + knob + "-" + teachGroupName;
                    Map<String, Set<String>> m = new HashMap<>();
                    Set<String> set = new HashSet<>();
                    if (teachGroup.get(groupId) != null) {
                        m = teachGroup.get(groupId);
                        if (m.get(str) != null) {
                            set = m.get(str);
                        }
                    }
                    set.add(r_key);
                    m.put(str, set);
                    teachGroup.put(groupId, m);
                } else if (teachClassType == 3) {
                    // Elective-group results keep only the week and slot, because their merged id
                    // has no name part.
                    String r_key = week + "-" + day + "-" + timeType + "-" + knob;
                    Map<String, Set<String>> m = new HashMap<>();
                    Set<String> set = new HashSet<>();
                    if (chooseGroup.get(groupId) != null) {
                        m = chooseGroup.get(groupId);
                        if (m.get(str) != null) {
                            set = m.get(str);
                        }
                    }
                    set.add(r_key);
                    m.put(str, set);
                    chooseGroup.put(groupId, m);
                }
                List<Result> list = new ArrayList<>();
                if (map.get(week) != null) {
                    list = map.get(week);
                }
                list.add(result);
                map.put(week, list);
            }
            // Records class-group results under groupId@pattern@name, the id shape putGroup gives
            // merged subsections, so a merged subsection sees the slots its members already use.
            for (Map.Entry<String, Map<String, Set<String>>> m : teachGroup.entrySet()) {
                String groupId = m.getKey();
                for (Map.Entry<String, Set<String>> mm : m.getValue().entrySet()) {
                    String key = mm.getKey();
                    Set<String> rs = mm.getValue();
                    for (String wdtk : rs) {
                        String[] wdtk_attr = wdtk.split("-");
                        int week = Integer.parseInt(wdtk_attr[0]);
                        int day = Integer.parseInt(wdtk_attr[1]);
                        int timeType = Integer.parseInt(wdtk_attr[2]);
                        int knob = Integer.parseInt(wdtk_attr[3]);
                        // A key with no name part yields an empty name.
                        String teachGroupName = wdtk_attr.length > 4 ? wdtk_attr[4] : "";
                        String subId = groupId + "@" + key + "@" + teachGroupName;
                        String dtk = day + "-" + timeType + "-" + knob;
                        Map<Integer, Set<String>> tem_map = new HashMap<>();
                        Set<String> tem_set = new HashSet<>();
                        if (hasExistResultsUsedSlots.get(subId) != null) {
                            tem_map = hasExistResultsUsedSlots.get(subId);
                            if (tem_map.get(week) != null) {
                                tem_set = tem_map.get(week);
                            }
                        }
                        tem_set.add(dtk);
                        tem_map.put(week, tem_set);
                        hasExistResultsUsedSlots.put(subId, tem_map);
                    }
                }
            }
            // Same handling for elective groups, under groupId@pattern.
            for (Map.Entry<String, Map<String, Set<String>>> m : chooseGroup.entrySet()) {
                String groupId = m.getKey();
                for (Map.Entry<String, Set<String>> mm : m.getValue().entrySet()) {
                    String key = mm.getKey();
                    Set<String> rs = mm.getValue();
                    for (String wdtk : rs) {
                        String[] wdtk_attr = wdtk.split("-");
                        int week = Integer.parseInt(wdtk_attr[0]);
                        int day = Integer.parseInt(wdtk_attr[1]);
                        int timeType = Integer.parseInt(wdtk_attr[2]);
                        int knob = Integer.parseInt(wdtk_attr[3]);
                        String subId = groupId + "@" + key;
                        String dtk = day + "-" + timeType + "-" + knob;
                        Map<Integer, Set<String>> tem_map = new HashMap<>();
                        Set<String> tem_set = new HashSet<>();
                        if (hasExistResultsUsedSlots.get(subId) != null) {
                            tem_map = hasExistResultsUsedSlots.get(subId);
                            if (tem_map.get(week) != null) {
                                tem_set = tem_map.get(week);
                            }
                        }
                        tem_set.add(dtk);
                        tem_map.put(week, tem_set);
                        hasExistResultsUsedSlots.put(subId, tem_map);
                    }
                }
            }
            // Results are stored as week -> list of results.
            limit.setHasExistResults(map);
            limit.setHasExistResultsUsedSlots(hasExistResultsUsedSlots);
            limit.setHasExistTeaUsedSlots(hasExistTeaUsedSlots);
            limit.setHasExistRoomUsedSlots(hasExistRoomUsedSlots);
            limit.setEveWeekBan(eveWeekBan);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }

    /**
     * Adds dtk to the set of every comma-separated id in the text. Null or empty text adds
     * nothing.
     */
    private void putConflictVo(String dtk, Map<String, Set<String>> conflict_map, String orgId) {
        String temIdStr = orgId;
        if (StringUtils.isNotEmpty(temIdStr)) {
            String[] temId_attr = temIdStr.split(",");
            for (String temId : temId_attr) {
                Set<String> tem_set = new HashSet<>();
                if (conflict_map.get(temId) != null) {
                    tem_set = conflict_map.get(temId);
                }
                tem_set.add(dtk);
                conflict_map.put(temId, tem_set);
            }
        }
    }

    /**
     * Adds dtk to the id's set, creating the set on first use; duplicates collapse in the set.
     */
    private void putLimit(Map<String, Set<String>> ban,
                          String limitTypeId, String dtk) {
        Set<String> list = new HashSet<>();
        if (UtilsHelper.isNotNull(ban.get(limitTypeId))) {
            list = ban.get(limitTypeId);
        }
        if (!list.contains(dtk)) {
            list.add(dtk);
        }
        ban.put(limitTypeId, list);
    }

    /**
     * Prints the NAME of each row whose id is in str to standard output on one line. type picks
     * the table: "tea" users, "org" admin classes, "room" classrooms. Any other type leaves only
     * the WHERE part, so the statement fails and the exception is printed.
     */
    public void searchConfict(String str, String type) {
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            switch (type) {
                case "tea":
                    sb.append(" SELECT u.`NAME` FROM platform_sys_user u ");
                    break;
                case "org":
                    sb.append(" SELECT u.`NAME` FROM course_plan_teaching_admin_class u ");
                    break;
                case "room":
                    sb.append(" SELECT u.`NAME` FROM platform_sys_class_room u ");
                    break;
                default:
                    break;
            }
            // str goes inside IN (...) as given; clearConfictDataNew passes text such as 0,'t9'.
            sb.append(" WHERE u.ID IN (" + str + ")");
            pst = con.prepareStatement(sb.toString());
            rst = pst.executeQuery();
            while (rst.next()) {
                System.out.print(rst.getString(1));
            }
            System.out.println();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
    }


    /**
     * Finds clashes among the current user's results for manual teach classes: two or more result
     * rows that share week, day, time type and knob along with a teacher, admin class or room. The
     * names of clashing teachers, classes and rooms are printed through searchConfict. The
     * returned list is never filled, so it comes back empty.
     */
    public List<String> clearConfictDataNew(String termId, String userId) {
        List<String> str_list = new ArrayList<>();
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT c.`WEEK`,c.`DAY`,c.TIME_TYPE,c.KNOB,c.MAJOR_TEA_ID_STR,c.ADJUVANT_TEA_ID_STR,c.CLASS_ROOM_ID_STR,c.PK_SUBSECTION_ID ");
            sb.append(" ,c.PK_TEACH_CLASS_ID,c.TEACHING_ADMIN_CLASS_ID_STR,c.PK_TEACH_LITTLE_GROUP_ID,c.PLATFORM_SYS_ORG_NO,t.TEACH_CLASS_TYPE,c.ID ");
            sb.append(" FROM pk_schedule_results_client c ");
            sb.append(" JOIN pk_teach_class t ON c.PK_TEACH_CLASS_ID = t.ID");
            sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
            sb.append(" AND c.PLATFORM_SYS_USER_ID = ? ");
            sb.append(" AND t.TEACH_CLASS_TYPE = 1 ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            pst.setString(2, userId);
            rst = pst.executeQuery();
            Map<String, Set<String>> tea_map = new HashMap<>();
            Map<String, Set<String>> org_map = new HashMap<>();
            Map<String, Set<String>> pla_map = new HashMap<>();
            while (rst.next()) {
                String pscId = rst.getString(14);
                // Ends with a hyphen, and putXXX adds another, so keys read
                // "week-day-timeType-knob--id", e.g. "5-2-1-3--t9".
                String wdtk = rst.getString(1) + "-" + rst.getString(2) + "-" + rst.getString(3) + "-" + rst.getString(4) + "-";
                //教师
                String tea = rst.getString(5) + "," + rst.getString(6);
                putXXX(tea_map, pscId, wdtk, tea);
                //班级
                String org = rst.getString(10);
                putXXX(org_map, pscId, wdtk, org);
                //教室
                String pla = rst.getString(7);
                putXXX(pla_map, pscId, wdtk, pla);
            }
            System.out.println("教师冲突：");
            // Starts with 0 so the IN list passed to searchConfict is never empty, e.g. 0,'t9'.
            StringBuffer temSb = new StringBuffer("0");
            for (Map.Entry<String, Set<String>> map : tea_map.entrySet()) {
                Set<String> val = map.getValue();
                if (val.size() > 1) {
                    // A key holding more than one result ID is a clash; the text after "--" is the
                    // clashing id.
                    String key = StringUtils.substringAfter(map.getKey(), "--");
                    temSb.append(",'"+key+"'");
                }
            }
            searchConfict(temSb.toString(),"tea");

            temSb = new StringBuffer("0");
            System.out.println("班级冲突：");
            for (Map.Entry<String, Set<String>> map : org_map.entrySet()) {
                Set<String> val = map.getValue();
                if (val.size() > 1) {
                    String key = StringUtils.substringAfter(map.getKey(), "--");
                    temSb.append(",'"+key+"'");
                }
            }
            searchConfict(temSb.toString(),"org");

            temSb = new StringBuffer("0");
            System.out.println("教室冲突：");
            for (Map.Entry<String, Set<String>> map : pla_map.entrySet()) {
                Set<String> val = map.getValue();
                if (val.size() > 1) {
                    String key = StringUtils.substringAfter(map.getKey(), "--");
                    temSb.append(",'"+key+"'");
                }
            }
            searchConfict(temSb.toString(),"room");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        return str_list;
    }

    /**
     * For each id in the comma list that passes UtilsHelper.isNotNull, adds the result id pscId to
     * the set under "wdtk-id".
     */
    private void putXXX(Map<String, Set<String>> tea_map, String pscId, String wdtk, String tea) {
        if (tea != null && tea.length() > 0) {
            String[] tea_arr = tea.split(",");
            for (String teaId : tea_arr) {
                if (UtilsHelper.isNotNull(teaId)) {
                    String tea_key = wdtk + "-" + teaId;
                    Set<String> set = tea_map.get(tea_key);
                    if (set == null) {
                        set = new HashSet<>();
                    }
                    set.add(pscId);
                    tea_map.put(tea_key, set);
                }
            }
        }
    }

    public List<String> clearConfictData(String termId, String userId) {
        List<String> str_list = new ArrayList<>();
        Connection con = getConnection();
        PreparedStatement pst = null;
        ResultSet rst = null;
        try {
            //获取当前用户手工教学班的排课结果
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT c.`WEEK`,c.`DAY`,c.TIME_TYPE,c.KNOB,c.MAJOR_TEA_ID_STR,c.ADJUVANT_TEA_ID_STR,c.CLASS_ROOM_ID_STR,c.PK_SUBSECTION_ID ");
            sb.append(" ,c.PK_TEACH_CLASS_ID,c.TEACHING_ADMIN_CLASS_ID_STR,c.PK_TEACH_LITTLE_GROUP_ID,c.PLATFORM_SYS_ORG_NO,t.TEACH_CLASS_TYPE ");
            sb.append(" FROM pk_schedule_results_client c ");
            sb.append(" JOIN pk_teach_class t ON c.PK_TEACH_CLASS_ID = t.ID");
            sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
            sb.append(" AND c.PLATFORM_SYS_USER_ID = ? ");
            sb.append(" AND t.TEACH_CLASS_TYPE = 1 ");
            pst = con.prepareStatement(sb.toString());
            pst.setString(1, termId);
            pst.setString(2, userId);
            Map<String, String> tea_map = new HashMap<>();
            Map<String, String> org_map = new HashMap<>();
            Map<String, String> pla_map = new HashMap<>();
            rst = pst.executeQuery();
            List<String> tea_key_str = new ArrayList<>();
            List<String> org_key_str = new ArrayList<>();
            List<String> pla_key_str = new ArrayList<>();
            while (rst.next()) {
                String wdtk = rst.getString(1) + "-" + rst.getString(2) + "-" + rst.getString(3) + "-" + rst.getString(4) + "-";
                String tea = rst.getString(5) + "," + rst.getString(6);
                if (tea != null && tea.length() > 0) {
                    String[] tea_arr = tea.split(",");
                    for (String tea_s : tea_arr) {
                        if (UtilsHelper.isNotNull(tea_s)) {
                            String tea_key = wdtk + "@" + tea_s;
                            // The value kept is column 1, the WEEK value, and repeats are joined
                            // with commas; two rows on one key give e.g. "5,5".
                            String tea_value = rst.getString(1);
                            // Every repeat appends the key again, so a key seen three times is
                            // reported twice.
                            if (tea_map.get(tea_key) != null) {
                                tea_key_str.add(tea_key);
                                tea_value = tea_map.get(tea_key) + "," + tea_value;
                            }
                            tea_map.put(tea_key, tea_value);
                        }
                    }
                }
                String org = rst.getString(10);
                if (org != null && org.length() > 0) {
                    String[] org_arr = org.split(",");
                    for (String org_s : org_arr) {
                        if (!org_s.equals("-1") && org_s.length() != 0) {
                            String org_key = wdtk + "@" + org_s;
                            String org_value = rst.getString(1);
                            if (org_map.get(org_key) != null) {
                                org_key_str.add(org_key);
                                org_value = org_map.get(org_key) + "," + org_value;
                            }
                            org_map.put(org_key, org_value);
                        }
                    }
                }
                String pla = rst.getString(7);
                if (pla != null && pla.length() > 0) {
                    String[] pla_attr = pla.split(",");
                    for (String s : pla_attr) {
                        String pla_key = wdtk + "@" + s;
                        String pla_value = rst.getString(1);
                        if (pla_map.get(pla_key) != null) {
                            pla_key_str.add(pla_key);
                            pla_value = pla_map.get(pla_key) + "," + pla_value;
                        }
                        pla_map.put(pla_key, pla_value);
                    }
                }
            }
            //汇总冲突（时间slot相同且orgIds、roomIds、teaIds相同）
            putConflict(str_list, tea_map, org_map, pla_map, tea_key_str, org_key_str, pla_key_str);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } finally {
            closeCRPS(con, rst, pst, null);
        }
        return str_list;
    }

    private void putConflict(List<String> str_list, Map<String, String> tea_map, Map<String, String> org_map, Map<String, String> pla_map, List<String> tea_key_str, List<String> org_key_str, List<String> pla_key_str) {
        StringBuffer psc_id_sb = new StringBuffer();
        for (String tk : tea_key_str) {
            String v = tea_map.get(tk);
            psc_id_sb.append(v + ",");
            str_list.add("tea:" + tk + ",psc_id:" + v);
        }
        for (String tk : org_key_str) {
            String v = org_map.get(tk);
            psc_id_sb.append(v + ",");
            str_list.add("org:" + tk + ",psc_id:" + v);
        }
        for (String tk : pla_key_str) {
            String v = pla_map.get(tk);
            psc_id_sb.append(v + ",");
            str_list.add("room:" + tk + ",psc_id:" + v);
        }

        // psc_id_sb is only tested for length, so any reported key counts as a clash.
        if (psc_id_sb.length() > 0) {
            str_list.add("sorry,有冲突！");
        } else {
            str_list.add("hello,没有冲突！");
        }
    }

}
