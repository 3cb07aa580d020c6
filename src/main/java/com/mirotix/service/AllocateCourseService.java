/*
 * Contract for starting a timetable run and reading its progress by session id.
 */
package com.mirotix.service;

import com.mirotix.common.json.JsonBean;

public interface AllocateCourseService {

	JsonBean allocateCourse(String termId, String weeks, String userId, String sessionId);

	JsonBean outPutMessage(String sessionId);
}
