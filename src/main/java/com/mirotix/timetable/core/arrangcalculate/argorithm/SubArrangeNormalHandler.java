/*
 * Places a subsection's hours for a week from the slots precomputed in its canUsedSlots, letting
 * CalculteCoreHelper.loopByWhile book them, with one retry pass on a re-read slot map if hours
 * remain. When hours stay unplaced it records the shortfall in the statistics, logs it and clears
 * the shared isFlag.
 */
package com.mirotix.timetable.core.arrangcalculate.argorithm;

import com.google.common.collect.Lists;
import com.mirotix.timetable.core.arrangcalculate.helper.CalculteCoreHelper;
import com.mirotix.timetable.core.arrangcalculate.helper.SubArrangeHelper;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class SubArrangeNormalHandler implements SubArrange {

    /**
     * Static, so shared by every instance and caller; the shown code only sets it to false, when
     * some subsection's hours could not be fully placed.
     */
    public static boolean isFlag = true;

    /**
     * 普通排课：
     *
     * @param week        周
     * @param middleTemp
     * @param sub         所要排课的课程信息
     * @return result
     */

    @Override
    public List<Result> arrange(int week, MiddleTemp middleTemp, Subsection sub) {
        List<Result> newResultVoList = Lists.newArrayList();
        // The boolean from arrangeSub is discarded; callers only see the booked results.
        arrangeSub(week, middleTemp, newResultVoList, sub);
        return newResultVoList;
    }

    /**
     * 对课程进行排课
     *
     * @param week        周
     * @param middleTemp
     * @param newResultVoList
     * @param sub         课程信息
     * @return
     */
    private boolean arrangeSub(int week, MiddleTemp middleTemp, List<Result> newResultVoList, Subsection sub) {
        // Returns true when there is nothing left to place or no slots exist for the week, false
        // after an attempt to place hours.
        int remainder = SubArrangeHelper.getRemainderWeekHours(week, sub);
        if (remainder <= 0) {
            return true;
        }
        // 统计
        SubArrangeHelper.updateResultStatisticTotal(sub, remainder);
        // 找出本单双周剩余的时间
        Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots = sub.getCanUsedSlots().get(week);
        if (!UtilsHelper.isNotNull(bestCanUsedSlots)) {
            bestCanUsedSlots = sub.getCanUsedSlots().get(week);
            if (!UtilsHelper.isNotNull(bestCanUsedSlots)) {
                SubArrangeHelper.updateResultStatisticNotExhausted(sub, remainder);
                isFlag = false;
                LogHelper.info("-week:%d,sId:%s,self:%d,row:%d,remainder:%d", week, sub.getSubId(), sub.getSelfStudyType(), sub.getRow(), remainder);
                return true;
            }
        }
        // loopByWhile returns the hours still unplaced after booking from the given slot map.
        remainder = CalculteCoreHelper.loopByWhile(week, remainder, sub, middleTemp, bestCanUsedSlots, newResultVoList);
        // The second pass re-reads the week's slot map, which the first pass may have replaced,
        // and only a shortfall left after it is recorded.
        if (remainder > 0 && UtilsHelper.isNotNull(sub.getCanUsedSlots()) && UtilsHelper.isNotNull(sub.getCanUsedSlots().get(week))) {
            bestCanUsedSlots = sub.getCanUsedSlots().get(week);
            remainder = CalculteCoreHelper.loopByWhile(week, remainder, sub, middleTemp, bestCanUsedSlots, newResultVoList);
            if (remainder > 0) {
                isFlag = false;
                SubArrangeHelper.updateResultStatisticNotExhausted(sub, remainder);
                LogHelper.info("-week:%d,sId:%s,self:%d,row:%d,remainder:%d", week, sub.getSubId(), sub.getSelfStudyType(), sub.getRow(), remainder);
            }
        }
        return false;
    }

}
