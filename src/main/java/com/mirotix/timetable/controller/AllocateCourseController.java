/*
 * Offers two HTTP endpoints for the timetabling run: one starts automatic scheduling for a term,
 * and the other reports the current state for a session id. Both wrap their outcome in a JsonBean
 * and return it as a JSON string. Each catches service exceptions, logs them and answers with
 * status "-1".
 */
package com.mirotix.timetable.controller;

import com.mirotix.common.json.JsonBean;
import com.mirotix.common.json.JsonHelper;
import com.mirotix.timetable.core.bean.Msg;
import com.mirotix.timetable.core.bean.Progress;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.service.AllocateCourseService;

import javax.annotation.Resource;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "")
public class AllocateCourseController
{

	@Resource
	AllocateCourseService	allocateCourseService;


	/**
	 * 开始自动排课
	 * 
	 * @param termId
	 * @param weeks
	 * @param userId
	 * @param nowDate
	 * @param sessionId
	 * @return
	 */
	@RequestMapping(value = "allocateCourse")
	@ResponseBody
	public String allocateCourse( String termId, String weeks,String userId, String nowDate,
			String sessionId )
	{
		// These checks sit outside the try block. A missing parameter throws NullPointerException
		// to the framework instead of producing a "-1" JsonBean.
		Validate.notNull(termId);
		Validate.notNull(userId);
		Validate.notNull(weeks);
		Validate.notNull(sessionId);
		Validate.notNull(nowDate);
		
		JsonBean jsonBean = new JsonBean();
		try
		{
			allocateCourseService.startAllocateCourse( termId,weeks, userId, nowDate,sessionId );
			// Status "1" only means the service call returned without throwing.
			jsonBean.setStatus("1");
			jsonBean.setMessage("启动自动排课成功");
		}
		catch ( Exception e )
		{
			// 启动自动排课失败
			jsonBean.setStatus("-1");
			jsonBean.setMessage("启动自动排课失败");
			LogHelper.error("启动自动排课失败", e);
		}
		return JsonHelper.toJson(jsonBean);
	}
	
	/**
	 * 获取自动排课的信息
	 * 
	 * @param sessionId
	 * @return
	 */
	@RequestMapping( value = "outPutMessage")
	@ResponseBody
	public String outPutMessage( String sessionId )
	{
		Validate.notNull(sessionId);
		JsonBean jsonBean = new JsonBean();
		try{
			Msg msg = allocateCourseService.outPutMessage(sessionId);
			// The numeric process state becomes the status text; for example, state 3 gives "3".
			jsonBean.setStatus(msg.getProcessState()+"");
			jsonBean.setMessage(msg.getMsg());
			if(msg.getProgress() != null){
				Progress process = msg.getProgress();
				// The result is built by hand rather than through JsonHelper. Its keys are
				// unquoted and its status is fixed at 5.
				StringBuffer json_sb = new StringBuffer();
				json_sb.append("{");
				json_sb.append("status:5,");
				json_sb.append("successRate:"+process.getSuccessRate()+",");
				json_sb.append("time:"+process.getTime()+",");
				json_sb.append("classCount:"+process.getClassCount()+",");
				json_sb.append("exhaustedClass:"+process.getExhaustedClass()+",");
				json_sb.append("notExhaustedClass:"+process.getNotExhaustedClass()+",");
				json_sb.append("teacherCount:"+process.getTeacherCount()+",");
				json_sb.append("exhaustedTeacher:"+process.getExhaustedTeacher()+",");
				json_sb.append("notExhaustedTeacher:"+process.getNotExhaustedTeacher()+",");
				json_sb.append("classRoomCount:"+process.getClassRoomCount()+",");
				json_sb.append("exhaustedClassRoom:"+process.getExhaustedClassRoom()+",");
				// The last field has no trailing comma, so the closing brace follows it directly.
				json_sb.append("notExhaustedClassRoom:"+process.getNotExhaustedClassRoom()+"");
				json_sb.append("}");
				jsonBean.setResult(json_sb.toString());
			} else {
				// Without progress data, the message text is repeated as the result.
				jsonBean.setResult(msg.getMsg());
			}
			
		}catch (Exception e) {
			//获取排课信息失败
			jsonBean.setStatus("-1");
			jsonBean.setMessage("获取排课信息失败");
			LogHelper.error("获取排课信息失败", e);
		}
		String json = JsonHelper.toJson(jsonBean);
		LogHelper.debug(json);
		return json;
	}
}
