/*
 * Checks scheduling rules one at a time on the sample term. Each test reshapes rows with the
 * private helpers, runs a term over HTTP, then inspects pk_schedule_results_client and, where
 * needed, the operate record table. Every helper row sits on day 1, time type 1, so the assertions
 * read as knobs of that one period. aFailedWriteEndsTheRunAsFailed loops over several setups and
 * calls loadSampleTerm itself between them.
 */
package com.mirotix.timetable;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.Test;

/**
 * The rules a run rests on, each on the sample term changed by the test's own rows.
 */
public class SchedulingRulesTest extends ScheduleTestSupport {

	/**
	 * LOOP_DAYS is set on the term's calendar, and DomainID on U1's login row. The domain lists
	 * the teach classes the run takes; for example "TC2" leaves TC1 and TC3 unscheduled, and with
	 * 1 day every slot falls on day 1.
	 */
	private void daysAndDomain(int days, String domain) {
		jdbc.update("UPDATE pk_teach_week_calendar SET LOOP_DAYS = ? WHERE PLATFORM_SYS_TERM_ID = ?", days, TERM);
		jdbc.update("UPDATE Login_User_Domain SET DomainID = ? WHERE AdminId = 'U1'", domain);
	}

	/**
	 * Inserts a placed hour with LOCK_TYPE 1 on day 1, time type 1, using the teach class id as
	 * the subsection id as well. A comma list such as "A1,A2" covers several admin classes.
	 */
	private void result(String id, int week, int knob, String teachClassId, String teaId, String roomId, String classIds) {
		jdbc.update("INSERT INTO pk_schedule_results_client (ID, PLATFORM_SYS_TERM_ID, WEEK, DAY, TIME_TYPE, KNOB, PK_SUBSECTION_ID,"
				+ " PK_TEACH_CLASS_ID, MAJOR_TEA_ID_STR, CLASS_ROOM_ID_STR, TEACHING_ADMIN_CLASS_ID_STR, LOCK_TYPE, PLATFORM_SYS_USER_ID)"
				+ " VALUES (?, ?, ?, 1, 1, ?, ?, ?, ?, ?, ?, 1, 'U1')", id, TERM, week, knob, teachClassId, teachClassId, teaId, roomId, classIds);
	}

	/**
	 * Inserts a LOCK_TYPE 2 cell in week 1, day 1, time type 1 that names only an admin class and
	 * its owning user, with no teach class.
	 */
	private void reserved(String id, int knob, String classId, String userId) {
		jdbc.update("INSERT INTO pk_schedule_results_client (ID, PLATFORM_SYS_TERM_ID, WEEK, DAY, TIME_TYPE, KNOB,"
				+ " TEACHING_ADMIN_CLASS_ID_STR, LOCK_TYPE, PLATFORM_SYS_USER_ID) VALUES (?, ?, 1, 1, 1, ?, ?, 2, ?)", id, TERM, knob, classId, userId);
	}

	/**
	 * The tests pass limit type 1 with an admin class id and 2 with a teacher id; one slot row
	 * ties the ban to day 1, time type 1 and the given knob.
	 */
	private void ban(String id, int limitType, String limitTypeId, int knob) {
		jdbc.update("INSERT INTO pk_schedule_limit_ban (ID, PLATFORM_SYS_TERM_ID, LIMIT_TYPE, LIMIT_TYPE_ID) VALUES (?, ?, ?, ?)", id, TERM, limitType, limitTypeId);
		jdbc.update("INSERT INTO pk_schedule_limit_ban_slots_middle (PK_SCHEDULE_LIMIT_BAN_ID, DAY, TIME_TYPE, KNOB) VALUES (?, 1, 1, ?)", id, knob);
	}

	@Test
	public void partlyScheduledWeekIsToppedUpAroundEarlierResults() throws Exception {
		daysAndDomain(2, "TC2");
		// Marking R101 and R102 deleted takes them out of the run, so R103's busy knob 3 matters.
		jdbc.update("UPDATE platform_sys_class_room SET IS_DEL = 1 WHERE ID IN ('R101', 'R102')");
		// This is TC2's own earlier hour on knob 1; the run keeps it and adds only the missing
		// hours.
		result("OLD-TC2", 1, 1, "TC2", "TEA2", "R103", "A1,A2");
		// Another class's hour makes TEA2 busy on knob 2.
		result("OLD-TEA2", 1, 2, "TCX", "TEA2", "R9", "A9");
		// Another class's hour makes R103 busy on knob 3.
		result("OLD-R103", 1, 3, "TCY", "TEA9", "R103", "A9");

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// WEEK_HOUR 3: one hour was there, two are added, and TEA2's and R103's busy knobs stay free.
		assertThat(slots("TC2", 1)).hasSize(3).contains("1-1-1").doesNotContain("1-1-2", "1-1-3");
		// The empty clash list also shows that nothing was placed on top of OLD-TC2's slot.
		assertThat(clashes()).isEmpty();
	}

	@Test
	public void otherUsersReservedCellsStayFreeAndOwnFilledOnesAreDeleted() throws Exception {
		daysAndDomain(1, "TC2");
		// U2's reservation of A1 on knob 1 belongs to another user and must survive the run.
		reserved("RES-U2", 1, "A1", "U2");
		// U1's own reservation of A2 on knob 4 may be filled, and it is then deleted.
		reserved("RES-U1", 4, "A2", "U1");

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// Knob 1 is skipped because of U2's cell, while knob 4, under U1's own cell, is used.
		assertThat(slots("TC2", 1)).containsExactly("1-1-2", "1-1-3", "1-1-4");
		assertThat(jdbc.queryForList("SELECT ID FROM pk_schedule_results_client WHERE LOCK_TYPE = 2", String.class))
				.containsExactly("RES-U2");
		// queryForMap requires exactly one row, so this also checks that exactly one operate
		// record was written.
		Map<String, Object> record = jdbc.queryForMap("SELECT * FROM pk_schedule_results_client_operate_record");
		assertThat(record).containsEntry("PK_SCHEDULE_RESULTS_CLIENT_ID", "RES-U1").containsEntry("OPERATE_TYPE", 2)
				.containsEntry("PLATFORM_SYS_USER_ID", "U1").containsEntry("PLATFORM_SYS_TERM_ID", TERM);
	}

	@Test
	public void roundRobinTeacherKeepsCellsReservedForHimByOthersFree() throws Exception {
		daysAndDomain(1, "TC2");
		// With the IS_ROUND_ROW flag set on TC2, a cell that another user reserved for TC2's
		// teacher blocks that knob.
		jdbc.update("UPDATE pk_teach_class SET IS_ROUND_ROW = 1 WHERE ID = 'TC2'");
		// The reservation names the teacher TEA2 rather than an admin class, and it is owned by
		// U2, not by the running user.
		jdbc.update("INSERT INTO pk_schedule_results_client (ID, PLATFORM_SYS_TERM_ID, WEEK, DAY, TIME_TYPE, KNOB,"
				+ " MAJOR_TEA_ID_STR, LOCK_TYPE, PLATFORM_SYS_USER_ID) VALUES ('RES-TEA2', ?, 1, 1, 1, 1, 'TEA2', 2, 'U2')", TERM);

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// Knob 1 stays free, and knobs 2 to 4 take TC2's three hours.
		assertThat(slots("TC2", 1)).containsExactly("1-1-2", "1-1-3", "1-1-4");
	}

	@Test
	public void aFailedWriteEndsTheRunAsFailed() throws Exception {
		// Each refused statement, and whether U1's reserved cell RES-U1 is still there after it.
		Object[][] refusals = {{"BEFORE INSERT ON pk_schedule_results_client", 1}, {"BEFORE DELETE ON pk_schedule_results_client", 1},
				{"BEFORE INSERT ON pk_schedule_results_client_operate_record", 0}};
		// Each pass reloads the sample term and adds one trigger, so only one kind of statement is
		// refused at a time.
		for (Object[] refusal : refusals) {
			loadSampleTerm();
			daysAndDomain(1, "TC2");
			reserved("RES-U2", 1, "A1", "U2");
			reserved("RES-U1", 4, "A2", "U1");
			// A BEFORE trigger that signals SQLSTATE 45000 makes MariaDB reject every matching
			// statement on that table with an error.
			jdbc.execute("CREATE TRIGGER refuse " + refusal[0] + " FOR EACH ROW SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'refused'");
			try {
				// A write failure ends with status -1 and the bare message 排课失败, unlike the data
				// checks, whose messages add a reason.
				assertThat(run(TERM, "1", "U1")).containsEntry("status", "-1").containsEntry("message", "排课失败");
				// When an insert or delete on the results is refused, RES-U1 remains (count 1).
				// When only the record insert is refused, the test expects RES-U1 gone (count 0)
				// while the run still ends as failed.
				assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM pk_schedule_results_client WHERE ID = 'RES-U1'", Integer.class))
						.isEqualTo(refusal[1]);
				// In all three passes, no operate record is left behind.
				assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM pk_schedule_results_client_operate_record", Integer.class)).isZero();
			} finally {
				// Dropping the trigger in finally keeps a failed assertion from leaving it in
				// place for the next pass or test.
				jdbc.execute("DROP TRIGGER refuse");
			}
		}
	}

	@Test
	public void weekTypeTwoTakesOddWeeksAndThreeEvenWeeks() throws Exception {
		jdbc.update("UPDATE pk_subsection SET WEEK_TYPE = 2 WHERE ID = 'SUB1'");
		jdbc.update("UPDATE pk_subsection SET WEEK_TYPE = 3 WHERE ID = 'SUB3'");

		// Four weeks give two odd weeks and two even weeks for each week type.
		assertThat(run(TERM, "1,2,3,4", "U1")).containsEntry("status", "5");

		for (int week = 1; week <= 4; week++) {
			// week % 2 == 1 holds for weeks 1 and 3, so TC1 needs 4 slots there and none in weeks
			// 2 and 4; TC3 needs 2 slots only in weeks 2 and 4.
			assertThat(slots("TC1", week)).hasSize(week % 2 == 1 ? 4 : 0);
			assertThat(slots("TC3", week)).hasSize(week % 2 == 0 ? 2 : 0);
		}
	}

	@Test
	public void calendarClassAndTeacherBansAndTakenWeeksKeepSlotsFree() throws Exception {
		daysAndDomain(1, "TC2");
		// The calendar ban names only the term and the slot, and it blocks knob 1 for TC2.
		jdbc.update("INSERT INTO pk_teach_week_clandar_ban (PLATFORM_SYS_TERM_ID, DAY, TIME_TYPE, KNOB) VALUES (?, 1, 1, 1)", TERM);
		// Together with the next line, this bans admin class A2 on knob 2 and teacher TEA2 on knob
		// 3.
		ban("BAN-A2", 1, "A2", 2);
		ban("BAN-TEA2", 2, "TEA2", 3);
		// SUB1's teach weeks take its admin class A1, which TC2 shares, in week 2.
		jdbc.update("UPDATE pk_subsection SET TEACH_WEEKS = '2' WHERE ID = 'SUB1'");

		assertThat(run(TERM, "1,2", "U1")).containsEntry("status", "5");

		// With one day and knobs 1 to 3 banned, only knob 4 is left in week 1, so TC2 places one
		// of its hours and the run still reports status 5. In week 2, A1 is taken by SUB1, so TC2
		// gets nothing.
		assertThat(slots("TC2", 1)).containsExactly("1-1-4");
		assertThat(slots("TC2", 2)).isEmpty();
	}

	@Test
	public void matchTypeThreeTakesARoomOfItsTypeInItsCampus() throws Exception {
		// This limits U1's run to TC2.
		jdbc.update("UPDATE Login_User_Domain SET DomainID = 'TC2' WHERE AdminId = 'U1'");
		jdbc.update("UPDATE platform_sys_class_room SET TYPE = 'RT2' WHERE ID IN ('R101', 'R102')");
		// C2 is a parentless org of type 1, and building B2 is placed under it.
		jdbc.update("INSERT INTO platform_sys_org (ORG_NO, PARENT_NO, PLATFORM_SYS_ORG_TYPE_ID) VALUES ('C2', '', '1')");
		jdbc.update("INSERT INTO platform_sys_building (ID, PLATFORM_SYS_ORG_ORG_NO) VALUES ('B2', 'C2')");
		// R0 has type RT1 but lies under C2; the run is expected to use only R103, so a room of
		// that type in another campus is not taken.
		jdbc.update("INSERT INTO platform_sys_class_room (ID, NAME, TYPE, IS_DEL, PLATFORM_SYS_BUILDING_ID) VALUES ('R0', 'R0', 'RT1', 0, 'B2')");

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// DISTINCT over the whole table shows that every placed hour used R103.
		assertThat(jdbc.queryForList("SELECT DISTINCT CLASS_ROOM_ID_STR FROM pk_schedule_results_client", String.class))
				.containsExactly("R103");
		assertThat(slots("TC2", 1)).hasSize(3);
	}

	@Test
	public void matchTypeThreeWithoutCampusStaysOnTheCampusOfItsFirstRoom() throws Exception {
		// The run gets two days and a domain of TC9 alone, the class added below.
		daysAndDomain(2, "TC9");
		jdbc.update("UPDATE pk_teach_week_calendar SET AM = 1, NIGHT = 0 WHERE PLATFORM_SYS_TERM_ID = ?", TERM);
		// CA and CB are type-1 orgs that get buildings BA and BB. D9, of type 2, is TC9's org, so
		// TC9 has no campus of its own.
		jdbc.update("INSERT INTO platform_sys_org (ORG_NO, PARENT_NO, PLATFORM_SYS_ORG_TYPE_ID) VALUES ('CA', '', '1'), ('CB', '', '1'), ('D9', '', '2')");
		jdbc.update("INSERT INTO platform_sys_building (ID, PLATFORM_SYS_ORG_ORG_NO) VALUES ('BA', 'CA'), ('BB', 'CB')");
		// RA and RB both have TC9's room type RT9, one in each campus.
		jdbc.update("INSERT INTO platform_sys_class_room (ID, NAME, TYPE, IS_DEL, PLATFORM_SYS_BUILDING_ID) VALUES ('RA', 'RA', 'RT9', 0, 'BA'), ('RB', 'RB', 'RT9', 0, 'BB')");
		jdbc.update("INSERT INTO pk_teach_class (ID, TEACH_CLASS_NAME, TEA_ID_STR, SELF_STUDY_TYPE, KC_COURSE_ID, PLATFORM_SYS_ORG_NO)"
				+ " VALUES ('TC9', 'TC9', 'TEA9', 1, 'K1', 'D9')");
		jdbc.update("INSERT INTO pk_teaching_admin_class_middle VALUES ('TC9', 'A9')");
		// SUB9 asks for two hours a week (WEEK_HOUR 2) with MATCH_ROOM_TYPE 3 and room type RT9.
		jdbc.update("INSERT INTO pk_subsection (ID, PK_TEACH_CLASS_ID, PLATFORM_SYS_TERM_ID, MATCH_ROOM_TYPE, ROOM_TYPE, WEEK_HOUR, KNOB_ROW,"
				+ " KNOB_ROW_NUM, WEEK_TYPE, WEEK_BEGIN, WEEK_END) VALUES ('SUB9', 'TC9', ?, 3, 'RT9', 2, 1, 2, 1, 1, 16)", TERM);
		// Another class occupies RA at knob 1 of day 1 in week 1.
		result("OLD-RA", 1, 1, "TCX", "TEA8", "RA", "A8");

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// RA is busy at 1-1-1, so the first hour takes RB. The hour on day 2 stays in RB although
		// RA is free then, because the campus of the first room is kept.
		assertThat(slots("TC9", 1)).containsExactly("1-1-1", "2-1-1");
		assertThat(jdbc.queryForList("SELECT DISTINCT CLASS_ROOM_ID_STR FROM pk_schedule_results_client WHERE PK_TEACH_CLASS_ID = 'TC9'", String.class))
				.containsExactly("RB");
	}

	@Test
	public void selfStudyTypeChoosesMorningOrNightAndTooLongRowsAreDropped() throws Exception {
		// TC4 shares teacher TEA2 and, through the next line, admin class A1 with the sample
		// classes, and has SELF_STUDY_TYPE 2.
		jdbc.update("INSERT INTO pk_teach_class (ID, TEACH_CLASS_NAME, TEA_ID_STR, SELF_STUDY_TYPE, KC_COURSE_ID, PLATFORM_SYS_ORG_NO)"
				+ " VALUES ('TC4', 'TC4', 'TEA2', 2, 'K3', 'D1')");
		jdbc.update("INSERT INTO pk_teaching_admin_class_middle VALUES ('TC4', 'A1')");
		// SUB4 has KNOB_ROW 3; the assertions below expect no TC4 row in either time type, so the
		// run drops this subsection.
		jdbc.update("INSERT INTO pk_subsection (ID, PK_TEACH_CLASS_ID, PLATFORM_SYS_TERM_ID, WEEK_HOUR, KNOB_ROW, KNOB_ROW_NUM,"
				+ " WEEK_TYPE, WEEK_BEGIN, WEEK_END) VALUES ('SUB4', 'TC4', ?, 3, 3, 1, 1, 1, 16)", TERM);
		// This adds TC4 to U1's domain so that the run considers it.
		jdbc.update("UPDATE Login_User_Domain SET DomainID = 'TC1,TC2,TC3,TC4' WHERE AdminId = 'U1'");

		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");

		// The test expects TC1 and TC2 only in time type 1, TC3 only in time type 2, and TC4 in
		// neither.
		assertThat(jdbc.queryForList("SELECT DISTINCT PK_TEACH_CLASS_ID FROM pk_schedule_results_client WHERE TIME_TYPE = 1", String.class))
				.containsOnly("TC1", "TC2");
		assertThat(jdbc.queryForList("SELECT DISTINCT PK_TEACH_CLASS_ID FROM pk_schedule_results_client WHERE TIME_TYPE = 2", String.class))
				.containsOnly("TC3");
	}

	@Test
	public void runsWithoutCalendarOrTeachClassesFail() throws Exception {
		// NO-TERM has no calendar, so the run fails with the missing-initial-data message.
		assertThat(run("NO-TERM", "1", "U1")).containsEntry("status", "-1").containsEntry("message", "排课失败,无必要的初始化数据。");
		// A normal term still runs to the end afterwards, so the failed run left nothing that
		// blocks later runs.
		assertThat(run(TERM, "1", "U1")).containsEntry("status", "5");
		// U9 is a user for whom the sample data yields no teach class.
		assertThat(run(TERM, "1", "U9")).containsEntry("status", "-1").containsEntry("message", "排课失败,没有满足条件的教学班。");
	}
}
