/*
 * Places one subject section into a week's timetable and keeps the shared scheduling caches
 * consistent. getCanUsedSlots trims a day → timeType → knob map by the subject's banned slots and
 * by the reserved slots of its classes and teachers. getBestSlotsSegments then turns each
 * remaining block into runs of `row` knobs and keeps only runs for which matchRightRoom can pick a
 * room. timetableFinal commits the knobs, writing into the MiddleTemp caches (teacher, room and
 * subject used slots, per-week BanVO, results) and into the Subsection's per-week used hours,
 * which getRemainderWeekHours later reads. Slots are keyed as "day-timeType-knob"; teacher slots
 * append "@areaNo".
 */
package com.mirotix.timetable.core.arrangcalculate.helper;

import static com.mirotix.timetable.core.helper.UtilsHelper.isNotNull;
import static com.mirotix.timetable.core.helper.UtilsHelper.newList;
import static com.mirotix.timetable.core.helper.UtilsHelper.newMap;
import static com.mirotix.timetable.core.helper.UtilsHelper.newSet;
import static com.mirotix.timetable.core.helper.UtilsHelper.putUsedSltos;
import static com.mirotix.timetable.core.helper.UtilsHelper.splitSlotStrsToSlotsMap;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mirotix.timetable.core.arrangcalculate.vo.MiddleTemp;
import com.mirotix.timetable.core.arrangcalculate.vo.SlotsSegment;
import com.mirotix.timetable.core.bean.BanVO;
import com.mirotix.timetable.core.bean.Constant;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.LimitCondition;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.ResultStatistic;
import com.mirotix.timetable.core.bean.Room;
import com.mirotix.timetable.core.bean.Subsection;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own: mutable state lives in the passed MiddleTemp and Subsection, the
 * InitialData singleton and the static fields of ResultStatistic.
 */
public class SubArrangeHelper {

    /**
     * 返回 当前周科目剩余的主班周课时数
     * 
     * @param week
     * @param sub
     * @return
     */
    public static int getRemainderWeekHours(int week, Subsection sub) {
        // Starts from the full weekly hours, so a week with no recorded usage returns weekHour
        // unchanged; e.g. weekHour 5 with 2 used in this week gives 3.
        int remainder = sub.getWeekHour();
        Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
        if (evWeekUsedHour != null && evWeekUsedHour.get(week) != null) {
            remainder = sub.getWeekHour() - evWeekUsedHour.get(week);
        }
        return remainder;

    }

    /**
     * Merges the subject's already placed slots for the week into that week's BanVO ban set for
     * the subject, creating the BanVO when the week has none. getCanUsedSlots and timetableFinal
     * read this BanVO without a null check, so it must be stored for the week before they run.
     */
    public static void updateBanEveWeekVo(int week, MiddleTemp cacheObject, Subsection sub) {
        Map<Integer, BanVO> eveWeekVoMap = cacheObject.getBanEveWeekByWeek();
        BanVO vo = eveWeekVoMap.get(week);
        if (vo == null) {
            vo = new BanVO(week);
        }
        String subId = sub.getSubId();
        // Seeds the set from the subject's existing bans before the used slots are merged in.
        Set<String> banSet = newSet(vo.getBanSub(sub).get(subId));
        Map<String, Map<Integer, Set<String>>> usedSlotsBySubIdAndWeek = cacheObject.getUsedSlotsBySubId();
        if (isNotNull(usedSlotsBySubIdAndWeek) && isNotNull(usedSlotsBySubIdAndWeek.get(subId))
                        && isNotNull(usedSlotsBySubIdAndWeek.get(subId).get(week))) {
            banSet.addAll(usedSlotsBySubIdAndWeek.get(subId).get(week));
        }
        // The set is written back only when isNotNull accepts it.
        if (isNotNull(banSet)) {
            vo.getBanSub().put(subId, banSet);
        }
        // Stored even when unchanged, so a BanVO newly created above becomes the cached one for
        // the week.
        eveWeekVoMap.put(week, vo);
    }

    /**
     * Collects every slot used in the week by any teacher in the comma-separated teaIds, drops the
     * campus suffix and converts the strings with splitSlotStrsToSlotsMap. Returns an empty map
     * when there is no usage data for the week; slots shared by several teachers collapse into one
     * entry.
     */
    public static Map<Integer, Map<Integer, Set<Integer>>> getTeaAroundMap(
                    int week,
                    Map<Integer, Map<String, Set<String>>> usedSlotsOfTeaByWeekAndTea,
                    String teaIds) {
        if (isNotNull(usedSlotsOfTeaByWeekAndTea) && isNotNull(usedSlotsOfTeaByWeekAndTea.get(week))) {
            Set<String> dtkSet = Sets.newHashSet();

            for (String tea : Splitter.on(",").omitEmptyStrings().split(teaIds)) {
                Set<String> teaSet = usedSlotsOfTeaByWeekAndTea.get(week).get(tea);
                if (isNotNull(teaSet)) {
                    for (String t : teaSet) {
                        // 去掉 "@" 后的校区号，只保留时间槽
                        t = t.substring(0, t.indexOf("@"));
                        dtkSet.add(t);
                    }
                }
            }
            return splitSlotStrsToSlotsMap(dtkSet);
        }
        return Maps.newHashMap();
    }

    /**
     * 判断当前科目的配课条件是否还能找到可用的合适教室
     * 
     * @param week
     * @param sub
     * @param dt
     * @param ks
     * @param cacheObject
     * @return
     */
    public static boolean matchRightRoom(int week, Subsection sub, String dt, List<Integer> ks, MiddleTemp cacheObject) {
        // Only match type 3 picks a room here; any other type skips the room checks and returns
        // true.
        int matchType = sub.getMatchRoomType();
        boolean isContinue = false;
        if (matchType == 3) {
            // Cleared so the length check at the end of validateRoom reflects only a room chosen
            // in this call.
            sub.setRoomIds("");
            List<String> rooms = findRoomByRoomType(sub, week);
            if (rooms.size() > 0) {
                isContinue = true;
                sub.setTempRoomIds(rooms);
            } else {
                // No room of the requested types is free of week bans, so this slot group cannot
                // be used.
                return false;
            }
        }
        return (isContinue) ? validateRoom(week, sub, dt, ks, cacheObject) : true;
    }

    /**
     * 尝试指定教室
     * 
     * @param week
     * @param sub
     * @param dt
     * @param ks
     * @param vo
     * @return
     */
    public static boolean validateRoom(int week, Subsection sub, String dt, List<Integer> ks, MiddleTemp vo) {
        // Picks the first room in the subject's temp room list whose used, reserved and banned
        // slots for the week share none of the requested slots, storing it in roomIds and, if the
        // subject has no area yet, the room's campus as areaNo.
        InitialData initData = InitialData.getInstance();
        LimitCondition limitCondition = initData.getLimitCondition();
        Set<String> now_set = Sets.newHashSet();
        for (Integer k : ks) {
            // dt is a "day-timeType-" prefix, so dt "2-1-" with ks [3,4] yields {"2-1-3","2-1-4"}.
            String dtk = dt + k;
            now_set.add(dtk);

        }

        Map<String, Set<String>> usedSlotsByRoomId = null;
        Map<Integer, Map<String, Set<String>>> usedSlotsOfRoomByWeek = vo.getUsedSlotsOfRoomByWeek();
        if (usedSlotsOfRoomByWeek != null) {
            if (usedSlotsOfRoomByWeek.get(week) != null) {
                usedSlotsByRoomId = usedSlotsOfRoomByWeek.get(week);
            }
        }
        Map<String, Map<String, Set<String>>> reserveSlotsByWeekAndDimType = limitCondition.getReserveSlotsByWeekAndDimType();
        // Reserved slots are grouped under "week@dimension"; this picks the classroom dimension
        // for this week.
        String key = week + "@" + Constant.DIMENSION_ClASS_ROOM;
        Map<String, Set<String>> reserveSlotsByRoomId = null;

        if (isNotNull(reserveSlotsByWeekAndDimType) && isNotNull(reserveSlotsByWeekAndDimType.get(key))) {
            reserveSlotsByRoomId = reserveSlotsByWeekAndDimType.get(key);
        }

        BanVO banVO = vo.getBanEveWeekByWeek().get(week);
        // A missing BanVO means no room bans apply for the week.
        if (null == banVO) banVO = new BanVO(week);
        Map<String, Set<String>> banSlotsByRoomId = banVO.getBanRoom();

        Map<String, String> roomToAreaNo = initData.getCampusNoByRoomId();
        List<String> optionalRoomIds = sub.getTempRoomIds();
        // The list is sorted in findRoomByRoomType, so the first room in string order that has no
        // conflict wins.
        for (String roomId : optionalRoomIds) {
            if (! isNotMatchCondition(now_set, usedSlotsByRoomId, reserveSlotsByRoomId, banSlotsByRoomId, roomId)) {
                sub.setRoomIds(roomId);
                if (!isNotNull(sub.getAreaNo())) {
                    sub.setAreaNo(roomToAreaNo.get(roomId));
                }
                break;
            }
        }

        // A non-empty roomIds means a room was chosen; matchRightRoom clears it first so an
        // earlier choice is not counted.
        return sub.getRoomIds().length() != 0;
    }

    /**
     * Returns true when the room conflicts with any of the three maps; a null map is skipped
     * rather than treated as a conflict.
     */
    private static boolean isNotMatchCondition(Set<String> nowDTKs, Map<String, Set<String>> hasExistRoomUsed, Map<String, Set<String>> lockMap, Map<String, Set<String>> banSlotsByRoomId, String roomId) {
        if (hasExistRoomUsed != null) {
            if (isIntersect(nowDTKs, hasExistRoomUsed, roomId)) {
                return true;
            }
        }

        if (lockMap != null) {
            if (isIntersect(nowDTKs, lockMap, roomId)) {
                return true;
            }
        }

        if (banSlotsByRoomId != null) {
            if (isIntersect(nowDTKs, banSlotsByRoomId, roomId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A room with no entry or an empty set never conflicts; otherwise any shared slot string
     * counts.
     */
    private static boolean isIntersect(Set<String> now_set, Map<String, Set<String>> hasExistRoomUsed, String roomId) {
        Set<String> s = hasExistRoomUsed.get(roomId);
        if (s != null && s.size() > 0) {
            Collection<String> inst = CollectionUtils.intersection(s, now_set);
            if (inst.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists candidate rooms for each comma-separated room type of the subject, leaving out rooms
     * whose banned weeks include this week.
     */
    private static List<String> findRoomByRoomType(Subsection vo, int week) {
        String roomTypeStr = vo.getClassRoomType();
        List<String> roomTemList = Lists.newArrayList();
        InitialData initData = InitialData.getInstance();
        Map<String, List<Room>> roomsByRoomTypeAndCampusNo = initData.getRoomsByRoomTypeAndCampusNo();
        LimitCondition limitCondition = initData.getLimitCondition();
        Map<String, Set<Integer>> banWeeksByRoomId = limitCondition.getBanWeeksByRoomId();

        if (isNotNull(roomsByRoomTypeAndCampusNo)) {
            // With an area set, rooms are looked up under "roomType@areaNo", otherwise under the
            // bare room type id.
            String areaNo = UtilsHelper.trim(vo.getAreaNo());

            for (String roomTypeId : Splitter.on(",").omitEmptyStrings().split(roomTypeStr)) {
                String key = roomTypeId;
                if (areaNo.length() > 0) {
                    key += "@" + areaNo;
                }
                List<Room> rooms = roomsByRoomTypeAndCampusNo.get(key);
                if (isNotNull(rooms)) {
                    for (Room r : rooms) {
                        String roomId = r.getRoomId();
                        // Empty branch: a room banned in this week is simply not added.
                        if (isNotNull(banWeeksByRoomId) 
                                        && isNotNull(banWeeksByRoomId.get(roomId))
                                        && banWeeksByRoomId.get(roomId).contains(week)) {
                        } else {
                            roomTemList.add(roomId);
                        }
                    }
                }
            }
            // Sorted so validateRoom's first-fit choice is deterministic.
            Collections.sort(roomTemList);
        }
        return roomTemList;
    }

    /**
     * 更新已完成的主班统计信息
     * 
     * @param sub
     * @param remainder
     */
    public static void updateResultStatisticTotal(Subsection sub, int remainder) {
        String subId = sub.getSubId();
        String teaIds = sub.getOldTeaIds();
        String classIds = sub.getOrgclassIds();
        String roomIds = sub.getRoomIds();
        String teaClassIds = sub.getSubId();

        int inx = subId.indexOf("#");
        // The subject key is the part of subId before "#", e.g. "S1#2" counts as "S1"; without "#"
        // the whole id is used.
        String key = (inx > -1) ? subId.substring(0, inx) : subId;
        ResultStatistic.subTotal.add(key);
        if (isNotNull(classIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(classIds)) {
                ResultStatistic.orgClassTotal.add(str);
            }
        }
        // 教学班
        if (isNotNull(teaClassIds)) {
            // The full subId, split on commas, is what counts as the teaching class.
            for (String str : Splitter.on(",").omitEmptyStrings().split(teaClassIds)) {
                ResultStatistic.teaClassTotal.add(str);
            }
        }

        if (isNotNull(teaIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(teaIds)) {
                ResultStatistic.teaTotal.add(str);
            }
        }

        if (isNotNull(roomIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(roomIds)) {
                ResultStatistic.roomTotal.add(str);
            }
        }

        ResultStatistic.weekHourTotal += remainder;
    }

    /**
     * 更新未排完的主班统计信息
     * 
     * @param sub
     * @param remainder
     */
    public static void updateResultStatisticNotExhausted(Subsection sub, int remainder) {
        String subId = sub.getSubId();
        String teaIds = sub.getTeaIds();
        String classIds = sub.getOrgclassIds();
        String roomIds = sub.getRoomIds();
        String teaClassIds = sub.getSubId();

        int inx = subId.indexOf("#");
        String key = (inx > -1) ? subId.substring(0, inx) : subId;
        ResultStatistic.subNotExhausted.add(key);
        if (isNotNull(classIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(classIds)) {
                ResultStatistic.orgClassNotExhausted.add(str);
            }
        }
        // 教学班
        if (isNotNull(teaClassIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(teaClassIds)) {
                ResultStatistic.teaClassNotExhausted.add(str);
            }
        }

        if (isNotNull(teaIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(teaIds)) {
                ResultStatistic.teaNotExhausted.add(str);
            }
        }

        if (isNotNull(roomIds)) {
            for (String str : Splitter.on(",").omitEmptyStrings().split(roomIds)) {
                ResultStatistic.roomNotExhausted.add(str);
            }
        }

        ResultStatistic.weekHourNotExhausted += remainder;
    }

    /**
     * Filters the candidate slots in two passes, first against the subject's bans for the week,
     * then against reserved slots of its admin classes and teachers. Each pass builds a new map
     * through filterBanSlots, so the caller's map is not modified; when neither pass applies, the
     * same map instance is returned.
     */
    public static Map<Integer, Map<Integer, Set<Integer>>> getCanUsedSlots(int week,
                    Subsection sub,
                    MiddleTemp cacheObject,
                    Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots) {
        // Requires a BanVO for the week, as updateBanEveWeekVo stores; its subject ban set
        // includes slots the subject already occupies.
        Set<String> banSlots = cacheObject.getBanEveWeekByWeek().get(week).getBanSub().get(sub.getSubId());
        if (isNotNull(banSlots)) {
            Map<Integer, Map<Integer, Set<Integer>>> newCanUsedSlots = Maps.newHashMap();
            for (Entry<Integer, Map<Integer, Set<Integer>>> enx : canUsedSlots.entrySet()) {
                int ed = enx.getKey();
                // Days are kept as keys even when every knob on them is banned; filterBanSlots
                // then returns an empty map for that day.
                Map<Integer, Set<Integer>> newSlots = filterBanSlots(ed, enx.getValue(), banSlots);
                newCanUsedSlots.put(enx.getKey(), newSlots);
            }
            canUsedSlots = newCanUsedSlots;
        }

        Set<String> theBanSets = Sets.newHashSet();
        Map<String, Map<String, Set<String>>> reserveSlotsByWeekAndDimType =
                        InitialData.getInstance().getLimitCondition().getReserveSlotsByWeekAndDimType();
        if (isNotNull(reserveSlotsByWeekAndDimType)) {
            String orgClassStr = sub.getOrgclassIds();
            // Reserved slots for each administrative class listed in orgclassIds are pooled into
            // one ban set.
            String key = week + "@" + Constant.DIMENSION_TEACH_ADMIN_CLASS;
            if (StringUtils.isNotBlank(orgClassStr) && isNotNull(reserveSlotsByWeekAndDimType.get(key))) {
                Map<String, Set<String>> reserveSlotsByClassId = reserveSlotsByWeekAndDimType.get(key);
                for (String orgClass : Splitter.on(",").omitEmptyStrings().splitToList(orgClassStr)) {
                    Set<String> banOrgSlots = reserveSlotsByClassId.get(orgClass);

                    if (isNotNull(banOrgSlots)) {
                        theBanSets.addAll(banOrgSlots);
                    }
                }
            }

            String teaIds = sub.getTeaIds();
            // Reserved slots for each listed teacher join the same pool, so a slot reserved for
            // any class or teacher removes it.
            key = week + "@" + Constant.DIMENSION_TEACHER;
            if (StringUtils.isNotBlank(teaIds) && isNotNull(reserveSlotsByWeekAndDimType.get(key))) {
                Map<String, Set<String>> reserveSlotsByTeaId = reserveSlotsByWeekAndDimType.get(key);
                for (String teaId : Splitter.on(",").omitEmptyStrings().splitToList(teaIds)) {
                    Set<String> banOrgSlots = reserveSlotsByTeaId.get(teaId);
                    if (isNotNull(banOrgSlots)) {
                        theBanSets.addAll(banOrgSlots);
                    }
                }
            }
        }
        if (isNotNull(theBanSets) && isNotNull(canUsedSlots)) {
            Map<Integer, Map<Integer, Set<Integer>>> newCanUsedSlots = Maps.newHashMap();
            for (Entry<Integer, Map<Integer, Set<Integer>>> enx : canUsedSlots.entrySet()) {
                int ed = enx.getKey();
                Map<Integer, Set<Integer>> newSlots = filterBanSlots(ed, enx.getValue(), theBanSets);
                newCanUsedSlots.put(enx.getKey(), newSlots);
            }
            canUsedSlots = newCanUsedSlots;
        }
        return canUsedSlots;
    }

    /**
     * Commits up to remainder knobs of one day/timeType block in the order given by slots and
     * returns the hours still to place. For each knob it records the slot for teachers, rooms,
     * classes and the subject, counts round-row teacher hours and builds a Result. Example:
     * remainder 2, slots [3,4,5] with "d-t-4" banned places 3 and 5 and returns 0.
     */
    public static int timetableFinal(int week, int remainder, int day, int timeType,
                    Subsection sub,
                    MiddleTemp cacheObject,
                    List<Result> results,
                    List<Integer> slots) {
        String subId = sub.getSubId();
        String teaIds = sub.getTeaIds();
        String roomIds = sub.getRoomIds();
        String classIds = sub.getOrgclassIds();
        String areaNo = sub.getAreaNo();
        Set<Integer> nowUsedKnobs = Sets.newHashSet();
        Map<String, Integer> usedHourByTeaId = sub.getUsedHourByTeaId();
        for (int knob : slots) {
            // Stops once the week's remaining hours are used up, even if slots has more knobs.
            if (remainder <= 0) break;
            BanVO vo = cacheObject.getBanEveWeekByWeek().get(week);
            Set<String> banSet = vo.getBanSub().get(subId);
            String dtk = day + "-" + timeType + "-" + knob;

            // Skips knobs already occupied or banned for this subject; the ban set also grows as
            // knobs are placed in this loop.
            if ((isNotNull(banSet) && banSet.contains(dtk))) continue;
            remainder--;

            Map<String, Set<String>> usedSlotsByTeaId = newMap(cacheObject.getUsedSlotsOfTeaByWeek().get(week));
            // Teacher usage carries "@areaNo", which getTeaAroundMap strips back off.
            putUsedSltos(teaIds, dtk + "@" + areaNo, usedSlotsByTeaId);
            cacheObject.getUsedSlotsOfTeaByWeek().put(week, usedSlotsByTeaId);

            Map<String, Set<String>> usedSlotsByRoomId = newMap(cacheObject.getUsedSlotsOfRoomByWeek().get(week));
            putUsedSltos(roomIds, dtk, usedSlotsByRoomId);
            cacheObject.getUsedSlotsOfRoomByWeek().put(week, usedSlotsByRoomId);

            putUsedSltos(classIds, dtk, vo.getBanClass());
            putUsedSltos(teaIds, dtk, vo.getBanTea());
            putUsedSltos(roomIds, dtk, vo.getBanRoom());
            // Banning the slot for the subject keeps later steps from placing it twice at the same
            // time.
            putUsedSltos(subId, dtk, vo.getBanSub());
            cacheObject.getBanEveWeekByWeek().put(week, vo);
            // Re-merges the subject's used slots into its ban set; that index is only updated
            // further down, so this copy lags one knob behind.
            updateBanEveWeekVo(week, cacheObject, sub);// 更新科目已排结果

            Boolean isRoundRow = sub.getIsRoundRow();
            // Round-row sections count placed hours per teacher, one per knob per teacher;
            // isRoundRow must be non-null because it is unboxed here.
            if(isRoundRow && isNotNull(teaIds)) {
                for(String tem : Splitter.on(",").omitEmptyStrings().split(teaIds)) {
                    Integer usedHours = usedHourByTeaId.get(tem);
                    usedHours = (usedHours == null) ? 1 : usedHours+1;
                    usedHourByTeaId.put(tem, usedHours);
                }
            }
            Map<String, Integer> subUsedWeekHour = cacheObject.getUsedWeekHourBySubIdAndWeek();
            int usedW = 0;
            // Used weekly hours are counted per "subId@week", e.g. "S1@3" rises by one per placed
            // knob.
            String key = subId + "@" + week;
            if (isNotNull(subUsedWeekHour) && isNotNull(subUsedWeekHour.get(key))) {
                usedW = subUsedWeekHour.get(key);
            }
            cacheObject.getUsedWeekHourBySubIdAndWeek().put(key, usedW + 1);

            // The subject's used-slot index is rebuilt and set back on the cache;
            // updateBanEveWeekVo reads it on the next knob.
            Map<String, Map<Integer, Set<String>>> usedSlotsBySubId = newMap(cacheObject.getUsedSlotsBySubId());
            Map<Integer, Set<String>> hashMap = newMap(usedSlotsBySubId.get(subId));
            Set<String> existSlots = newSet(hashMap.get(week));
            existSlots.add(dtk);
            hashMap.put(week, existSlots);
            usedSlotsBySubId.put(subId, hashMap);
            cacheObject.setUsedSlotsBySubId(usedSlotsBySubId);

            List<Result> buildResults = buildResults(week, day, timeType, knob, sub, subId);
            // The same Results go to the caller's list and to the cache's per-week results.
            results.addAll(buildResults);// 展开保存结果

            Map<Integer, List<Result>> existResultsMap = newMap(cacheObject.getUsedResultsByWeek());
            List<Result> existResults = newList(existResultsMap.get(week));
            existResults.addAll(buildResults);
            existResultsMap.put(week, existResults);
            cacheObject.setUsedResultsByWeek(existResultsMap);

            nowUsedKnobs.add(knob);
        }
        // Counts distinct knobs placed in this call; adding them to evWeekUsedHour lowers what
        // getRemainderWeekHours returns next time.
        int succSize = nowUsedKnobs.size();
        int usedW = 0;
        if (isNotNull(sub.getEvWeekUsedHour().get(week))) {
            usedW = sub.getEvWeekUsedHour().get(week);
        }
        usedW += succSize;
        sub.getEvWeekUsedHour().put(week, usedW);
        // Re-stores the section so the cache holds its updated per-week hours.
        cacheObject.getSubBySubId().put(subId, sub);

        if(sub.getIsRoundRow()) {
            // Round-row sections also log their teachers.
            LogHelper.info("week:%d,sId:%s,cId:%s,dtk:%s,rId:%s,tId,%s",
                            week,
                            sub.getSubId(),
                            sub.getOrgclassIds(),
                            day + "-" + timeType + "-" + nowUsedKnobs,
                            sub.getRoomIds(),sub.getTeaIds());
        } else {
            LogHelper.info("week:%d,sId:%s,cId:%s,dtk:%s,rId:%s",
                            week,
                            sub.getSubId(),
                            sub.getOrgclassIds(),
                            day + "-" + timeType + "-" + nowUsedKnobs,
                            sub.getRoomIds());
        }

        return remainder;
    }

    /**
     * Builds one Result for the knob, carrying the subject id cut before "#" as well as the full
     * section id.
     */
    private static List<Result> buildResults(int week, int day, int timeType, int knob, Subsection outPut, String subId) {
        List<Result> results = Lists.newArrayList();
        {
            if (subId.indexOf("#") > -1) {
                String str = subId.substring(0, subId.indexOf("#"));
                subId = str;
            }
            Result r = new Result(week, day, timeType, knob, outPut.getTeaIds(), outPut.getRoomIds(), subId, outPut.getAreaNo(), outPut.getSubId(), outPut.getOrgclassIds(), outPut.getTermId());
            results.add(r);
        }
        return results;
    }

    /**
     * For one day, keeps each timeType's knobs whose "day-timeType-knob" string is not banned; a
     * timeType with every knob banned disappears. Example: day 2, {1:[1,2]} with bans {"2-1-2"}
     * gives {1:[1]}.
     */
    public static Map<Integer, Set<Integer>> filterBanSlots(int day, Map<Integer, Set<Integer>> slots, Set<String> banSlots) {
        Map<Integer, Set<Integer>> newSlots = Maps.newHashMap();

        for (Entry<Integer, Set<Integer>> en : slots.entrySet()) {
            int temTimeType = en.getKey();
            for (int k : en.getValue()) {
                String temDTK = day + "-" + temTimeType + "-" + k;
                if (!banSlots.contains(temDTK)) {
                    Set<Integer> kSet = UtilsHelper.newSet(newSlots.get(temTimeType));
                    kSet.add(k);
                    newSlots.put(temTimeType, kSet);
                }
            }
        }
        return newSlots;
    }

    /**
     * 计算当前处理的科出排课节数
     *
     * @param week
     * @param sub
     * @param remainder
     * @return
     */
    public static int getCurRow(int week, Subsection sub, int remainder) {
        // Returns the section's configured row; week and remainder do not change the result.
        return sub.getRow();
    }

    /**
     * 计算当前处理的科目的所有的可用的时间组合
     *
     * @param week
     * @param sub
     * @param cacheObject
     * @param canUsedSlots
     * @param banDays
     * @param row
     * @return
     */
    public static List<SlotsSegment> getBestSlotsSegments(int week, Subsection sub, MiddleTemp cacheObject, Map<Integer, Map<Integer, Set<Integer>>> canUsedSlots, Set<Integer> banDays, int row) {
        List<SlotsSegment> segments = Lists.newArrayList();
        for (Entry<Integer, Map<Integer, Set<Integer>>> dayEntry : canUsedSlots.entrySet()) {
            int day = dayEntry.getKey();
            if(banDays.contains(day)) continue;
            if (isNotNull(dayEntry.getValue())) {
                Map<Integer, Set<Integer>> slots = dayEntry.getValue();
                for (Entry<Integer, Set<Integer>> best : slots.entrySet()) {
                    Set<Integer> has = best.getValue();
                    // A block with fewer free knobs than row cannot hold one group.
                    if (has.size() < row) continue;
                    // 上下午daytype
                    int timeType = best.getKey();
                    List<Integer> knobList = Lists.newArrayList(has);
                    if (isNotNull(knobList) && knobList.size() >= row) {
                        List<List<Integer>> allList = Lists.newArrayList();
                        if(row == 1) {
                            // With row 1 every free knob is its own group.
                            knobList.forEach(k -> allList.add(Lists.newArrayList(k)));
                        }else {
                            // Sorting gives the highest free knob, which bounds the pair search
                            // below.
                            Collections.sort(knobList);
                            int k = knobList.get(knobList.size() - 1);
                            //两节
                            if(row == 2) {
                                // Only pairs starting on odd knobs are tried: (1,2), (3,4), and so
                                // on. Free knobs [2,3,4,5] give k 5 and only [3,4]; (2,3) and
                                // (4,5) are never produced.
                                for(int i=1; i <= k-1; i = i+2) {
                                    List<Integer> tem = Lists.newArrayList(i, i+1);
                                    @SuppressWarnings("unchecked")
                                    Collection<Integer> intersection = CollectionUtils.intersection(tem, knobList);
                                    if(intersection.size() == 2) {
                                        allList.add(tem);
                                    }
                                }
                            }else {
                                // Groups for three or more knobs come from getAllSlotsGroups.
                                allList.addAll(UtilsHelper.getAllSlotsGroups(row, knobList));
                            }
                        }
                        // matchRightRoom sets sub.roomIds as a side effect; the sequential stream
                        // runs filter and forEach per element, so each segment records the room
                        // chosen for its own group.
                        allList.stream().filter(temList -> matchRightRoom(week, sub, day + "-" + timeType + "-", temList, cacheObject)).forEach(temList -> {
                            SlotsSegment segment = new SlotsSegment(day, timeType, temList);
                            segment.setRoomIdStr(sub.getRoomIds());
                            segments.add(segment);
                        });
                    }
                }

            }
        }
        return segments;
    }

}
