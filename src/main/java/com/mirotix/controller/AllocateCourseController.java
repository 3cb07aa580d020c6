/*
 * Exposes two HTTP endpoints: one starts an automatic timetable run and one reports its progress.
 * A static counter guards against overlapping runs. allocateCourse sets the counter when idle and
 * rejects any call while it is set. outPutMessage clears it only after the service reports status
 * "5".
 */
package com.mirotix.controller;

import com.mirotix.common.json.JsonBean;
import com.mirotix.common.json.JsonHelper;
import com.mirotix.service.AllocateCourseService;
import com.mirotix.utils.UtilsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 自动排课
 */
@Controller
@RequestMapping("")
public class AllocateCourseController {
	@Resource
	AllocateCourseService allocateCourseService;
	/**
	 * Zero means idle and any positive value blocks new starts; if no poll ever sees status "5",
	 * the block stays in place.
	 */
	private static volatile int CUR_INIT_INT = 0;

	// 开启自动排课，同一时间只允许一次
	@RequestMapping(value = "allocateCourse")
	@ResponseBody
	public synchronized String  allocateCourse(String termId, String weeks, String userId, String nowDate, String sessionId) {
		// The method is synchronized, so this check and the set below happen as one step for
		// concurrent start requests.
		if (CUR_INIT_INT>0) {
			JsonBean jsonBean = new JsonBean("开启自动排课失败，自动排课已开启。","-1");
			return JsonHelper.toJson(jsonBean);
		} else {
			CUR_INIT_INT = 100;
		}

		// A caller-supplied date is stored as given; otherwise the current time is stored in the
		// "yyyy-MM-dd HH:mm:ss" pattern.
		if (UtilsHelper.isNotNull(nowDate)) {
			UtilsHelper.nowDate = nowDate;
		} else {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			UtilsHelper.nowDate = dateformat.format(new Date());
		}
		// The service returns right after launching a background thread, so this response reports
		// the launch, not a finished timetable.
		JsonBean jsonBean = allocateCourseService.allocateCourse(termId, weeks, userId,   sessionId);
		return JsonHelper.toJson(jsonBean);
	}
	
	//排课进度
	@RequestMapping(value = "outPutMessage")
	@ResponseBody
	public String outPutMessage(String sessionId) {
		JsonBean jsonBean = allocateCourseService.outPutMessage(sessionId);
		// Status "5" marks a finished run, and only then is a new start allowed.
		if(null!=jsonBean.getStatus() && jsonBean.getStatus().equals("5")){
			CUR_INIT_INT = 0;
		}
		return JsonHelper.toJson(jsonBean);
	}

}
