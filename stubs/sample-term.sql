-- Stand-in for the academic-administration system, which owns these tables and fills them.
-- One small term 'T2026-1' for the scheduling user 'U1'; load it after the program has created
-- the schema (src/main/resources/schema.sql): mariadb -h127.0.0.1 -uroot timetable < stubs/sample-term.sql
-- REPLACE keeps the file loadable more than once; results already written stay.

-- Week calendar: 5 days, 4 morning knobs (time type 1), 2 night knobs (time type 2); Friday's 4th morning knob is banned.
REPLACE INTO pk_teach_week_calendar (PLATFORM_SYS_TERM_ID, LOOP_DAYS, AM, NIGHT) VALUES ('T2026-1', 5, 4, 2);
REPLACE INTO pk_teach_week_clandar_ban (PLATFORM_SYS_TERM_ID, DAY, TIME_TYPE, KNOB) VALUES ('T2026-1', 5, 1, 4);

-- Campus C1 (org type 1) with department D1, one building and three rooms of room type RT1.
REPLACE INTO platform_sys_org (ORG_NO, PARENT_NO, PLATFORM_SYS_ORG_TYPE_ID) VALUES ('C1', '', '1'), ('D1', 'C1', '2');
REPLACE INTO platform_sys_building (ID, PLATFORM_SYS_ORG_ORG_NO) VALUES ('B1', 'C1');
REPLACE INTO platform_sys_class_room (ID, NAME, TYPE, IS_DEL, PLATFORM_SYS_BUILDING_ID) VALUES
  ('R101', '教室101', 'RT1', 0, 'B1'), ('R102', '教室102', 'RT1', 0, 'B1'), ('R103', '教室103', 'RT1', 0, 'B1');

REPLACE INTO platform_sys_user (ID, NAME) VALUES ('U1', '排课员'), ('TEA1', '张老师'), ('TEA2', '李老师');
REPLACE INTO course_plan_teaching_admin_class (ID, NAME) VALUES ('A1', '一班'), ('A2', '二班');
REPLACE INTO kc_course (ID, HOUR_UNIT) VALUES ('K1', 1), ('K2', 1), ('K3', 1);

-- Teach classes: TC1 and TC3 share teacher TEA1; TC2 serves both admin classes; TC3 is a night self-study class.
REPLACE INTO pk_teach_class (ID, TEACH_CLASS_NAME, IS_DEL, TEA_ID_STR, SELF_STUDY_TYPE, IS_ROUND_ROW, ROUND_ROW, KC_COURSE_ID, PLATFORM_SYS_ORG_NO, TEACH_TYPE, EXECUTE_TERM) VALUES
  ('TC1', '语文-一班', 0, 'TEA1', 1, 0, 0, 'K1', 'D1', 1, 1),
  ('TC2', '数学-一二班', 0, 'TEA2', 1, 0, 0, 'K2', 'D1', 1, 1),
  ('TC3', '晚自习-二班', 0, 'TEA1', 2, 0, 0, 'K3', 'D1', 1, 1);
REPLACE INTO pk_teaching_admin_class_middle (PK_TEACH_CLASS_ID, COURSE_PLAN_TEACHING_ADMIN_CLASS_ID) VALUES
  ('TC1', 'A1'), ('TC2', 'A1'), ('TC2', 'A2'), ('TC3', 'A2');

-- Subsections: SUB1 has the fixed room R101 and double periods; SUB2 picks a room of type RT1 (MATCH_ROOM_TYPE 3).
REPLACE INTO pk_subsection (ID, PK_TEACH_CLASS_ID, PLATFORM_SYS_TERM_ID, MATCH_ROOM_TYPE, CLASS_ROOM_ID_STR, ROOM_TYPE, WEEK_HOUR, KNOB_ROW, KNOB_ROW_NUM, WEEK_TYPE, WEEK_BEGIN, WEEK_END, TEACH_WEEKS) VALUES
  ('SUB1', 'TC1', 'T2026-1', 1, ',R101', '', 4, 2, 2, 1, 1, 16, ''),
  ('SUB2', 'TC2', 'T2026-1', 3, '', 'RT1', 3, 1, 3, 1, 1, 16, ''),
  ('SUB3', 'TC3', 'T2026-1', 1, ',R102', '', 2, 1, 2, 1, 1, 16, '');

-- TEA1 teaches nothing on Monday's first two morning knobs.
REPLACE INTO pk_schedule_limit_ban (ID, PLATFORM_SYS_TERM_ID, LIMIT_TYPE, LIMIT_TYPE_ID) VALUES ('BAN1', 'T2026-1', 2, 'TEA1');
REPLACE INTO pk_schedule_limit_ban_slots_middle (PK_SCHEDULE_LIMIT_BAN_ID, DAY, TIME_TYPE, KNOB) VALUES ('BAN1', 1, 1, 1), ('BAN1', 1, 1, 2);

-- The teach classes that U1 may schedule in this term.
REPLACE INTO Login_User_Domain (AdminId, PLATFORM_SYS_TERM_ID, DomainID) VALUES ('U1', 'T2026-1', 'TC1,TC2,TC3');
