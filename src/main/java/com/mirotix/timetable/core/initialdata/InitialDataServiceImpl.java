/*
 * Loads, for one term and one user, the scheduling input that a timetabling run works from, and
 * fills it into the InitialData object that initData returns. initData drives a fixed sequence of
 * loaders. It reads the week calendar and its usable slots, rooms grouped by type and campus, and
 * the ban and reservation limits. It then reads the subsections still needing hours and the
 * results already placed, and finally an id-to-name lookup. Each loader opens its own connection
 * from DBHelper and closes it in a finally block. Later loaders read what earlier ones stored on
 * InitialData, so the call order inside initData matters.
 */
package com.mirotix.timetable.core.initialdata;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.Constant;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.LimitCondition;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Room;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.bean.WeekCalendar;
import com.mirotix.utils.DBHelper;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InitialDataServiceImpl implements InitialDataService {
	@Autowired
	private DBHelper dbHelper;
	
	/**
	 * Builds one flat lookup from the ids and names of admin classes, users, class rooms and teach
	 * classes, plus room type to room count. All five queries write into the same map, so a key
	 * that appears in more than one table keeps the value from the later query. If any query
	 * fails, the exception is printed and whatever was collected so far is returned.
	 */
	public  Map<String,String> search() {
		Map<String,String> map = Maps.newHashMap();
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
        try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT ID,NAME FROM course_plan_teaching_admin_class  ");
			pst = con.prepareStatement(sb.toString());
			rst = pst.executeQuery();
			while (rst.next()) {
				map.put(rst.getString(1), rst.getString(2));
			}
			
			// Passing null for the connection closes only the result set and statement, so the
			// same connection can be reused for the next query.
			dbHelper.closeCRPS(null, rst, pst, null);
			sb.delete(0, sb.length());
			sb.append(" SELECT ID,NAME FROM platform_sys_user  ");
			pst = con.prepareStatement(sb.toString());
			rst = pst.executeQuery();
			while (rst.next()) {
				map.put(rst.getString(1), rst.getString(2));
			}
			
			dbHelper.closeCRPS(null, rst, pst, null);
			sb.delete(0, sb.length());
			sb.append(" SELECT ID,NAME FROM platform_sys_class_room  ");
			pst = con.prepareStatement(sb.toString());
			rst = pst.executeQuery();
			while (rst.next()) {
				map.put(rst.getString(1), rst.getString(2));
			}
			
			dbHelper.closeCRPS(null, rst, pst, null);
			sb.delete(0, sb.length());
			sb.append(" SELECT ID,TEACH_CLASS_NAME FROM pk_teach_class  ");
			pst = con.prepareStatement(sb.toString());
			rst = pst.executeQuery();
			while (rst.next()) {
				map.put(rst.getString(1), rst.getString(2));
			}
			
			dbHelper.closeCRPS(null, rst, pst, null);
			sb.delete(0, sb.length());
			sb.append(" SELECT r.TYPE,count(1) from platform_sys_class_room r GROUP BY r.TYPE  ");
			pst = con.prepareStatement(sb.toString());
			rst = pst.executeQuery();
			while (rst.next()) {
				map.put(rst.getString(1), rst.getString(2));
			}
        } catch (Exception e) { 
			e.printStackTrace();
        } finally {
        	// The connection is closed only here, after the last query or after a failure.
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
		return map;
	}

	@Override
	public InitialData initData(String termId, String userId, String weeks, String dataStr, String sessionId) {
		long begin = System.currentTimeMillis();
		InitialData initialData = InitialData.getInstance();
		initialData.TERM_ID = termId;
		initialData.USER_ID = userId;
		initialData.PK_DATETIME= dataStr;
		initialData.SESSIONID= sessionId;
		List<Integer> weeksList = Lists.newArrayList();
		// Weeks arrive as a comma list, and empty pieces are skipped, so "3,,5," becomes [3, 5]. A
		// non-numeric piece throws NumberFormatException out of this method.
		Splitter.on(",").omitEmptyStrings().split(weeks).forEach(w->weeksList.add(Integer.parseInt(w)));
		initialData.setWeeksList(weeksList);
		// Starts with an empty set; dealSubInfo adds each subsection id that passes the week
		// check.
		initialData.setSubIdsList(Sets.newHashSet());
		WeekCalendar weekCalendar = getWeekCalendar(termId);
		if (weekCalendar == null) {
			return null;
		}
		initialData.setWeekCalendar(weekCalendar);
		LogHelper.debug("init weekCalendar end.");
		// Must run before getHasExistResult, which reads the room-to-campus map stored here.
		getRooms(initialData);
		LogHelper.debug("init rooms end.");
		// The limit condition is attached before getHasExistResult, which writes its per-week ban
		// data into it through getLimitCondition().
		LimitCondition limit = new LimitCondition();
		loadBanWeeks(termId, limit);
		loadReserveSlots(termId,userId,weeksList, limit);
		getLimitBan(termId, limit);
		initialData.setLimitCondition(limit);
		LogHelper.debug("init limitCondition end.");
		// Needs the week calendar already set, because dealSubInfo reads its morning and night
		// slot counts.
		getSubsections(termId, userId, initialData);
		LogHelper.debug("init subsections end.");
		getHasExistResult(termId,userId, initialData);
		LogHelper.debug("init hasExistResult end.");
		initialData.setNameOrNumByCRTIdMap(search());
		//需要排档的课程数量
		int size = initialData.getSubIdsList() == null ? 0 : initialData.getSubIdsList().size();
		LogHelper.info("参与排课的分段，数量：%d个", size);
		if(size > 0) {
			LogHelper.info(initialData.getSubIdsList().toString());
		}
		long end = System.currentTimeMillis();
		LogHelper.info(termId + " " + userId + " 读取排课数据完成！！用时：" + (end-begin)/1000.0+"秒");
		return initialData;
	}
	
	/**
	 * Reads the term's slot counts (days per cycle, morning slots, night slots) and expands them
	 * into usable slots per day and time type, leaving out banned slots. Returns null, after
	 * logging the SQL, when the term has no calendar row.
	 */
	private WeekCalendar getWeekCalendar(String termId) {
		WeekCalendar weekCalendar = null;
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
			//得到每周的时段,上午晚上时段
			StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT c.LOOP_DAYS,c.AM,c.NIGHT FROM pk_teach_week_calendar c  ");
    		sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ?");
			String sql = sb.toString();
    		pst = con.prepareStatement(sql);
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
			// If several rows match the term, the last row read wins.
			while (rst.next()) {
				weekCalendar = new WeekCalendar(new int[] {rst.getInt(2), rst.getInt(3)}, rst.getInt(1));
			}
			if (weekCalendar == null) {
				//以下这段SQL一旦打印出来就分析下未成功设置时间的原因
				LogHelper.error("Init Calendar Failed. SQL:" + sql);
				return weekCalendar;
			}
			
			dbHelper.closeCRPS(null, rst, pst, null);
			sb.delete(0, sb.length());
			sb.append(" SELECT b.`DAY`,b.TIME_TYPE,b.KNOB FROM pk_teach_week_clandar_ban b  ");
			sb.append(" WHERE b.PLATFORM_SYS_TERM_ID = ? ");
			pst = con.prepareStatement(sb.toString());
			pst.setString(1, termId);
    		rst = pst.executeQuery();
    		Set<String> banSlots = Sets.newHashSet();
    		while (rst.next()) {
				int day = rst.getInt(1);
				int timeType = rst.getInt(2);
				int knob = rst.getInt(3);
				// Slots are keyed as "day-timeType-knob"; the same format is rebuilt below, so the
				// two must stay identical for the ban check to match.
				String dtk = day + "-" + timeType + "-" + knob;
				banSlots.add(dtk);
			}
    		
			Map<Integer,Map<Integer,Set<Integer>>> usableSlotsByDay = Maps.newHashMap();
			int loopDays = weekCalendar.getLoopDays();
			int[] apn = weekCalendar.getApn();
			// 一天日循环
			for (int day = 1; day <= loopDays; day++) {
				Map<Integer, Set<Integer>> knobsOfUsableByTimeType = UtilsHelper.newMap(usableSlotsByDay.get(day));
				// 上午、晚上
				for (int timeType = 1; timeType <= 2; timeType++) {
					Set<Integer> list = UtilsHelper.newSet(knobsOfUsableByTimeType.get(timeType));
					for (int knob = 1; knob <= apn[timeType-1]; knob++) {
						String dtk = day + "-" + timeType + "-" + knob;
						if (!banSlots.contains(dtk)) {
							list.add(knob);	
						}
					}
					// A time type whose knobs are all banned is left out, and a day with no usable
					// knob at all is left out of the outer map.
					if (!list.isEmpty()) {
						knobsOfUsableByTimeType.put(timeType, list);
					}
				}
				if (!knobsOfUsableByTimeType.isEmpty()) {
					usableSlotsByDay.put(day, knobsOfUsableByTimeType);
				}
			}
			
			weekCalendar.setUsableSlotsByDay(usableSlotsByDay);
			
    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
		return weekCalendar;
	}
	
	/**
	 * Collects the teaching weeks already claimed by subsections of non-deleted teach classes for
	 * this term, and records them per admin class and per listed room.
	 */
	private void loadBanWeeks(String termId, LimitCondition limit) {
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
    		// 班级时间限制 bancondition.banWeeksByClassId
    		Map<String, Set<Integer>> banWeeksByClassId = Maps.newHashMap();
    		StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID,sub.TEACH_WEEKS,sub.CLASS_ROOM_ID_STR ");
    		sb.append(" FROM pk_subsection sub ");
    		sb.append(" JOIN pk_teach_class t ON sub.PK_TEACH_CLASS_ID = t.ID ");
    		sb.append(" JOIN pk_teaching_admin_class_middle m ON m.PK_TEACH_CLASS_ID = t.ID ");
    		sb.append(" WHERE sub.TEACH_WEEKS IS NOT NULL  ");
    		sb.append(" AND sub.TEACH_WEEKS != '' ");
    		//教学班被删除则不需要识别时间
    		sb.append(" AND t.IS_DEL = 0");
    		sb.append(" AND sub.PLATFORM_SYS_TERM_ID = ?");
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
    		Map<String, Set<Integer>> banWeeksByRoomId = Maps.newHashMap();
    		while (rst.next()) {
				String adminId = rst.getString(1);
				String weeks = rst.getString(2);
				// Weeks are merged across all subsections of the class. A class in two subsections
				// with weeks "1,2" and "2,5" ends up with {1, 2, 5}.
				Set<Integer> banWeeks = UtilsHelper.newSet(banWeeksByClassId.get(adminId));
				Set<Integer> weeksSet = Sets.newHashSet();
				for (String week : Splitter.on(",").omitEmptyStrings().splitToList(weeks)) {
					weeksSet.add(Integer.parseInt(week));
				}
				banWeeks.addAll(weeksSet);
				banWeeksByClassId.put(adminId, banWeeks);
				//上课时间与教室也相关
				String roomIds = rst.getString(3);
				if (StringUtils.isNotBlank(roomIds)) {
					// The same parsed week set is added to every room id in the comma list of the
					// row.
					for (String roomId : Splitter.on(",").omitEmptyStrings().splitToList(roomIds)) {
						Set<Integer> set = UtilsHelper.newSet(banWeeksByRoomId.get(roomId));
						set.addAll(weeksSet);
						banWeeksByRoomId.put(roomId, set);
					}
				}
			}
    		limit.setBanWeeksByClassId(banWeeksByClassId);
    		limit.setBanWeeksByRoomId(banWeeksByRoomId);
    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
	}
	
	/**
	 * Loads slots locked with LOCK_TYPE 2 that belong to no subsection, for the selected weeks
	 * only. Each slot is charged to an admin class if the row has one, otherwise to a teacher.
	 * Slots locked by other users become constraints, while the current user's own locks are kept
	 * apart together with their record ID.
	 */
	private void loadReserveSlots(String termId,String userId,List<Integer> weeksList, LimitCondition limit) {
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
    		StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT c.WEEK,c.DAY,c.TIME_TYPE,c.KNOB,c.PLATFORM_SYS_USER_ID,c.ID,c.PK_SUBSECTION_ID,TEACHING_ADMIN_CLASS_ID_STR,MAJOR_TEA_ID_STR");
    		sb.append(" FROM pk_schedule_results_client c ");
    		sb.append(" WHERE c.LOCK_TYPE = 2 ");
    		sb.append(" AND (c.PK_SUBSECTION_ID IS NULL OR c.PK_SUBSECTION_ID ='' )");
    		sb.append(" AND c.PLATFORM_SYS_TERM_ID = ?");
    		// Week numbers are joined directly into the IN list, so this list must be non-empty
    		// for the clause to have any values.
    		sb.append(" AND c.WEEK IN (" + Joiner.on(",").join(weeksList) + ")");
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
    		                     //week   type:1 班级：2 老师    
    		Map<String,Map<String, Set<String>>> reserveSlotsByWeekAndDimType = Maps.newHashMap();
    		Map<Byte,Map<String, String>> selfReservekSlotsByDimType = Maps.newHashMap();
    		while (rst.next()) {
    			int week = rst.getInt(1);
    			int day = rst.getInt(2);
    			int timeType = rst.getInt(3);
    			int knob = rst.getInt(4);
    			String userId_Str = rst.getString(5);
    			String classId = rst.getString(8);
    			String teaId = rst.getString(9);
    			String dtk = day + "-" + timeType + "-" + knob;
    			// A row with neither a class nor a teacher keeps the empty entity id and the class
    			// dimension.
    			String entityId = "";
    			//1:班级；2:老师 
    			byte dimType = Constant.DIMENSION_TEACH_ADMIN_CLASS;
    			//只统计老师和班级
    			if (StringUtils.isNotBlank(classId)) {
    				entityId = classId; 
					dimType = Constant.DIMENSION_TEACH_ADMIN_CLASS;
				} else if (StringUtils.isNotBlank(teaId)) {
					entityId = teaId;   
					dimType = Constant.DIMENSION_TEACHER;
				}
    			// The user match compares trimmed strings, so ids that differ only by surrounding
    			// spaces count as the same user.
    			if (!userId_Str.trim().equals(userId.trim())) {
    				// Key is "week@dimType". For example, a lock in week 3 on day 2, time type 1,
    				// knob 4 for class C by another user adds "2-1-4" to entity C under key "3@"
    				// plus the class dimension value.
    				String wKey = week+ "@"+ dimType;
    				
    				Map<String, Set<String>> dtk_map = UtilsHelper.newMap(reserveSlotsByWeekAndDimType.get(wKey));
    				
    				Set<String> dtk_set = UtilsHelper.newSet(dtk_map.get(entityId));
    				
    				dtk_set.add(dtk);
    				
    				dtk_map.put(entityId, dtk_set);
    				
					reserveSlotsByWeekAndDimType.put(wKey, dtk_map);
				} else {
					String pcId = rst.getString(6);
					Map<String, String> selfMap = UtilsHelper.newMap(selfReservekSlotsByDimType.get(dimType));
					// Own locks are keyed "week-day-timeType-knob@entity" and map to the result
					// row ID, so later steps can locate the exact record.
					selfMap.put(week+"-"+dtk+"@"+entityId, pcId);
					selfReservekSlotsByDimType.put(dimType, selfMap);
				}
			}
    		
    		limit.setReserveSlotsByWeekAndDimType(reserveSlotsByWeekAndDimType);
    		limit.setSelfReservekSlotsByDimType(selfReservekSlotsByDimType);
    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
	}
	
	/**
	 * Loads non-deleted rooms whose type is required by some subsection of this term with
	 * MATCH_ROOM_TYPE 3. The campus of each room is taken from its building's org number.
	 */
	public void getRooms(InitialData initialData) {
		// queryRoom
		Map<String, String> roomToAreaNo = Maps.newHashMap();
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
    		//只取 MATCH_ROOM_TYPE = 3 的分段需要的教室类型
			StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT r.ID,r.TYPE,b.PLATFORM_SYS_ORG_ORG_NO ");
    		sb.append(" FROM PLATFORM_SYS_CLASS_ROOM r ");
    		sb.append(" JOIN PLATFORM_SYS_BUILDING b ON b.ID = r.PLATFORM_SYS_BUILDING_ID ");
    		sb.append(" WHERE r.IS_DEL = 0 ");
    		sb.append(" AND r.TYPE IN ( ");
    		sb.append("     SELECT DISTINCT s.ROOM_TYPE FROM PK_SUBSECTION s WHERE s.MATCH_ROOM_TYPE = 3 ");
    		sb.append(" \tAND s.PLATFORM_SYS_TERM_ID = ? ");
    		sb.append(" ) ");
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, initialData.TERM_ID);
    		rst = pst.executeQuery();
    		Map<String,List<Room>> map = Maps.newHashMap();
			while (rst.next()) {
				String roomId = rst.getString(1);
				String type = rst.getString(2);
				String areaNo = UtilsHelper.trim(rst.getString(3));
				// Each room is listed twice in the same map: under "type@areaNo" for
				// campus-specific lookup and under the bare type for any campus. Both lists hold
				// the same Room object.
				List<Room> rooms = UtilsHelper.newList(map.get(type + "@" + areaNo));
				Room room = new Room(roomId,type,0);
				rooms.add(room);
				map.put(type + "@" + areaNo, rooms);
				List<Room> roomIds = UtilsHelper.newList(map.get(type));
				roomIds.add(room);
				map.put(type, roomIds);
				// This room-to-campus map is what getHasExistResult later uses to derive a campus
				// list for placed results.
				roomToAreaNo.put(roomId, areaNo);
			}
			initialData.setCampusNoByRoomId(roomToAreaNo);
			initialData.setRoomsByRoomTypeAndCampusNo(map);
    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
	}
	
	/**
	 * Reads the term's banned slots and splits them into class bans and teacher bans keyed by the
	 * limited entity's id. Rows of any other limit type are ignored.
	 */
	public void getLimitBan(String termId, LimitCondition limit) {
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
    		StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT b.LIMIT_TYPE,b.LIMIT_TYPE_ID,m.`DAY`,m.TIME_TYPE,m.KNOB  ");
    		sb.append(" FROM pk_schedule_limit_ban b ");
    		sb.append(" JOIN pk_schedule_limit_ban_slots_middle m ON b.ID = m.PK_SCHEDULE_LIMIT_BAN_ID ");
    		sb.append(" WHERE b.PLATFORM_SYS_TERM_ID = ? ");
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
    		Map<String, Set<String>> banClass = Maps.newHashMap();
    		Map<String, Set<String>> banTea = Maps.newHashMap();
    		while (rst.next()) {
    			int limitType = rst.getInt(1);
    			String limitTypeId = rst.getString(2);
    			int day = rst.getInt(3);
    			int timeType = rst.getInt(4);
    			int knob = rst.getInt(5);
    			String dtk = day + "-" + timeType + "-" + knob;
    			switch (limitType) {
				case Constant.DIMENSION_TEACH_ADMIN_CLASS:
					putLimit(banClass, limitTypeId, dtk);
					break;
				case Constant.DIMENSION_TEACHER:
					putLimit(banTea, limitTypeId, dtk);
					break;
				default:
					break;
				}
			}
    		
    		limit.setBanSlotsByClassId(banClass);
    		limit.setBanSlotsByTeaId(banTea);
    	} catch (SQLException e) {
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
	}
	
	/**
	 * Counts result rows per subsection and week within the selected weeks, keyed
	 * "subsectionId@week". isContinue compares these counts with the weekly hours.
	 */
	private void getSubUsedHourByWeek(String termId, InitialData initialData) {
		Map<String, Integer> map = Maps.newHashMap();
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT c.PK_SUBSECTION_ID,c.WEEK,COUNT(1) cc ");
    		sb.append(" FROM pk_schedule_results_client c  ");
    		sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
    		sb.append(" AND  c.WEEK IN (" + Joiner.on(",").join(initialData.getWeeksList()) + ")");
    		sb.append(" GROUP BY c.PK_SUBSECTION_ID,c.WEEK ");
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
    		while (rst.next()) {
				String key = rst.getString(1) + "@" + rst.getString(2);
				int value = rst.getInt(3);
				map.put(key, value);
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeCRPS(con, rst, pst, null);
		}
		// Stored outside the try block, so after a query failure the map is still set, either
		// empty or partly filled.
		initialData.setUsedWeekHourBySubIdAndWeek(map);
	}
	
	/**
	 * Resolves an org number to its campus org by walking up parent links until an org of type "1"
	 * is found. Campus orgs found on the way are cached in orgNoToAreaNo, which is shared across
	 * all subsections of one load. Returns an empty string when no row or no type "1" ancestor is
	 * found.
	 */
	private String getAreaNoByOrgNo(String orgNo,Map<String,String> orgNoToAreaNo) {
		String areaNo = "";
		if (orgNoToAreaNo.get(orgNo) != null) {
			return orgNoToAreaNo.get(orgNo);
		}
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
			StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT org.ORG_NO,org.PARENT_NO,org.PLATFORM_SYS_ORG_TYPE_ID FROM platform_sys_org org  ");
			sb.append(" WHERE org.ORG_NO = ?; ");
			pst = con.prepareStatement(sb.toString());
			pst.setString(1, orgNo);
			rst = pst.executeQuery();
			while (rst.next()) {
				String orgParentNo_ = UtilsHelper.trim(rst.getString(2));
				String type = UtilsHelper.trim(rst.getString(3));
				//如果是领域的标识
				if (type.length() > 0 && type.equals("1")) {
					areaNo = orgNo;
					orgNoToAreaNo.put(orgNo, areaNo);
					break;
				}
				if (type.length() > 0 && orgParentNo_.length() > 0) {
					//先在map里面找，找不到再递归
					if (orgNoToAreaNo.get(orgParentNo_) != null) {
						areaNo = orgNoToAreaNo.get(orgParentNo_);
						break;
					}
					// Each recursive step opens its own connection while the caller's connection
					// is still open.
					areaNo = getAreaNoByOrgNo(orgParentNo_,orgNoToAreaNo);
				}
			}

    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
		return areaNo;
	}
	
	/**
	 * Reads the teach classes this user may schedule in the term and stores them on initialData as
	 * a quoted list. If several rows match, the last one wins.
	 */
	private String getAreaTeaclassIds(String userId, String termId, InitialData initialData) {
		String areaTeaclassIds = "";
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
			StringBuilder sb = new StringBuilder();
    		sb.append(" SELECT org.DomainID FROM Login_User_Domain org  ");
			sb.append(" WHERE org.AdminId = ? ");
			sb.append(" AND org.PLATFORM_SYS_TERM_ID = ? ");
			pst = con.prepareStatement(sb.toString());

			pst.setString(1, userId);
			pst.setString(2, termId);
			rst = pst.executeQuery();
			while (rst.next()) {
				areaTeaclassIds = UtilsHelper.trim(rst.getString(1));
				//这里取出来的值是逗号分隔的教学班ID，要加上单引号
				if (StringUtils.isNotBlank(areaTeaclassIds)) {
					// Turns "a,b" into "'a','b'"; splitAreaTeaclassIds reverses this format.
					areaTeaclassIds = "'" + areaTeaclassIds.replace(",","','") + "'";
				}
			}
			//保存排课权限管辖的教学班
			initialData.setAreaTeaclassIds(areaTeaclassIds);
    	} catch (SQLException e) {
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
		return areaTeaclassIds;
	}
	
	/**
	 * Loads the subsections in this user's teach classes that overlap the selected weeks and still
	 * need hours, and registers each one through dealSubInfo. The two helper calls must come
	 * first: isContinue reads the used-hour counts, and the query is built from the stored
	 * teach-class list.
	 */
	public void getSubsections(String termId, String userId, InitialData initialData) {
		getSubUsedHourByWeek(termId, initialData);
		getAreaTeaclassIds(userId, termId, initialData);
		//得到了排课权限管辖的教学班
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
    	try {
			StringBuilder sb = buildSearchSubSQL(initialData);
			String sql = sb.toString();
			LogHelper.info(sql);
    		pst = con.prepareStatement(sql);
    		pst.setString(1, initialData.TERM_ID);
    		// Parameter 1 is the term, so the teach-class ids take indexes 2 onward, one for each
    		// placeholder made by buildSearchSubSQL from the same string.
    		int paramIndex = 2;
    		for (String teachClassId : splitAreaTeaclassIds(initialData.getAreaTeaclassIds())) {
    			pst.setString(paramIndex++, teachClassId);
    		}
    		rst = pst.executeQuery();
    		Map<String,String> orgNoToAreaNo = Maps.newHashMap();
			while (rst.next()) {
				String subId =rst.getString(1);
    			// Column numbers here are 1-based JDBC indexes, one higher than the 0-based list
    			// in buildSearchSubSQL.
    			int weekHour = rst.getInt(7);
    			int weekType = rst.getInt(10);
    			int beginW = rst.getInt(11);
    			int endW = rst.getInt(12);
    			//根据周信息判断分段是否需要排课
    			boolean isContinue = isContinue(initialData, subId, weekHour, beginW, endW, weekType);
    			if (isContinue) {
    				dealSubInfo(initialData, rst, orgNoToAreaNo, subId, weekHour, beginW, endW, weekType);	
				}
			}
			initialData.setCampusNoByOrgNo(orgNoToAreaNo);
    	} catch (SQLException e) { 
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
    
	}

	/**
	 * Builds a Subsection from the current row of the subsection query and adds it to the
	 * subsection map and the id set on initialData. It reads the row at the cursor, so it must be
	 * called before rst.next() moves on.
	 */
	private void dealSubInfo(InitialData initialData, ResultSet rst, Map<String, String> orgNoToAreaNo, String subId,
			int weekHour, int beginW, int endW, int weekType) throws SQLException {
		String orgclassIds = UtilsHelper.trim(rst.getString(2));
		if (orgclassIds != null && orgclassIds.length() > 0) {
			String[] str_attr = orgclassIds.split(",");
			// Sorting makes equal class sets give equal strings; for example "c3,c1" becomes
			// "c1,c3".
			Arrays.sort(str_attr);

			orgclassIds = Joiner.on(",").join(str_attr);
		}

		String teaIds = UtilsHelper.trim(rst.getString(3));
		// 去掉教室ID开头的逗号
		String roomIds = rst.getString(5);
		if(StringUtils.isNotBlank(roomIds) && roomIds.substring(0,1).equals(",")){
			roomIds = roomIds.substring(1);
		}

		int knobRow = rst.getInt(8);
		//自习的标识
		int selfStudyType = rst.getInt(13);
		// A row is dropped without notice when its consecutive-knob run is longer than the slots
		// of its time type: self-study type 1 is checked against the morning count, any other type
		// against the night count. For example, knobRow 3 with apn {4, 2} passes for type 1 but is
		// dropped otherwise.
		if (selfStudyType == 1) {
			int morning = initialData.getWeekCalendar().getApn()[0];
			//在前边自习，不能超过上午时段的数量
			if (knobRow > morning) {
				return;
			}
		} else {
			int night = initialData.getWeekCalendar().getApn()[1];
			if (knobRow > night) {
				return;
			}
		}

		// Column 1 (the teach class ID) is used as the subsection key, and the map below keeps one
		// entry per key, so a later row with the same key replaces the earlier one.
		Subsection vo = new Subsection(0,subId, orgclassIds, teaIds, rst.getInt(4), roomIds, rst.getString(6), weekHour, knobRow, rst.getInt(9), selfStudyType, rst.getBoolean(14),rst.getInt(15),weekType,beginW,endW,initialData.TERM_ID,rst.getString(16));

		String orgNos = UtilsHelper.trim(rst.getString(17));
		StringBuffer areaNoSub = new StringBuffer();
        // Each org number is resolved to its campus, and the results are joined with commas in the
        // order of the org list.
        for(String org:Splitter.on(",").omitEmptyStrings().splitToList(orgNos)) {
        	if(areaNoSub.length() > 0){
        		areaNoSub.append(",");
			}
            areaNoSub.append(getAreaNoByOrgNo(org,orgNoToAreaNo));
        }
		vo.setAreaNo(areaNoSub.toString());
		//分段信息Map
		Map<String,Subsection> subBySubId = UtilsHelper.newMap(initialData.getSubBySubId());
		subBySubId.put(subId, vo);
		initialData.setSubBySubId(subBySubId);
		//参与排课的分段集合
		Set<String> subIdsList =  UtilsHelper.newSet(initialData.getSubIdsList());
		subIdsList.add(subId);
		initialData.setSubIdsList(subIdsList);
	}

	//遍历所有排课周和分段周，若不存在满足条件的周，则不在待排列表中
	private boolean isContinue(InitialData initData,String subId,int weekHour,int beginW,int endW,int weekType) {
		int mw = 0;
		int tw = 0;
		int w;
		for (w=beginW; w<=endW; w++) {
			//是否在排课范围内
			if (initData.getWeeksList().contains(w)) {
				// weekType 2 skips even weeks and weekType 3 skips odd weeks; any other value
				// accepts every week.
				if (weekType == 2 && w%2==0) {
					continue;
				}
				if (weekType == 3 && w%2!=0) {
					continue;
				}
				//单周双周排课及课时跳周排课，满足一个就可给此分段排课了
				mw++;
				String key = subId + "@" +w;
				//已排课时是否超过周课时
				if (UtilsHelper.isNotNull(initData.getUsedWeekHourBySubIdAndWeek()) 
						&& UtilsHelper.isNotNull(initData.getUsedWeekHourBySubIdAndWeek().get(key))) {
					Integer used = initData.getUsedWeekHourBySubIdAndWeek().get(key);
					// A week counts only while used hours are below weekHour; a week with no count
					// recorded counts as having hours left.
					if (weekHour - used <= 0) {
						continue;
					}
				}
				tw++;
				// The loop stops at the first week that qualifies, since one is enough.
				break;
			}
		}
		
		return mw > 0 && tw > 0;
	}
	
	/**
	 * Builds the subsection query with one positional parameter for the term and one for each
	 * teach-class id.
	 */
	private StringBuilder buildSearchSubSQL(InitialData initialData) {
		List<Integer> weekList = initialData.getWeeksList();
		StringBuilder sb = new StringBuilder();
		//0-t.ID 1-mm.adminClassIds 2-t.TEA_ID_STR 3-s.MATCH_ROOM_TYPE 4-s.CLASS_ROOM_ID_STR 
		//5-s.ROOM_TYPE 6-s.WEEK_HOUR 7-s.KNOB_ROW 8-s.KNOB_ROW_NUM 9-s.WEEK_TYPE 
		//10-s.WEEK_BEGIN 11-s.WEEK_END 12-t.SELF_STUDY_TYPE 13-t.IS_ROUND_ROW
		//14-t.ROUND_ROW 15-t.KC_COURSE_ID 16-t.PLATFORM_SYS_ORG_NO
		//17-t.TEACH_TYPE 18-t.EXECUTE_TERM
		//1-mm.adminClassIds
		sb.append(" SELECT t.ID,mm.adminClassIds,t.TEA_ID_STR ");
		//4-s.CLASS_ROOM_ID_STR
		sb.append(" ,s.MATCH_ROOM_TYPE,s.CLASS_ROOM_ID_STR,s.ROOM_TYPE ");
		//7-s.KNOB_ROW
		sb.append(" ,s.WEEK_HOUR,s.KNOB_ROW,s.KNOB_ROW_NUM,s.WEEK_TYPE,s.WEEK_BEGIN,s.WEEK_END ");
		//12-t.SELF_STUDY_TYPE 13-t.IS_ROUND_ROW 14-t.ROUND_ROW
		sb.append(" ,t.SELF_STUDY_TYPE,t.IS_ROUND_ROW,t.ROUND_ROW ");
		//16-t.PLATFORM_SYS_ORG_NO
		sb.append(" ,t.KC_COURSE_ID,t.PLATFORM_SYS_ORG_NO");
		//17-t.TEACH_TYPE 18-t.EXECUTE_TERM
		sb.append(" ,t.TEACH_TYPE,t.EXECUTE_TERM");
		sb.append(" FROM pk_subsection s ");
		sb.append(" JOIN pk_teach_class t ON s.PK_TEACH_CLASS_ID = t.ID ");
		//只需要拿到分段在哪几个班级集合即可
		sb.append(" LEFT JOIN ( ");
		sb.append("   SELECT m.PK_TEACH_CLASS_ID,group_concat(m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID) adminClassIds ");
		sb.append("   FROM pk_teaching_admin_class_middle m ");
		sb.append("   GROUP BY m.PK_TEACH_CLASS_ID ");
		sb.append("   ORDER BY m.COURSE_PLAN_TEACHING_ADMIN_CLASS_ID ");
		sb.append(" ) mm ON mm.PK_TEACH_CLASS_ID = s.PK_TEACH_CLASS_ID ");
		sb.append(" JOIN kc_course c ON c.ID = t.KC_COURSE_ID ");
		sb.append(" WHERE 1 = 1 ");
		//过滤被删除的教学班
		sb.append(" AND t.IS_DEL = 0");
		sb.append(" AND s.PLATFORM_SYS_TERM_ID = ? ");
		//只读学时单位为1的课程
		sb.append(" AND c.HOUR_UNIT = 1 ");
		//只排对应周的课
		sb.append(" AND s.WEEK_END >=" + weekList.get(0));
		sb.append(" AND s.WEEK_BEGIN <=" + weekList.get(weekList.size()-1));
		int idCount = splitAreaTeaclassIds(initialData.getAreaTeaclassIds()).size();
		// The placeholder count comes from the same string that getSubsections splits when
		// binding, so the two stay in step.
		sb.append(" AND s.PK_TEACH_CLASS_ID IN (" + Joiner.on(",").join(Collections.nCopies(idCount, "?")) + ")");
		// Grouping by subsection ID gives one row per subsection, even with several admin-class
		// rows from the join.
		sb.append(" GROUP BY s.ID ");
		LogHelper.debug(sb.toString());
		return sb;
	}

	/**
	 * Splits the quoted list made by getAreaTeaclassIds back into raw ids, so "'a','b'" becomes
	 * [a, b]. A blank input gives an empty list.
	 */
	private List<String> splitAreaTeaclassIds(String areaTeaclassIds) {
		List<String> ids = Lists.newArrayList();
		if (StringUtils.isBlank(areaTeaclassIds)) {
			return ids;
		}
		String inner = StringUtils.removeEnd(StringUtils.removeStart(areaTeaclassIds, "'"), "'");
		ids.addAll(Splitter.on("','").splitToList(inner));
		return ids;
	}
	
	/**
	 * Reads results already placed for subsections within the selected week span and indexes them
	 * several ways: per week as Result objects, slot usage per subsection, per-week usage of
	 * teachers and rooms, and a BanVO for each week. It depends on the room-to-campus map from
	 * getRooms and on the limit condition already set on initialData.
	 */
	private void getHasExistResult(String termId,String userId, InitialData initialData) {
		Connection con = dbHelper.getConnection();
		PreparedStatement pst = null;
		ResultSet rst = null;
		try {
			List<Integer> weekList = initialData.getWeeksList();
			StringBuilder sb = new StringBuilder();
    		//0-c.`WEEK` 1-c.`DAY` 2-c.TIME_TYPE 3-c.KNOB
    		sb.append(" SELECT c.`WEEK`,c.`DAY`,c.TIME_TYPE,c.KNOB ");
    		//4-c.MAJOR_TEA_ID_STR 5-c.CLASS_ROOM_ID_STR 6-c.PK_TEACH_CLASS_ID 7-c.TEACHING_ADMIN_CLASS_ID_STR
    		//8-sub.WEEK_BEGIN 9-sub.WEEK_END
    		sb.append(" ,c.MAJOR_TEA_ID_STR,c.CLASS_ROOM_ID_STR ");
    		sb.append(" ,c.PK_TEACH_CLASS_ID,c.TEACHING_ADMIN_CLASS_ID_STR ");
    		sb.append(" ,sub.WEEK_BEGIN,sub.WEEK_END ");
    		sb.append(" FROM pk_schedule_results_client c ");
    		sb.append(" LEFT JOIN pk_subsection sub ON sub.ID = c.PK_SUBSECTION_ID ");
    		sb.append(" LEFT JOIN pk_teach_class tc ON tc.ID = c.PK_TEACH_CLASS_ID ");
    		sb.append(" LEFT JOIN pk_teach_little_group g ON g.ID = c.PK_TEACH_LITTLE_GROUP_ID ");
    		sb.append(" WHERE c.PLATFORM_SYS_TERM_ID = ? ");
    		sb.append(" AND c.PK_SUBSECTION_ID IS NOT NULL ");
    		// For a single week the ternary gives the same bound on both sides, so this is BETWEEN
    		// w AND w.
    		sb.append(" AND c.`WEEK` BETWEEN " + weekList.get(0) + " AND " + (weekList.size()>1?weekList.get(weekList.size()-1):weekList.get(0)));
    		pst = con.prepareStatement(sb.toString());
    		pst.setString(1, termId);
    		rst = pst.executeQuery();
    		//已排课的单周维度的内容
    		Map<Integer, List<Result>> usedResultsByWeek = Maps.newHashMap();
    		//某个分段已经占用的时间
    		Map<String,Map<Integer, Set<String>>> usedSlotsBySubId = Maps.newHashMap();
    		//某周本应不能再占用的时间集合
    		Map<Integer, BanVO> banEveWeekVoByWeek = Maps.newHashMap();
    		//按周记录老师、教室占用的时间
    		Map<Integer, Map<String, Set<String>>> usedSlotsOfTeaByWeek = Maps.newHashMap();
    		Map<Integer, Map<String, Set<String>>> usedSlotsOfRoomByWeek = Maps.newHashMap();
    		//获取地域id map
    		Map<String,String> campusNoByRoomId = initialData.getCampusNoByRoomId();
    		while (rst.next()) {
    			int week = rst.getInt(1);
    			int day = rst.getInt(2);
    			int timeType = rst.getInt(3);
    			int knob = rst.getInt(4);
    			String dtk = day+"-"+timeType+"-"+knob;
				BanVO banEveWeek = banEveWeekVoByWeek.get(week);
				banEveWeek = banEveWeek == null ? new BanVO(week) : banEveWeek;
				String teaIds = UtilsHelper.trim(rst.getString(5));
				String roomIds = rst.getString(6);

				// The subsection key here is read from the results' teach-class column, which
				// matches the teach-class ID that getSubsections uses as its subsection key.
				String subId = rst.getString(7);

				String orgId = rst.getString(8);
				//一个课已经用了几个地域的教室
				StringBuilder sbuild = new StringBuilder();
				//教室
				Map<String, Set<String>> roomMap = UtilsHelper.newMap(usedSlotsOfRoomByWeek.get(week));
				if (UtilsHelper.isNotNull(roomIds)) {
					String nowCampuseNo = "";
					for (String roomId : Splitter.on(",").omitEmptyStrings().split(roomIds)) {
						//处理地域
						nowCampuseNo = campusNoByRoomId.get(roomId);
						//原本已经有了和本地域相同的结果则跳过
						if (UtilsHelper.isNotNull(nowCampuseNo) && sbuild.indexOf(nowCampuseNo) == -1) {
							if (sbuild.length() > 0) {
								sbuild.append(",");
							}
							sbuild.append(nowCampuseNo);
						}
						//处理周的教室占用
						Set<String> roomSet = UtilsHelper.newSet(roomMap.get(roomId));
						roomSet.add(dtk);
						roomMap.put(roomId, roomSet);
					}
				}
				usedSlotsOfRoomByWeek.put(week, roomMap);
				//老师
				Map<String, Set<String>> teaMap = UtilsHelper.newMap(usedSlotsOfTeaByWeek.get(week));
				for (String tea : Splitter.on(",").omitEmptyStrings().split(teaIds)) {
					Set<String> teaSet = UtilsHelper.newSet(teaMap.get(tea));
					// Teacher usage also records the campuses of the result, as in "1-2-3@01,02",
					// so later checks can see where the teacher is on that slot.
					teaSet.add(dtk+"@"+sbuild);
					teaMap.put(tea, teaSet);
				}
				usedSlotsOfTeaByWeek.put(week, teaMap);
    			//记录班级、教室、老师、分段的占用时间
				UtilsHelper.putUsedSltos(orgId, dtk, banEveWeek.getBanClass());
				UtilsHelper.putUsedSltos(roomIds, dtk, banEveWeek.getBanRoom());
				UtilsHelper.putUsedSltos(teaIds, dtk, banEveWeek.getBanTea());
				UtilsHelper.putUsedSltos(subId, dtk, banEveWeek.getBanSub());
				banEveWeekVoByWeek.put(week, banEveWeek);
				//用分段作为一条维度
				Map<Integer, Set<String>> temMap = UtilsHelper.newMap(usedSlotsBySubId.get(subId));
				Set<String> temSet = UtilsHelper.newSet(temMap.get(week));
				temSet.add(dtk);
				temMap.put(week, temSet);
				usedSlotsBySubId.put(subId, temMap);
				//已排课结果
				Result result = new Result();
				result.setWeek(week);
				result.setDay(day);
				result.setTimeType(timeType);
				result.setKnob(knob);
				result.setMajoryTeaIds(teaIds);
				result.setRoomIds(roomIds);
				result.setSubId(subId);
				result.setTeachclassId(subId);
				result.setOrgclassIds(orgId);
				//返回的校id加进去
				result.setAreaId(sbuild.toString());
				List<Result> list = UtilsHelper.newList(usedResultsByWeek.get(week));
				list.add(result);
				usedResultsByWeek.put(week, list);
			}
    		
    		initialData.setUsedResultsByWeek(usedResultsByWeek);
    		initialData.setUsedSlotsBySubId(usedSlotsBySubId); 
    		initialData.setUsedSlotsOfTeaByWeek(usedSlotsOfTeaByWeek);
    		initialData.setUsedSlotsOfRoomByWeek(usedSlotsOfRoomByWeek);
    		// Placed results become per-week bans on the limit condition, which is why the
    		// condition must be attached before this method runs.
    		initialData.getLimitCondition().setBanEveWeekByWeek(banEveWeekVoByWeek);
    	} catch (SQLException e) {
			e.printStackTrace();
        } finally {
        	dbHelper.closeCRPS(con, rst, pst, null);
        }
	}

	/**
	 * Adds one slot to the ban set of an entity and writes the set back under that entity's id, so
	 * a new entity gets its entry on first use.
	 */
	private void putLimit(Map<String, Set<String>> ban, String limitTypeId, String dtk) {
		Set<String> list = UtilsHelper.newSet(ban.get(limitTypeId));
		if (!list.contains(dtk)) {
			list.add(dtk);	
		}
		ban.put(limitTypeId, list);
	}
}
