/*
 * Gives subclasses a running server and a fresh sample term for every test. start launches a run,
 * end polls its progress, and run chains the two; slots and clashes read the placed hours back.
 * The jdbc field is created in loadSampleTerm, so it exists only after that method has run, and
 * SchedulingRulesTest calls that method directly to reset data inside one test.
 */
package com.mirotix.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirotix.SpringBootApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the program on a database of its own, and before each test empties the tables and loads
 * stubs/sample-term.sql (term T2026-1, user U1, teach classes TC1, TC2, TC3).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = SpringBootApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = "druid.datasource.url=jdbc:mariadb://127.0.0.1:3306/timetable_test?createDatabaseIfNotExist=true")
public abstract class ScheduleTestSupport {

	protected static final String TERM = "T2026-1";

	/**
	 * These are the tables that the sample script or a test writes; each one is emptied first, so
	 * rows left by an earlier test do not reach the next one.
	 */
	private static final String[] TABLES = {"platform_sys_org", "platform_sys_user", "platform_sys_building",
			"platform_sys_class_room", "course_plan_teaching_admin_class", "kc_course", "pk_teach_class",
			"pk_teaching_admin_class_middle", "pk_subsection", "pk_teach_week_calendar", "pk_teach_week_clandar_ban",
			"pk_schedule_limit_ban", "pk_schedule_limit_ban_slots_middle", "Login_User_Domain",
			"pk_schedule_results_client", "pk_schedule_results_client_operate_record"};

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	private DataSource dataSource;

	protected JdbcTemplate jdbc;

	@Before
	public void loadSampleTerm() {
		jdbc = new JdbcTemplate(dataSource);
		for (String table : TABLES) {
			// The deletes run before the script, so its inserts do not meet rows that are already
			// present.
			jdbc.execute("DELETE FROM " + table);
		}
		// FileSystemResource resolves the path against the working directory, not the classpath,
		// so the tests must run from the project root.
		new ResourceDatabasePopulator(new FileSystemResource("stubs/sample-term.sql")).execute(dataSource);
	}

	protected Map<String, Object> get(String url) throws Exception {
		// The body is read as a String and then parsed by Jackson into plain maps, so progress
		// fields are compared as values such as the string "5".
		return new ObjectMapper().readValue(rest.getForObject(url, String.class), Map.class);
	}

	/** Starts a run over HTTP and polls the progress route until it reports the end. */
	protected Map<String, Object> run(String termId, String weeks, String userId) throws Exception {
		return end(start(termId, weeks, userId));
	}

	protected String start(String termId, String weeks, String userId) throws Exception {
		// A fresh UUID for each run keeps the progress of concurrent runs apart.
		String sessionId = UUID.randomUUID().toString();
		Map<String, Object> start = get("/allocateCourse?termId=" + termId + "&weeks=" + weeks + "&userId=" + userId
				+ "&nowDate=2026-12-17 10:00:00&sessionId=" + sessionId);
		// The test fails here if the server did not accept the start, before any polling.
		assertEquals("启动自动排课成功", start.get("message"));
		return sessionId;
	}

	protected Map<String, Object> end(String sessionId) throws Exception {
		// 300 polls, 100 ms apart, give a run about 30 seconds to end.
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			Map<String, Object> progress = get("/outPutMessage?sessionId=" + sessionId);
			// A run ends either with status 5 or with a message that starts with 排课失败; the prefix
			// also matches the failure messages that add a reason after the comma.
			if ("5".equals(progress.get("status")) || String.valueOf(progress.get("message")).startsWith("排课失败")) {
				return progress;
			}
		}
		fail("the run did not end");
		// fail throws, so this return is never reached.
		return null;
	}

	/** The teach class's slots in a week, as sorted "day-timeType-knob". */
	protected List<String> slots(String teachClassId, int week) {
		// Each row becomes one string; for example DAY 1, TIME_TYPE 1 and KNOB 3 give "1-1-3".
		// Sorting makes containsExactly independent of row order, but it is a text sort, so
		// "1-1-10" would come before "1-1-2".
		List<String> slots = jdbc.queryForList("SELECT CONCAT(DAY, '-', TIME_TYPE, '-', KNOB) FROM pk_schedule_results_client"
				+ " WHERE PK_TEACH_CLASS_ID = ? AND WEEK = ?", String.class, teachClassId, week);
		Collections.sort(slots);
		return slots;
	}

	/** Teacher, room and admin class ids that hold two rows in one week-day-timeType-knob. */
	protected List<String> clashes() {
		List<String> clashes = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (Map<String, Object> row : jdbc.queryForList("SELECT * FROM pk_schedule_results_client")) {
			// The week is part of the key, so the same knob in two different weeks is not a clash.
			String slot = row.get("WEEK") + "-" + row.get("DAY") + "-" + row.get("TIME_TYPE") + "-" + row.get("KNOB");
			for (String column : new String[] {"MAJOR_TEA_ID_STR", "CLASS_ROOM_ID_STR", "TEACHING_ADMIN_CLASS_ID_STR"}) {
				// The columns hold comma-separated id lists. String.valueOf turns a SQL NULL into
				// "null", which is skipped along with empty pieces.
				for (String id : String.valueOf(row.get(column)).split(",")) {
					// Set.add returns false from the second sighting on, so an id that holds one
					// slot three times is reported twice.
					if (!id.isEmpty() && !id.equals("null") && !seen.add(slot + "@" + id)) {
						clashes.add(slot + "@" + id);
					}
				}
			}
		}
		return clashes;
	}
}
