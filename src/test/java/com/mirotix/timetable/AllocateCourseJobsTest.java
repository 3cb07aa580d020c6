/*
 * Drives the running service over HTTP against the sample term loaded before each test. It checks
 * the Druid monitor's address filter, a full run's placed hours, two runs started together, the
 * progress route's answers for a finished session and an unknown one, and a start request that
 * lacks a parameter. Placed hours are read back from pk_schedule_results_client through slots and
 * clashes.
 */
package com.mirotix.timetable;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirotix.timetable.core.helper.GlobalMessage;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;

/**
 * The service's routes as a user calls them: runs, their progress and the pool monitor.
 */
public class AllocateCourseJobsTest extends ScheduleTestSupport {

	/**
	 * This is the random port the server took; the raw socket below needs it because it binds its
	 * own end to a chosen local address.
	 */
	@LocalServerPort
	private int port;

	@Test
	public void druidMonitorAnswersOnlyTheAllowedAddress() throws Exception {
		ResponseEntity<String> page = rest.getForEntity("/druid/index.html", String.class);
		assertThat(page.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(page.getBody()).contains("Druid Stat Index");

		// 127.0.0.2 is not in druid.stat-view.allow.
		try (Socket socket = new Socket("127.0.0.1", port, InetAddress.getByName("127.0.0.2"), 0)) {
			socket.getOutputStream().write("GET /druid/datasource.json HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			assertThat(StreamUtils.copyToString(socket.getInputStream(), StandardCharsets.UTF_8))
					.contains("not permitted").doesNotContain("DataSource");
		}
	}

	@Test
	public void runSchedulesTheSampleTerm() throws Exception {
		// Status 5 is the value that end treats as a finished run. The checks that follow repeat
		// for each of the two requested weeks.
		assertThat(run(TERM, "1,2", "U1")).containsEntry("status", "5");

		for (int week = 1; week <= 2; week++) {
			assertThat(slots("TC1", week)).hasSize(4);
			assertThat(slots("TC2", week)).hasSize(3);
			assertThat(slots("TC3", week)).hasSize(2);
			// TEA1 (TC1, TC3) is banned on Monday's first two morning knobs.
			assertThat(slots("TC1", week)).doesNotContain("1-1-1", "1-1-2");
		}
		// The clash check spans both weeks and all three classes at once.
		assertThat(clashes()).isEmpty();
	}

	@Test
	public void overlappingRunsTakeTurnsAndScheduleEachHourOnce() throws Exception {
		// start returns as soon as the first run is accepted, so the second run begins while the
		// first may still be going; run then waits only for the second.
		String first = start(TERM, "1,2", "U1");
		Map<String, Object> second = run(TERM, "1,2", "U1");

		// The later run finds every hour placed by the earlier one.
		assertThat(Arrays.asList(end(first).get("message"), second.get("message")))
				.containsExactlyInAnyOrder("排课结束。", "排课失败,没有满足条件的教学班。");
		// These counts match a single run's counts, so no hour was placed twice.
		for (int week = 1; week <= 2; week++) {
			assertThat(slots("TC1", week)).hasSize(4);
			assertThat(slots("TC2", week)).hasSize(3);
		}
		assertThat(clashes()).isEmpty();
	}

	@Test
	public void progressRouteReportsTheEndAndUnknownSessions() throws Exception {
		Map<String, Object> end = run(TERM, "1", "U1");
		assertThat(end).containsEntry("status", "5").containsEntry("message", "排课结束。");
		// The result field carries a summary string rather than nested JSON, so it is matched as
		// text.
		assertThat((String) end.get("result")).startsWith("{status:5,successRate:100,").contains("classCount:2");

		assertThat(get("/outPutMessage?sessionId=never-started"))
				.containsEntry("status", "-1").containsEntry("message", "获取排课信息失败");
		// A failed lookup must not create an entry for the unknown session.
		assertThat(GlobalMessage.getGlobalMessages("never-started")).isNull();
	}

	@Test
	public void startWithoutAParameterIsRefused() throws Exception {
		// Unlike in start, nowDate is left out here, and the server answers with status 500.
		ResponseEntity<String> answer = rest.getForEntity("/allocateCourse?termId=" + TERM + "&weeks=1&userId=U1&sessionId=s", String.class);
		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		// The pause gives any run that did start in the background time to write rows before the
		// count is taken.
		Thread.sleep(500);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM pk_schedule_results_client", Integer.class)).isZero();
	}
}
