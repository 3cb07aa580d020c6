/*
 * Starts timetable runs on a new thread and answers progress queries from a static map of Msg
 * objects keyed by session id. The same map is handed to the AllocateCourse bean before each
 * start, so the worker and outPutMessage share it.
 */
package com.mirotix.service;

import com.mirotix.timetable.core.bean.Msg;
import com.mirotix.common.json.JsonBean;
import com.mirotix.utils.AllocateCourse;
import com.mirotix.utils.AllocateCourseThread;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AllocateCourseServiceImpl implements AllocateCourseService {

	/**
	 * Static, so every instance reads and hands out the same map.
	 */
	private static Map<String, Msg> messages = new HashMap<>(); //按 sessionId 存放排课进度消息

	@Autowired
	private AllocateCourse allocateCourse;

	@Override
	public JsonBean allocateCourse(String termId, String weeks, String userId, String sessionId) {
		JsonBean jsonBean = new JsonBean();

		allocateCourse.setMessages(messages);
		// The thread runs on its own, so status "1" only means the run was launched.
		new AllocateCourseThread(termId, weeks, userId, sessionId, allocateCourse).start();

		jsonBean.setMessage("排课成功！");
		jsonBean.setStatus("1");
		return jsonBean;
	}

	@Override
	public JsonBean outPutMessage(String sessionId) {
		JsonBean jsonBean = new JsonBean();
		Msg m = messages.get(sessionId);
		String message = "";
		// With no entry, status is "0"; an entry whose text is null returns an empty bean.
		if (null != m) {
			if(m.getMsg()!= null){
				message=m.getMsg();

				jsonBean.setStatus(""+m.getProcessState());
				String msg = "排课成功！";
				// At state 5, message becomes the fixed success text while result keeps the raw
				// text; at state 3, both carry Msg text.
				if(m.getProcessState()!=5){
					msg = message ;
				}

				jsonBean.setMessage(msg);
				jsonBean.setResult(message);
			}
		} else {
			jsonBean.setStatus("0");
			jsonBean.setMessage("还未开始排课！");
			jsonBean.setResult("还未开始排课！");
		}
		return jsonBean;
	}

}
