/*
 * Keeps the latest Msg for each uid in a static map, so a caller can poll a run's state by uid.
 * Each put replaces the previous message for that uid and logs it. The four-argument put also logs
 * a summary of a Progress: elapsed time, success rate, and total, finished and unfinished counts
 * for week hours, teaching classes, classes, teachers and rooms. The week-hour counts and the
 * unfinished id lists come from static fields of ResultStatistic.
 */
package com.mirotix.timetable.core.helper;

import com.mirotix.timetable.core.bean.Msg;
import com.mirotix.timetable.core.bean.Progress;
import com.mirotix.timetable.core.bean.ResultStatistic;

import java.util.HashMap;
import java.util.Map;

public class GlobalMessage {
	/**
	 * One entry per uid; a later put for the same uid overwrites the earlier message.
	 */
	private static Map<String, Msg> GLOBAL_MESSAGES = new HashMap<>();

	public static Msg getGlobalMessages(String uid) {
		Msg msg = GLOBAL_MESSAGES.get(uid);
		// A uid with no message yet gives null.
		if (msg != null)
			LogHelper.debug("invoking : state = " + msg.getProcessState() + " , msg = " + msg.getMsg());
		return msg;
	}

	public static void putGlobalMessages(int processState, String msg, String uid) {
		GLOBAL_MESSAGES.put(uid, new Msg(processState, msg));
		LogHelper.info("state = " + processState + " , msg = " + msg);
	}

	public static void putGlobalMessages(int processState, String msg, Progress process, String uid) {
		GLOBAL_MESSAGES.put(uid, new Msg(processState, msg, process));
		LogHelper.info("state = " + processState + " , msg = " + msg);
		LogHelper.info("---------------------------------------------");
		String reStr = "";
		// getTime() is read as seconds and must parse as a double, or NumberFormatException is
		// thrown. For example, 125.5 gives 125/60=2 and 125%60=5, so "2分5秒", and 45.0 gives
		// "45.0秒". Exactly 60.0 takes the else branch.
		double re = Double.parseDouble(process.getTime());
		if (re > 60.0)
			reStr = (int)re / 60 + "分" + (int)re % 60 + "秒";
		else {
			reStr = re + "秒";
		}
		LogHelper.info("耗时" + reStr + ", 排课成功率: " + process.getSuccessRate() + "%");
		// The finished count is derived as the total minus the not-exhausted count.
		LogHelper.info("共有学时" + ResultStatistic.weekHourTotal + "个，已完成" + (ResultStatistic.weekHourTotal - ResultStatistic.weekHourNotExhausted) + "个，未排完" + ResultStatistic.weekHourNotExhausted + "个");

		LogHelper.info("共有教学班" + process.getTeaClassCount() + "个，已完成" + process.getExhaustedteaClass() + "个，未排完" + process.getNotExhaustedteaClass() + "个");
		// The full lists of unfinished ids are written only at debug level.
		LogHelper.debug("未排完的教学班Id:" + ResultStatistic.teaClassNotExhausted.toString());

		LogHelper.info("共有班级" + process.getClassCount() + "个，已完成" + process.getExhaustedClass() + "个，未排完" + process.getNotExhaustedClass() + "个");
		LogHelper.debug("未排完的教学行政班Id:" + ResultStatistic.orgClassNotExhausted.toString());

		LogHelper.info("共有教师" + process.getTeacherCount() + "个，已完成" + process.getExhaustedTeacher() + "个，未排完" + process.getNotExhaustedTeacher() + "个");
		LogHelper.info("共有教室" + process.getClassRoomCount() + "个，已完成" + process.getExhaustedClassRoom() + "个，未排完" + process.getNotExhaustedClassRoom() + "个");
		LogHelper.info("---------------------------------------------");
	}

}
