/*
 * Unit-tests two slot helpers without starting Spring. One is UtilsHelper.getAllSlotsGroups, which
 * builds runs of consecutive free knobs of a given length; the other is
 * SubArrangeHelper.getBestSlotsSegments, which picks two-knob segments for a subsection.
 * containsExactly checks order as well as content.
 */
package com.mirotix.timetable;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.helper.SubArrangeHelper;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.arrangcalculate.vo.SlotsSegment;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class SlotGroupsTest {

	@Test
	public void slotGroupsAreRunsOfFreeKnobsWithOddStartsFirst() {
		// Input order does not matter. From knobs 1 to 5, the length-3 runs 1-2-3 and 3-4-5 start
		// on odd knobs and come before 2-3-4. In the second case, the gap at 3 leaves only 4-5-6.
		assertThat(UtilsHelper.getAllSlotsGroups(3, Lists.newArrayList(5, 4, 3, 2, 1)))
				.containsExactly(Lists.newArrayList(1, 2, 3), Lists.newArrayList(3, 4, 5), Lists.newArrayList(2, 3, 4));
		assertThat(UtilsHelper.getAllSlotsGroups(3, Lists.newArrayList(1, 2, 4, 5, 6)))
				.containsExactly(Lists.newArrayList(4, 5, 6));
	}

	@Test
	public void doublePeriodsStartOnOddKnobs() {
		Subsection sub = new Subsection();
		sub.setMatchRoomType(1);
		// The free knobs 1, 2, 3, 5 and 6 sit under key 1 twice. Pairs 1-2 and 5-6 start on odd
		// knobs and are expected, while 2-3 starts on an even knob and is not.
		Set<Integer> free = Sets.newHashSet(1, 2, 3, 5, 6);
		List<SlotsSegment> segments = SubArrangeHelper.getBestSlotsSegments(1, sub, new MiddleTemp(),
				ImmutableMap.of(1, ImmutableMap.of(1, free)), Sets.newHashSet(), 2);

		assertThat(segments.stream().map(SlotsSegment::getSlots).collect(Collectors.toList()))
				.containsExactly(Lists.newArrayList(1, 2), Lists.newArrayList(5, 6));
	}
}
