/*
 * Runs automatic timetabling for one term: timetable parses the requested weeks, initData loads
 * weeks, rooms, constraints, sections and lessons already placed into a new Limit through
 * DBHelper, scheduleCalculate places sections week by week, outMsgEnd saves the new rows and
 * endMsg publishes a summary. Sections partly placed in a week are topped up first; the rest are
 * placed group by group, and placed patterns of day, timeType and knob are copied into later
 * weeks. Limit is shared state: timetableFinal and saveResult record every placement in its
 * occupancy maps, which later checks read, so earlier placements constrain later ones.
 */
package com.mirotix.utils;

import com.mirotix.bean.BanEveWeekVo;
import com.mirotix.bean.Distribute;
import com.mirotix.bean.Limit;
import com.mirotix.timetable.core.bean.Msg;
import com.mirotix.bean.NonFixed;
import com.mirotix.bean.Result;
import com.mirotix.bean.Subsection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 教务系统自动排课
 **/
@SuppressWarnings("unchecked")
@Service
@Scope("prototype")
public class AllocateCourse {
	
	private static final Logger LOG = LoggerFactory.getLogger(AllocateCourse.class);
	
	/**
	 * Source of every read in initData and of the result writes and deletes in outMsgEnd.
	 */
	@Autowired private DBHelper dbHelper;
	
    /**
     * Progress per session id: updateMsg stores states 2 to 4 with a text while timetable runs,
     * and endMsg stores state 5 with the summary. setMessages replaces the whole map, so updates
     * then go into the map the caller passed.
     */
    private Map<String, Msg> messages = new HashMap<String, Msg>();
	
	public void setMessages(Map<String, Msg> messages) {
		this.messages = messages;
	}

	/**是否打印信息*/
	private boolean isPrintMsg = UtilsHelper.isPrintMsg;
	
	/**是否打印详细信息*/
	private boolean isPrintDetailMsg = UtilsHelper.isPrintDetailMsg;
    
    /**
     * Overrides the static UtilsHelper.isRandom and UtilsHelper.isDev from properties; a missing
     * or empty property leaves the current value. Because the fields are static, the change
     * reaches every instance, and isDev decides where println writes and whether outMsgEnd logs
     * delete operations. isPrintMsg and isPrintDetailMsg were copied when the instance was built
     * and are not touched here.
     */
    private void initProperty(){
        // Only the text true, in any case, turns a flag on; any other non-empty text turns it off,
        // as Boolean.parseBoolean does.
        Object isRandom = PropertyUtils.getString("isRandom");
        if(isRandom != null && isRandom.toString().length() > 0){
        	UtilsHelper.isRandom = Boolean.parseBoolean(isRandom.toString());
        }
        Object isDebug = PropertyUtils.getString("isDebug");
        if(isDebug != null && isDebug.toString().length() > 0){
        	UtilsHelper.isDev = Boolean.parseBoolean(isDebug.toString());
        }
    }
	
	/**
	 * 自动排课入口 读取数据 计算并写入结果
	 * @param termId 学期
	 */
    public void timetable(String termId, String weeks, String userId, String sessionId) {
    	// Any exception in reading, computing or writing ends here: it is logged and the session
    	// gets state 5 with the exception message, so the caller sees a finished run rather than
    	// an exception.
    	try {
			// These lines print before initProperty runs, so they follow the isDev value left by
			// an earlier run or the default.
			println("---------------------------------------------------------------");
			println("------------TimeTable-Version:2017年6月6日15:57:25------------");
			println("---------------------------------------------------------------");
			long begin = System.currentTimeMillis();
			// A fresh Msg replaces any earlier one for this session, so a new run never shows the
			// state of the run before.
			messages.put(sessionId, new Msg());
			updateMsg(2, "准备排课", sessionId);
			Limit limit = new Limit();
			initProperty();
			if(isPrintMsg){
				println("**************************************************************");
				println("读取排课数据开始......");
			}
			List<Integer> weeksList = new ArrayList<Integer>();
			// When UtilsHelper.isNotNull rejects the week text the run ends at state 5 before any
			// data is read.
			if(!UtilsHelper.isNotNull(weeks)){
				println("传递周次为空，不排课！！！");
				updateMsg(5, "传递周次为空，不排课！！！", sessionId);
		    	return;
			}
			// Weeks are split on commas unless the text contains '@', which then becomes the only
			// separator: "3,4,5" and "3@4@5" both give [3,4,5], while "3,4@5" splits into "3,4"
			// and "5", parsing "3,4" throws, and the catch turns that into state 5.
			String[] week_attr = weeks.split(",");
			if(weeks.indexOf("@") > -1){
				week_attr = weeks.split("@");
			}
			for(String w : week_attr){
				weeksList.add(Integer.parseInt(w));
			}
			// initData fills limit and may leave its week list empty, so the check below uses
			// limit's filtered weeks, not weeksList.
			initData(termId,userId, weeksList, limit, sessionId);
			// Calculation needs both weeks and sections; otherwise the run still ends through
			// endMsg at state 5, reporting whatever totals limit holds.
			if(UtilsHelper.isNotNullSet(limit.getWeeksList()) && UtilsHelper.isNotNullSet(limit.getSubList())){
				updateMsg(3, "计算分配", sessionId);
				if(isPrintMsg){
					println("排课自动算法开始......");
				}
				List<Result> results = new ArrayList<Result>();
				// results collects each Result placed in this run; outMsgEnd writes only this
				// list, not the lessons loaded as already placed.
				scheduleCalculate(results, limit, sessionId);
				updateMsg(4, "写入数据", sessionId);
				// Rows are written before endMsg, so state 5 is set only after the database work
				// has finished.
				outMsgEnd(limit,termId,userId,results);
				endMsg(5, sessionId, limit, begin);
				long end = System.currentTimeMillis();
				if(isPrintMsg){
					// Past 60 seconds the time is shown as minutes and seconds: 125.4 gives
					// 125/60=2 and 125%60=5, so "2分5秒"; 42.3 stays "42.3秒".
					double re = (end-begin)/1000.00;
					String reStr = "";
					if(re > 60){
						reStr = ((int)re)/60 + "分" + ((int)re)%60+"秒";
					}else{
						reStr = re+"秒";
					}
					println("整个自动排课结束！！用时："+reStr);
					println("**************************************************************");
				}
			}else{
				if(isPrintMsg){
					println("排课结束，无可排的数据！！！");
					println("**************************************************************");
				}
				endMsg(5, sessionId, limit, begin);
			}
		} catch (Exception e) {
			e.printStackTrace();
			println(e);
			updateMsg(5, e.getMessage(), sessionId);
		}
    }
    
    /**
     * 读取所有数据到limit
     * @param termId 学期
     * @param weeksList 周次
     * @param limit
     */
    private void initData(String termId,String userId,List<Integer> weeksList,Limit limit, String sessionId)throws Exception {
    	long begin = System.currentTimeMillis();
    	if(isPrintMsg){
    		println("正在读取排课数据......");
    	}
    	// Sets limit's week list from the requested weeks; an empty result returns at once,
    	// leaving the rest of limit unloaded, and timetable then skips the calculation.
    	dbHelper.getWeeksList(termId, weeksList, limit);
        if(limit.getWeeksList() == null || limit.getWeeksList().size() == 0){
        	return;
        }else{
        	// The loads below all fill limit in this order; sections are read last, and the
        	// minimum and maximum week used next are taken from limit only after them.
        	dbHelper.getWeekCalendar(termId, userId,limit);//根据周次查询周次详细信息 周次 开始日期 结束日期 
        	UtilsHelper.setRoomList(dbHelper.getRooms(limit));//教室
        	dbHelper.getLimitBan(termId,limit);//节次禁排
            dbHelper.getLimitPriority(termId,limit);//节次优先排
            dbHelper.getLimitDistribute(termId,limit);//教师节次分配
            dbHelper.getLimitMutually(termId,limit);//互斥班级排课
            dbHelper.getLimitTeachGroup(termId,limit);//教学分班/合班
            dbHelper.getLimitChooseGroup(termId,limit);//选修分班/合班
            dbHelper.getSubsections(termId,userId,limit);//排课数据 包含分班合班
            //根据分段的最小最大周 过滤周次
            int minW = limit.getMinWeek();
            int maxW = limit.getMaxWeek();
            List<Integer> week_list = new ArrayList<Integer>();
            // The loop keeps weeks in minW..maxW and stops at the first week above maxW, so it
            // relies on the list being ascending; with weeks 1 to 18 and a range of 3 to 16 it
            // keeps 3 to 16.
            for(int w : limit.getWeeksList()){
            	if(w < minW){
            		continue;
            	}
            	if(w > maxW){
            		break;
            	}
            	week_list.add(w);
            }
            // The filtered list replaces limit's weeks; if none remain, already placed lessons are
            // not loaded and timetable sees an empty week list.
            limit.setWeeksList(week_list);
            if(week_list.size() == 0){
            	return;
            }
            dbHelper.getHasExistResult(termId,userId,limit);//已排的课 过滤不能排的时段 day-knob
        	long end = System.currentTimeMillis();
    		if(isPrintMsg){
    			println("termId:"+termId+" , userId:"+userId+" 读取排课数据完成！！用时："+ (end-begin)/1000.00 + "秒");
    		}
        }
    }
    
	/**
	 * 先处理已排了部分课时的分段 然后排其他
	 * @param results 所有结果
	 * @param limit
	 * @throws Exception 
	 */
	private void scheduleCalculate(List<Result> results,Limit limit, String sessionId)throws Exception{
		long begin = System.currentTimeMillis();
		if(isPrintMsg){
			println("正在进行自动排课计算......");
		}
		if(isPrintDetailMsg){
			println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		Map<Integer, List<Integer>> sub_map = limit.getSubMap();
		List<Integer> weeksList = limit.getWeeksList();
		// Sorting puts the weeks in ascending order before any placement; the week loops below
		// walk them in this order, and copySub treats element 0 of limit's week list as the first
		// week.
		Collections.sort(weeksList);
		// An empty section map or week list ends the calculation with results left empty.
		if(sub_map == null || sub_map.isEmpty() || weeksList == null || weeksList.isEmpty()){
			return;
		}
		// The three steps run in this order: conflicts and usable slots are set per week first,
		// then sections already partly placed in a week are topped up, and only then are untouched
		// sections placed, so the top-ups take slots before the untouched sections do.
		Map<Integer, List<Subsection>> subsection_map = settingConflictAndSlots(limit, sub_map, weeksList);
		dealAlreadySchedule(results, limit, weeksList, subsection_map);
		dealNeverSchedule(results,limit,weeksList, subsection_map);
		long end = System.currentTimeMillis();
		if(isPrintDetailMsg){
			println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		if(isPrintMsg){
			println("自动排课计算完成！！用时："+ (end-begin)/1000.00 + "秒");
		}
		return;
	}
	
	/**
	 * 设置分段的冲突索引和可用时段 过滤掉班级禁排周
	 * @param limit
	 * @param sub_map
	 * @param weeksList
	 * @return
	 */
	private Map<Integer, List<Subsection>> settingConflictAndSlots(Limit limit,Map<Integer, List<Integer>> sub_map,List<Integer> weeksList){
		// Returns, per week, the sections that may run that week; a week whose index list is null
		// or empty gets no entry, and callers reach the map through UtilsHelper.filterSub.
		Map<Integer, List<Subsection>> subsection_map = new HashMap<Integer, List<Subsection>>();
		Map<String, List<Integer>> banWeeksClass = limit.getBanWeeksClass();//班级禁排周
		for (int week : weeksList) {
			List<Integer> subIndexs = sub_map.get(week);
			if(UtilsHelper.isNotNullSet(subIndexs)){
				List<Subsection> subList = new ArrayList<Subsection>();
				for(int subIndex : subIndexs){
					Subsection sub = limit.getSubList().get(subIndex);
					boolean flag = true;
					// A section is left out of a week if any of its classes bans that week: with
					// classes "c1,c2" and c2 banning week 5, the section is absent from week 5's
					// list but stays in the other weeks.
					if(null != banWeeksClass){
						String orgClassIds = sub.getOrgclassIds();
						String[] orgClassIds_attr = orgClassIds.split(",");
						for(String orgClassId : orgClassIds_attr){
							if(null != banWeeksClass.get(orgClassId) && banWeeksClass.get(orgClassId).contains(week)){
								flag = false;
								break;
							}
						}
					}
					if(flag){
						subList.add(sub);
					}
				}
				// Conflict indexes and usable slots are computed only among the sections that
				// passed the class ban filter for this week.
				UtilsHelper.setConflictIndexAndCanUsedSlots(subList,limit,week);//所有可排的时段
				subsection_map.put(week, subList);
			}
		}
		return subsection_map;
	}
	
	/**
	 * 处理本周已排了部分课时的分段 先从上周复制 再补排剩余课时并复制到后续周次
	 * @param results
	 * @param limit
	 * @param weeksList
	 * @param subsection_map
	 */
	private void dealAlreadySchedule(List<Result> results,Limit limit,List<Integer> weeksList,Map<Integer, List<Subsection>> subsection_map){
		// makeupRow adds each week's ban object to this map, and the map is set back on limit
		// after all weeks.
		Map<Integer, BanEveWeekVo> eveWeekBan = limit.getEveWeekBan();
		for (int week : weeksList) {
			List<Subsection> week_sub_list = UtilsHelper.filterSub(limit, subsection_map, week);
			if(week_sub_list == null || week_sub_list.isEmpty()){
				continue;
			}
			for(Subsection sub : week_sub_list){
				// The pattern from the week before is copied into this week and later ones first,
				// so the remainder below is measured after that copy has used what it could.
				copySub(results, week-1, sub, limit);
				// Only a section partly placed this week is topped up: with 4 weekly hours and 2
				// used, remainder 2 goes to makeupRow; with none used the remainder equals
				// weekHour and the section is left for dealNeverSchedule; with 4 or more used
				// nothing happens.
				int remainder = sub.getWeekHour();
				Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
				if(evWeekUsedHour != null && evWeekUsedHour.get(week) != null){
					remainder -= evWeekUsedHour.get(week);
				}
				if(remainder != sub.getWeekHour() && remainder > 0){
					makeupRow(results, limit, eveWeekBan, week, sub, remainder, evWeekUsedHour);
					// After the top-up, this week's completed pattern is copied into the later
					// weeks.
					copySub(results, week, sub, limit);
				}
			}
		}
		limit.setEveWeekBan(eveWeekBan);
	}
	
	/**
	 * 补排已排了部分课时的分段的剩余课时 尽量与已排的节次连在一起
	 * @param results
	 * @param limit
	 * @param eveWeekBan
	 * @param week
	 * @param sub
	 * @param remainder
	 * @param evWeekUsedHour
	 */
	private void makeupRow(List<Result> results,Limit limit,Map<Integer, BanEveWeekVo> eveWeekBan,int week,Subsection sub,int remainder,Map<Integer, Integer> evWeekUsedHour){
		// The week's ban object is created on first use, refreshed for this section and stored
		// back, so later sections in the same week see it.
		BanEveWeekVo banVo = eveWeekBan.get(week);
		if(banVo == null){
			banVo = new BanEveWeekVo(limit);
		}
		UtilsHelper.updateBanEveWeekVo(week, limit, banVo, sub);
		eveWeekBan.put(week, banVo);
		UtilsHelper.initProcessState(limit, sub, remainder);
		String subId = sub.getSubId();
		// Either teacher field may be empty, which leaves an empty piece after splitting; the
		// loops below skip such pieces.
		String teaIds = sub.getAdjuvantTeaIds()+","+sub.getMajoryTeaIds();//辅教和主教老师
		String classIds = sub.getOrgclassIds();//班级
		int row = sub.getRow();
		//所有任务 本周已排的课
		List<Result> resultList = new ArrayList<Result>();
		if(limit.getHasExistResults() != null  && limit.getHasExistResults().get(week) != null){
			resultList = limit.getHasExistResults().get(week);
		}
		// The daily teacher cap starts at 50 and drops to the smallest positive maxSlots below 50
		// among the section's teachers: caps of 8 and 6 give 6, while a cap of 0 or 60 is ignored.
		int maxSlotsNumOfTea = 50;//1 到 50
		Map<String, Distribute>distributeTea = limit.getDistributeTea();
		if(distributeTea != null){
			String[] teaId_attr = teaIds.split(",");
			for(String tea : teaId_attr){
				if(UtilsHelper.trim(tea).length() <= 0){
					continue;
				}
				Distribute dis = distributeTea.get(tea);
				if(null != dis && dis.getMaxSlots() > 0 && dis.getMaxSlots() < maxSlotsNumOfTea){
					maxSlotsNumOfTea = dis.getMaxSlots();
				}
			}
		}
		// Without best slots there is nothing to extend, so the section keeps its remainder
		// unplaced.
		Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots = sub.getBestCanUsedSlots();
		if(bestCanUsedSlots == null){
			return;
		}
		Map<Integer, List<Result>> day_slot_map = new HashMap<Integer, List<Result>>(7);
		// day_slot_map groups this section's existing lessons of the week by day; only those days
		// are tried, since a top-up here only extends lessons already placed.
		UtilsHelper.getUsedSlotsByMySet(resultList, sub,week, day_slot_map);
		dayLoop:
		for(Entry<Integer, List<Result>> me : day_slot_map.entrySet()){
			if(remainder <= 0){
				break;
			}
			int day = me.getKey();
			Map<Integer, Set<Integer>> bestSlots = bestCanUsedSlots.get(day);
			if(bestSlots == null){
				continue;
			}
			List<Result> tem_list_rv = me.getValue();
			Map<Integer, Set<Integer>> apnMap = UtilsHelper.extractAPNMap(tem_list_rv);
			// Per day, each timeType whose existing knobs number fewer than row is a block that
			// can still grow to a full run; blocks at row or more are skipped.
			for(Entry<Integer, Set<Integer>> apn : apnMap.entrySet()){
				int timeType = apn.getKey();
				Set<Integer> knob_list = apn.getValue();
				if(knob_list.size() >= row){
					continue;
				}
				Set<Integer> set = bestSlots.get(timeType);
				if(!UtilsHelper.isNotNullSet(set)){
					continue;
				}
				// Merging the existing knobs into the best slots of that timeType gives one sorted
				// list from which a run of row knobs is chosen.
				set.addAll(knob_list);
				List<Integer> i_list = new ArrayList<Integer>(set);
				Collections.sort(i_list);
				int tt = i_list.size();
				if(tt >= row){
					
					Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots = limit.getHasExistTeaUsedSlots();
					Map<String, Set<String>> tea_map = null;
					if(hasExistTeaUsedSlots != null){
						tea_map = hasExistTeaUsedSlots.get(week);
					}
					if(dealCrossAreaAndNonfixed(day, timeType, sub, limit, teaIds, tea_map,null)){
						continue;
					}
					
					
					List<Integer> slots = new ArrayList<Integer>();
					int jiao_size = 0;
					int fen = (tt-row);
					Set<String> used_ws = UtilsHelper.getAlreadyUsedDTK(limit,banVo, subId, week);
					Map<Integer, Map<Integer, Set<Integer>>> tea_around_map = UtilsHelper.getTeaAroundMap(week, limit, teaIds);
					// A window of row knobs slides over the sorted list, and among windows
					// accepted by UtilsHelper.isJoined the one sharing most knobs with the
					// existing block wins; ties keep the earlier window because the test is
					// strictly greater. With row 3, existing knob {3} and best {1,2,4,5}, the list
					// is [1,2,3,4,5] and [1,2,3] is kept if knobs 1 and 2 are free.
					for(int f=0;f<=fen;f++){
						List<Integer> tem_ii_list = new ArrayList<Integer>();
						for(int r=0;r<row;r++){
							int tem_i= i_list.get(r+f);
							tem_ii_list.add(tem_i);
						}
						if(UtilsHelper.isJoined(tem_ii_list)){
							Collection<Integer> intersection = CollectionUtils.intersection(tem_ii_list, knob_list);
							int cur_jiao_size = intersection.size();
							if(cur_jiao_size > jiao_size){
								//交叉以外新增的节次也得是空余的 而且老师的Slots数也要满足
								Collection<Integer> jian = CollectionUtils.subtract(tem_ii_list, knob_list);
								// A window made only of existing knobs adds nothing, so it is not
								// taken.
								if(jian.size() <= 0){
									continue;
								}
								boolean flags = true;
								for(Integer knob : jian){
									String dtk = day+"-"+timeType+"-"+knob;
									if(used_ws != null && used_ws.contains(dtk)){
										flags = false;
										break;
									}
									// The teachers' lesson count for the whole day is checked for
									// each new knob; above the cap the whole day is abandoned
									// through dayLoop, not just this window.
									if(tea_around_map != null && tea_around_map.get(day) != null){
										int nowNum = 0;
										for(Entry<Integer, Set<Integer>> tk : tea_around_map.get(day).entrySet()){
											nowNum += tk.getValue().size();
										}
										if(nowNum > maxSlotsNumOfTea){
											continue dayLoop;
										}
									}
								}
								if(flags){
									slots = tem_ii_list;
									jiao_size = cur_jiao_size;
								}
							}
						}
					}
					// When no window was chosen, jiao_size is still 0 and remainder is positive,
					// so this condition holds and the timeType is skipped.
					if(slots.size() == 0){
						if(slots.size() < row && remainder >= slots.size()-jiao_size){
							continue;
						}
					}
					// matchRightRoom looks for a room for this day-timeType and these knobs; the
					// section's room ids are read right after it.
					UtilsHelper.matchRightRoom(week, limit, sub, (day+"-"+timeType+"-"), slots, banVo);
					String roomIds = UtilsHelper.trim(sub.getRoomIds());
					// An empty room list stops the placement unless matchRoomType is 4, in which
					// case the lesson is written without a room; the unplaced remainder is
					// recorded before moving on.
					if(!UtilsHelper.isNotNull(roomIds) && sub.getMatchRoomType() != 4){
						UtilsHelper.updateProcessState(limit, sub, remainder);
						if(isPrintDetailMsg){
							println("*************"+week+"周,分段："+subId+"组："+sub.getGroupId()+" 无匹配教室!!!");
						}
						continue;
					}
					
					//老师当天的节次数不能超过上限
					int nowNum = 0;
					Map<Integer, Set<Integer>> tk_map = tea_around_map.get(day);
					if(tk_map != null){
						for(Entry<Integer, Set<Integer>> tk : tk_map.entrySet()){
							nowNum += tk.getValue().size();
						}
					}
					// Existing lessons plus the new window must fit the cap: with a cap of 6, 4
					// lessons that day and a window of 3, 7 exceeds 6 and the timeType is skipped.
					if(maxSlotsNumOfTea < nowNum+slots.size()){
						continue;
					}
					
					// timetableFinal skips knobs found in the used set and returns the reduced
					// remainder, which ends the day loop once it reaches 0.
					remainder = timetableFinal(results, limit, week, sub, remainder, evWeekUsedHour, subId, banVo, teaIds, classIds,
							roomIds, day, timeType, slots);
					
				}
			}
		}
		// Anything still left is only printed; no further state is recorded for it here.
		if(remainder > 0 && isPrintDetailMsg){//可能有课冲突的呢
			println("*************"+week+"周,教学班："+sub.getTeaClassId()+" 余"+remainder+"，分段:"+subId+",type:"+sub.getTeachClassType());
		}
	}
	
	/**
	 * 按周次 逐组排未排的课
	 * @param results
	 * @param limit
	 * @param weeksList
	 * @param subsection_map
	 */
	private void dealNeverSchedule(List<Result> results,Limit limit,List<Integer> weeksList,Map<Integer, List<Subsection>> subsection_map){
		for (int week : weeksList) {
			long b = System.currentTimeMillis();
			// Only a null week list is skipped; an empty one is still passed to
			// UtilsHelper.getGroupsLists.
			List<Subsection> week_sub_list = UtilsHelper.filterSub(limit, subsection_map, week);
			if(week_sub_list == null){
				continue;
			}
			// The week's sections are split into groups, each a list of indexes into limit's
			// section list, and sortGroup places them.
			List<List<Integer>> mixList = UtilsHelper.getGroupsLists(week_sub_list, limit);
			sortGroup(week, mixList, limit, results);
			long e = System.currentTimeMillis();
			println("<><><><><><><>第"+week+"周，排课完成，用时："+ (e-b)/1000.00 + "s");
		}
	}

	/**
	 * 排课
	 * @param week
	 * @param mixList
	 * @param limit
	 * @param results
	 */
	private void sortGroup(int week, List<List<Integer>> mixList, Limit limit, List<Result> results){
		if(mixList.isEmpty()){
			return;
		}
		List<Subsection> subListAll = limit.getSubList();
		// Sorting a copy leaves mixList in its order; groups with more sections go first, so sizes
		// [2,5,3] are placed as 5, 3, 2, and equal sizes keep their order since Collections.sort
		// is stable.
		List<List<Integer>> group_set_list = new ArrayList<List<Integer>>(mixList);
			Collections.sort(group_set_list,new Comparator<List<Integer>>(){
			    @Override
			    public int compare(List<Integer> o1,List<Integer> o2){
			        //按组内分段数降序排列
			        return o2.size() - o1.size();
			    }
			});
		for(List<Integer> s : group_set_list){
			if(s.size() == 0){
				continue;
			}
			List<Subsection> subList = new ArrayList<Subsection>();
			for(int s1 : s){
				Subsection sub = subListAll.get(s1);
				subList.add(sub);
			}
			// Within a group, sections follow Subsection's natural ordering before each is placed.
			Collections.sort(subList);
			loopSubList(week, subList, limit, results);
		}
	}
	
	/**
	 * 某组排课
	 * @param week
	 * @param subList
	 * @param limit
	 * @param results
	 */
	private void loopSubList(int week, List<Subsection> subList, Limit limit, List<Result> results){
		for(Subsection sub : subList){
			// true means no copy into later weeks, because this week's hours were already met or
			// no usable slots existed; otherwise the pattern is copied onward, even when part of
			// the hours stayed unplaced.
			if(arrangeSub(week, limit, results, sub)){
				continue;
			}
			copySub(results, week, sub, limit);
		}
	}
	
	/**
	 * 排某个分段 返回true表示不需要再复制到后续周次
	 * @param week
	 * @param limit
	 * @param results
	 * @param sub
	 * @return
	 */
	private boolean arrangeSub(int week,Limit limit, List<Result> results, Subsection sub){
		
		// Hours still owed are weekHour minus the hours recorded for this week; the section's
		// evWeekUsedHour map must exist, as it is read without a null check. With 4 hours and 4
		// used, true is returned at once.
		int remainder = sub.getWeekHour();//剩余多少节
		Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
		int usedW = 0;
		if(evWeekUsedHour.get(week) != null){
			usedW = evWeekUsedHour.get(week);
		}
		remainder -= usedW;
		if(remainder <= 0){
			return true;
		}
		
		//每周禁排
		Map<Integer, BanEveWeekVo> eveWeekVoMap = limit.getEveWeekBan();
		// The week's ban object is created on first use and refreshed with this section's data
		// before any slot test.
		BanEveWeekVo banVo = eveWeekVoMap.get(week);
		if(banVo == null){
			banVo = new BanEveWeekVo(limit);
		}
		UtilsHelper.updateBanEveWeekVo(week, limit, banVo, sub);
		eveWeekVoMap.put(week, banVo);
		//分段与 班级teaIds classIds roomIds
		String subId = sub.getSubId();
		String teaIds = UtilsHelper.trim(sub.getAdjuvantTeaIds())+","+UtilsHelper.trim(sub.getMajoryTeaIds());//辅教和主教老师
		String classIds = sub.getOrgclassIds();//班级
		if(week == 8){
			if(null != banVo.getBanRoom().get("f9ab15a4-b9c3-4cb9-b0d9-7641af73fda7")){
				System.out.println("-------->"+subId);
				System.out.println();
			}
		}
		UtilsHelper.initProcessState(limit, sub, remainder);//加入到排课状态中 初始剩余课时数
		String roomIds = UtilsHelper.trim(sub.getRoomIds());
		Map<Integer, Integer> evWeekUsedError = sub.getEvWeekRowNum();//每周已排的连排次数
		if(evWeekUsedError == null){
			evWeekUsedError = new HashMap<Integer, Integer>();
		}
		// A week with no runs yet counts 0, so the increments in loopByWhile find a value.
		evWeekUsedError.putIfAbsent(week, 0);
		// Full runs of row knobs are capped at weekHour/row: 4 hours with row 2 allow 2 runs, so a
		// rowNums of 3 becomes 2.
		int row = sub.getRow();
		int leaveRowNum = sub.getRowNums();
		int canRowNum = sub.getWeekHour()/row;
		if(leaveRowNum > canRowNum){
			leaveRowNum = canRowNum;
		}
		//当前周次已经存在的连排课程数
		Map<Integer, Map<Integer, Set<Integer>>> day_map = UtilsHelper.getAlreadyDayMap(week, limit, subId);
		// Runs already present this week are counted per day and timeType when the knob set passes
		// isJoined for row; the count overwrites the week's run counter and is taken off the runs
		// still to place, so with 2 allowed and 1 present, 1 is left.
		if(day_map != null){
			int alreadyRowNum = 0;
			for(Entry<Integer, Map<Integer, Set<Integer>>> dtk : day_map.entrySet()){
				for(Entry<Integer, Set<Integer>> apn :  dtk.getValue().entrySet()){
					if(UtilsHelper.isJoined(apn.getValue(),row)){
						alreadyRowNum ++;
					}
				}
			}
			evWeekUsedError.put(week, alreadyRowNum);
			leaveRowNum -= alreadyRowNum;
		}
		//记录一下每天被跳过的次数 超过后不再跳过
		Map<Integer, Integer> jumpNum_map = new HashMap<Integer, Integer>();
		// jumpNum_map lets a day be passed over at most maxJumpNum times for a busy teacher; after
		// that the day is tried anyway, so no day is skipped forever for that reason.
		int maxJumpNum = 3;
		//每天的老师的节次数限制
		int evenSlotsNumOfTea = 3;//每天排课数这么多以后 直接跳到下一天
		// The teacher cap starts at 20 and falls to the smallest positive maxSlots below 20 among
		// the section's teachers.
		int maxSlotsNumOfTea = 20;//每天排课数太多 这天就跳过吧
		Map<String, Distribute>distributeTea = limit.getDistributeTea();//过滤出每个老师的Slots数了
		if(distributeTea != null){
			String[] teaId_attr = teaIds.split(",");
			for(String tea : teaId_attr){
				if(UtilsHelper.trim(tea).length() <= 0){
					continue;
				}
				Distribute dis = distributeTea.get(tea);
				if(null != dis && dis.getMaxSlots() > 0 && dis.getMaxSlots() < maxSlotsNumOfTea){
					maxSlotsNumOfTea = dis.getMaxSlots();
				}
			}
		}
		Set<Integer> banDays = new HashSet<Integer>();//某天出问题了 不想再尝试了
		// The section's own daily cap is row or 3, whichever is larger: row 4 gives 4, row 2 gives
		// 3.
		int maxSlotsNumOfSub = row>3?row:3;//分段每天排课数太多 这天就跳过吧

		//优先排课的部分 记录一下每天的优先安排数量
		Map<String, Set<String>> priorityTea = limit.getPriorityTea();
		// Priority strings have the form day-timeType-knob and are merged for all the section's
		// teachers into day, then timeType, then knobs: "2-1-3" and "2-1-4" give {2:{1:{3,4}}}.
		Map<Integer, Map<Integer, Set<Integer>>> prioritySlots = new HashMap<Integer, Map<Integer, Set<Integer>>>();
		int priorityNum = 3;//每天选择优先安排几次
		// evDayPriority exists only when priority data exists; it counts, per day, how often the
		// day was skipped for lacking a priority slot, up to priorityNum.
		Map<Integer, Integer> evDayPriority = null;
		if(priorityTea != null){
			evDayPriority = new HashMap<Integer, Integer>();
			for(String teaId : teaIds.split(",")){
				if(teaId.length() <= 0){
					continue;
				}
				Set<String> slots = priorityTea.get(teaId);
				if(slots != null && slots.size() > 0){
					for(String best : slots){
						String[] dtk_attr = best.split("-");
						int p_d = Integer.parseInt(dtk_attr[0]);
						int p_t = Integer.parseInt(dtk_attr[1]);
						int p_k = Integer.parseInt(dtk_attr[2]);
						Map<Integer, Set<Integer>> tkMap = prioritySlots.get(p_d);
						if(tkMap == null){
							tkMap = new HashMap<Integer, Set<Integer>>();
						}
						Set<Integer> kSet = tkMap.get(p_t);
						if(kSet == null){
							kSet = new HashSet<Integer>();
						}
						kSet.add(p_k);
						tkMap.put(p_t, kSet);
						prioritySlots.put(p_d, tkMap);
					}
				}
			}
		}
		
		// Best slots are preferred; when the section has none, the week's usable slots stand in,
		// and with neither the remainder is recorded as unplaced and true is returned so nothing
		// is copied onward.
		Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots = sub.getBestCanUsedSlots();
		if(bestCanUsedSlots == null || bestCanUsedSlots.isEmpty()){
			bestCanUsedSlots = sub.getCanUsedSlots().get(week);
			if(bestCanUsedSlots == null || bestCanUsedSlots.isEmpty()){
				if(remainder > 0 ){
					UtilsHelper.updateProcessState(limit, sub, remainder);
					if(isPrintDetailMsg){
						println("*************"+week+"周,教学班："+sub.getTeaClassId()+" 余"+remainder+"，分段:"+subId+",type:"+sub.getTeachClassType());
					}
				}
				return true;
			}
		}
		int failNum = 0;
		int loopDays = limit.getLoopDays();//循环天数
		int firstDay = 1;
		// Math.round over random times loopDays yields any value from 0 to loopDays inclusive;
		// with isRandom off every pass starts at day 1.
		if(UtilsHelper.isRandom){//Math.random()==》返回的是：0.0 <= x < 1.0
			firstDay = (int)Math.round(Math.random()*loopDays);
		}
		int day = firstDay;
		int space = 2;//两天两天地试
		int loopNum = 0;
		// leaveRowNum is passed by value, so runs counted in this pass do not lower it for the
		// second pass, while the per-week run counts in evWeekUsedError, the same map object in
		// both calls, do carry over.
		remainder = loopByWhile(week,limit, results, sub, remainder, evWeekUsedHour, banVo, subId, teaIds, classIds, 
				roomIds, evWeekUsedError, row, leaveRowNum, 
				jumpNum_map, maxJumpNum, evenSlotsNumOfTea, maxSlotsNumOfTea, banDays, maxSlotsNumOfSub, 
				firstDay, prioritySlots, priorityNum, evDayPriority, 
				bestCanUsedSlots, failNum, day, space, loopDays, loopNum);
		// A second pass over all usable slots starts from the same first day with fresh fail,
		// round and banned-day state; the jump and priority counters are not reset.
		if(remainder > 0){//最佳时段没排完 再用所有可排的时段排一遍
			bestCanUsedSlots = sub.getCanUsedSlots().get(week);
			if(bestCanUsedSlots != null && !bestCanUsedSlots.isEmpty()){
				day = firstDay;
				failNum = 0;
				loopNum = 0;
				banDays = new HashSet<Integer>();//某天出问题了 不想再尝试了
				remainder = loopByWhile(week, limit, results, sub, remainder, evWeekUsedHour, banVo, subId, teaIds, classIds, 
						roomIds, evWeekUsedError, row, leaveRowNum, 
						jumpNum_map, maxJumpNum, evenSlotsNumOfTea, maxSlotsNumOfTea, banDays, maxSlotsNumOfSub, 
						firstDay, prioritySlots, priorityNum, evDayPriority, 
						bestCanUsedSlots, failNum, day, space, loopDays, loopNum);
			}
			if(remainder > 0){
				UtilsHelper.updateProcessState(limit, sub, remainder);
				if(isPrintDetailMsg){
					println("*************"+week+"周,教学班："+sub.getTeaClassId()+" 余"+remainder+"，分段:"+subId+",type:"+sub.getTeachClassType());
				}
			}
		}
		// false sends the section to copySub whether or not hours remain.
		return false;
	}
	
	/**
	 * 满足条件的情况下 循环 直到排完
	 * @param week
	 * @param limit
	 * @param results
	 * @param sub
	 * @param remainder
	 * @param evWeekUsedHour
	 * @param banVo
	 * @param subId
	 * @param teaIds
	 * @param classIds
	 * @param roomIds
	 * @param evWeekUsedError
	 * @param row
	 * @param leaveRowNum
	 * @param jumpNum_map
	 * @param maxJumpNum
	 * @param evenSlotsNumOfTea
	 * @param maxSlotsNumOfTea
	 * @param banDays
	 * @param maxSlotsNumOfSub
	 * @param firstDay
	 * @param prioritySlots
	 * @param priorityNum
	 * @param evDayPriority
	 * @param bestCanUsedSlots
	 * @param failNum
	 * @param day
	 * @param space
	 * @param loopDays
	 * @param loopNum
	 * @return 剩余课时数
	 */
	private int loopByWhile(int week,Limit limit, List<Result> results, Subsection sub, int remainder, Map<Integer, Integer> evWeekUsedHour,
			BanEveWeekVo banVo, String subId, String teaIds, String classIds,
			String roomIds, Map<Integer, Integer> evWeekUsedError, int row,
			int leaveRowNum, Map<Integer, Integer> jumpNum_map,
			int maxJumpNum, int evenSlotsNumOfTea, int maxSlotsNumOfTea,
			Set<Integer> banDays, int maxSlotsNumOfSub, int firstDay,
			Map<Integer, Map<Integer, Set<Integer>>> prioritySlots,
			int priorityNum, Map<Integer, Integer> evDayPriority,
			Map<Integer, Map<Integer, Set<Integer>>> bestCanUsedSlots,
			int failNum, int day,
			int space, int loopDays, int loopNum){
		try {
			//分段当天节次数达到上限时 跳过的次数
			Map<Integer, Integer> jumpNum_maxslots_map = new HashMap<Integer, Integer>();
			// Lets a day where the section already has maxSlotsNumOfSub lessons be skipped once;
			// when it comes up again it is tried.
			int maxJumpNum_maxslots = 1;
			// Stops when all hours are placed, after loopDays*4 failed days (20 for a 5-day
			// cycle), or once more than 12 rounds have started; skips for busy teachers, full days
			// or missing priority slots do not count as failures.
			while(remainder > 0 && failNum < loopDays*4 && loopNum <= 12){
				// Wrapping past the last day subtracts loopDays and adds 1 when loopDays is even:
				// with 5 days day 6 becomes 1, with 6 days day 7 becomes 2 and day 8 becomes 3.
				if(day > loopDays){
					day = day-loopDays+(loopDays%2 == 0?1:0);//偶数天时错开一天 保证每天都能轮到
				}
				boolean isNewLoop = false;
				// Reaching firstDay starts a round; every arrival after the first sets isNewLoop,
				// which later allows shorter runs.
				if(day == firstDay){
					if(loopNum > 0){
						isNewLoop = true;
					}
					loopNum++;
				}
				// A banned day costs a failure each time it comes up again, which is what
				// eventually ends the loop.
				if(banDays.contains(day)){
					failNum ++;
					day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
					continue;
				}
				Map<Integer, Set<Integer>> bestSlots = bestCanUsedSlots.get(day);//时段
				// A day with no slots in the map is banned for the rest of this pass.
				if(bestSlots == null || bestSlots.size() == 0){
					banDays.add(day);
					failNum ++;
					day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
					continue;
				}
				Map<Integer, Integer> evDayUsedHour = UtilsHelper.getEvDayUsedHour(week, limit, subId);
				// The section's own lessons on this day come from UtilsHelper.getEvDayUsedHour; at
				// or above the cap the day is passed over once, then tried.
				if(evDayUsedHour.get(day) != null && evDayUsedHour.get(day) >= maxSlotsNumOfSub){
					Integer jumpNum = jumpNum_maxslots_map.get(day);
					if(jumpNum == null || jumpNum < maxJumpNum_maxslots){
						jumpNum = (jumpNum == null?1:jumpNum+1);
						jumpNum_maxslots_map.put(day,jumpNum);
						day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
						continue;
					}
				}
				Map<Integer, Map<Integer, Set<Integer>>> tea_around_map = UtilsHelper.getTeaAroundMap(week, limit, teaIds);
				// The teachers' lessons already on this day are summed over all timeTypes; at
				// evenSlotsNumOfTea or more the day is skipped, at most maxJumpNum times per day,
				// after which this whole check is no longer applied.
				Map<Integer, Set<Integer>> tk_map = tea_around_map.get(day);
				if(tk_map != null){
					Integer jumpNum = jumpNum_map.get(day);
					if(jumpNum == null || jumpNum < maxJumpNum){
						int nowNum = 0;
						for(Entry<Integer, Set<Integer>> tk : tk_map.entrySet()){
							nowNum += tk.getValue().size();
						}
						if(nowNum >= evenSlotsNumOfTea){
							//限制达到了 跳过 但是仍然可以再尝试 不能一直跳过
							jumpNum = (jumpNum == null?1:jumpNum+1);
							jumpNum_map.put(day,jumpNum);
							day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
							continue;
						}else if(nowNum > maxSlotsNumOfTea){
							banDays.add(day);
							day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
							continue;
						}
					}
				}
				//当天没有优先时段时 跳过 每天最多跳过priorityNum次
				Integer hasPriorityNum = evDayPriority != null ? evDayPriority.get(day) : null;
				if(hasPriorityNum == null){
					hasPriorityNum = 0;
				}
				// Only when priority slots exist: a day without any is skipped, at most
				// priorityNum times per day, so days with priority slots are tried first.
				if(evDayPriority != null && hasPriorityNum < priorityNum && !prioritySlots.isEmpty()){
					Map<Integer, Set<Integer>> prioritySlot = prioritySlots.get(day);
					if(prioritySlot == null){
						evDayPriority.put(day, hasPriorityNum+1);
						day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
						continue;
					}
				}
				int timeType = 1;
				Set<String> used_ws = UtilsHelper.getAlreadyUsedDTK(limit,banVo, subId, week);
				int curRow = row;
				//连排次数用完后 按剩余课时排
				if(leaveRowNum <= 0){
					// With runs used up, a run is no longer than the hours left: remainder 1 and
					// row 2 give 1.
					curRow = remainder<row?remainder:row;
				}
				List<Integer> bestRightKnobs = new ArrayList<Integer>();
				// Saved so a run counted below can be given back if the teacher cap later rejects
				// the placement.
				int leaveRowNumBefore = leaveRowNum;
				//首先排优先时段
				if(prioritySlots.get(day) != null){
					// For each priority timeType of the day that has slots here, candidates of
					// curRow knobs from the filtered slots are tried, and the first one holding a
					// priority knob that gets a room from matchRightRoom is taken.
					for(Entry<Integer, Set<Integer>> priority : prioritySlots.get(day).entrySet()){
						int tt = priority.getKey();
						timeType = tt;
						Set<Integer> has = bestSlots.get(tt);
						if(has == null){
							continue;
						}
						List<Integer> knob_list = new ArrayList<Integer>(has);//最佳时段列表
						List<Integer> knobList = filterRightSlots(week, day, timeType, used_ws, knob_list, sub, limit,banDays);
						if(knobList.size() != 0 && knobList.size() >= curRow){
							List<Integer> priList = new ArrayList<Integer>(priority.getValue());
							Collection<Integer> intersection = CollectionUtils.intersection(priority.getValue(), has);
							if(intersection.size() > 0){
								List<List<Integer>> allList = UtilsHelper.getAllBestSlots(curRow, knobList);
								for(List<Integer> temList : allList){
									Collection<Integer> ins = CollectionUtils.intersection(temList, priList);
									if(ins.size() > 0 && UtilsHelper.matchRightRoom(week, limit, sub, (day+"-"+timeType+"-"), temList, banVo)){
										// A candidate of full row length uses up one run and
										// raises the week's run count on the section.
										if(leaveRowNum > 0 && temList.size() == row){
											leaveRowNum--;//成功一次
											evWeekUsedError.put(week, evWeekUsedError.get(week)+1);
											sub.setEvWeekRowNum(evWeekUsedError);
										}
										// The room chosen by matchRightRoom is read back from the
										// section for timetableFinal.
										roomIds = UtilsHelper.trim(sub.getRoomIds());
										bestRightKnobs = temList;
										break;
									}
								}
								if(bestRightKnobs.size() > 0){
									break;
								}
							}
						}
					}
				}
				
				// Without a priority placement, each timeType of the day is tried in map order and
				// the first candidate with a room wins.
				if(bestRightKnobs.size() == 0){
					for(Entry<Integer, Set<Integer>> best : bestSlots.entrySet()){
						timeType = best.getKey();
						List<Integer> knob_list = new ArrayList<Integer>(best.getValue());//最佳时段列表
						List<Integer> knobList = filterRightSlots(week, day, timeType, used_ws, knob_list, sub, limit,banDays);
						if(knobList.size() != 0 && knobList.size() >= curRow){
							List<List<Integer>> allList = UtilsHelper.getAllBestSlots(curRow, knobList);
							for(List<Integer> temList : allList){
								if(UtilsHelper.matchRightRoom(week, limit, sub, (day+"-"+timeType+"-"), temList, banVo)){
									if(leaveRowNum > 0 && temList.size() == row){
										leaveRowNum--;//成功一次
										evWeekUsedError.put(week, evWeekUsedError.get(week)+1);
										sub.setEvWeekRowNum(evWeekUsedError);
									}
									roomIds = UtilsHelper.trim(sub.getRoomIds());
									bestRightKnobs = temList;
									break;
								}
							}
							if(bestRightKnobs.size() > 0){
								break;
							}
						}
					}
				}
				
				if(bestRightKnobs.size() == 0 && leaveRowNum <= 0 && isNewLoop){//新一轮仍排不下 逐步减少连排节数再试
					// Run length drops one step at a time from min(remainder,row)-1 down to 1:
					// with row 3 and 3 hours left it tries 2, then 1, and stops at the first
					// length that fits.
					for(curRow = (remainder<row?remainder:row)-1;curRow>0;curRow--){
						for(Entry<Integer, Set<Integer>> best : bestSlots.entrySet()){
							timeType = best.getKey();
							List<Integer> knob_list = new ArrayList<Integer>(best.getValue());//最佳时段列表
							List<Integer> knobList = filterRightSlots(week, day, timeType, used_ws, knob_list, sub, limit,banDays);
							if(knobList.size() != 0 && knobList.size() >= curRow){
								List<List<Integer>> allList = UtilsHelper.getAllBestSlots(curRow, knobList);
								for(List<Integer> temList : allList){
									if(UtilsHelper.matchRightRoom(week, limit, sub, (day+"-"+timeType+"-"), temList, banVo)){
										if(leaveRowNum > 0 && temList.size() == row){
											leaveRowNum--;//成功一次
											evWeekUsedError.put(week, evWeekUsedError.get(week)+1);
											sub.setEvWeekRowNum(evWeekUsedError);
										}
										roomIds = UtilsHelper.trim(sub.getRoomIds());
										bestRightKnobs = temList;
										break;
									}
								}
								if(bestRightKnobs.size() > 0){
									break;
								}
							}
						}
						if(bestRightKnobs.size() > 0){
							break;
						}
					}
				}
				
				// Teacher load comes from the day's map read before the search; more knobs than
				// the cap allows bans the day for this pass.
				if(bestRightKnobs.size() > 0){
					int nowNum = 0;
					if(tk_map != null){
						for(Entry<Integer, Set<Integer>> tk : tk_map.entrySet()){
							nowNum += tk.getValue().size();
						}
					}
					if(maxSlotsNumOfTea <  nowNum+bestRightKnobs.size()){
						//老师当天节次数超过上限 这天不再尝试
						// The run is not placed, so a run it counted is given back.
						if(leaveRowNum < leaveRowNumBefore){
							leaveRowNum++;
							evWeekUsedError.put(week, evWeekUsedError.get(week)-1);
						}
						banDays.add(day);
						failNum ++;
						day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
						continue;
					}
					// The day always advances after a placement, so the next run is tried on
					// another day.
					remainder = timetableFinal(results, limit, week, sub, remainder, evWeekUsedHour, subId, banVo, teaIds,
							classIds, roomIds, day, timeType, bestRightKnobs);
					day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
				}else{
					// No candidate fit: the day is banned for this pass and counts as a failure.
					banDays.add(day);
					failNum ++;
					day = UtilsHelper.addSpace(day, space, loopDays, firstDay);
				}
				
			}
		} catch (Exception e) {
			// An exception stops the loop but keeps what was placed; the remainder at that point
			// is returned.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return remainder;
	}
	
	/**
	 * Returns the knobs of knob_list, in order, usable at this day and timeType: an empty list
	 * when dealCrossAreaAndNonfixed refuses the day-timeType, otherwise each knob not in used_ws
	 * that keeps every teacher within their setType 2 limit. banDays is passed through, so a
	 * refusal there may ban the day.
	 */
	private List<Integer> filterRightSlots (int week, int day,int timeType,Set<String> used_ws,List<Integer> knob_list,Subsection sub, Limit limit, Set<Integer> banDays){
		List<Integer> knobList = new ArrayList<Integer>();
		String teaIds = sub.getAdjuvantTeaIds()+","+sub.getMajoryTeaIds();//辅教和主教老师
		
		Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots = limit.getHasExistTeaUsedSlots();
		Map<String, Set<String>> tea_map = null;
		if(hasExistTeaUsedSlots != null){
			tea_map = hasExistTeaUsedSlots.get(week);
		}
		if(dealCrossAreaAndNonfixed(day, timeType, sub, limit, teaIds, tea_map,banDays)){
			return knobList;
		}
		Map<String, NonFixed> banNonFixedTea = limit.getBanNonFixedTea();
		// teaMap collects, per teacher, the slots taken so far plus knobs accepted earlier in this
		// call, so the limit counts all of them together.
		Map<String, Set<String>> teaMap = new HashMap<String, Set<String>>();
		
		for(int k : knob_list){
			String dkn = day+"-"+timeType+"-"+k;
			if(used_ws != null && used_ws.contains(dkn)){
				continue;
			}
			boolean isCanAdd = true;//当前通过
			
			if(banNonFixedTea != null ){
				for(String teaId : teaIds.split(",")){
					if(teaId.length() <= 0){
						continue;
					}
					NonFixed nonFixed = banNonFixedTea.get(teaId);
					if(nonFixed != null){
						int setType = nonFixed.getSetType();
						if(setType == 2){//按天节次的不固定禁排
							int chooseNum = nonFixed.getChooseNum();
							Set<String> banSlots = nonFixed.getBanSlots();
							int banSize = banSlots.size();
							Set<String> newAlreadyOccupySlots = teaMap.get(teaId);
							if(newAlreadyOccupySlots == null){
								newAlreadyOccupySlots = new HashSet<String>();
							}
							if(tea_map != null && tea_map.get(teaId) != null){
								Set<String> alreadyOccupySlots = tea_map.get(teaId);
								for(String t : alreadyOccupySlots){
									// Teacher occupancy entries written by timetableFinal have the
									// form day-timeType-knob@area; cutting at '@' leaves the slot
									// key compared with banSlots.
									newAlreadyOccupySlots.add(t.substring(0,t.indexOf("@")));//把@符号及其后面截取掉
								}
							}
							newAlreadyOccupySlots.add(dkn);
							Collection<Integer> intersection = CollectionUtils.intersection(newAlreadyOccupySlots, banSlots);
							// At most banSize-chooseNum of a teacher's ban slots may be taken:
							// with 4 ban slots and chooseNum 3 only one, so if the teacher already
							// holds one ban slot, a second candidate in banSlots is refused.
							if(intersection.size() > (banSize-chooseNum)){
								//占用的禁排时段超过允许的数量 不能排
								newAlreadyOccupySlots.remove(dkn);
								isCanAdd = false;
								break;
							}
							teaMap.put(teaId, newAlreadyOccupySlots);
						}
					}
				}
			}
			if(isCanAdd){//循环下来 passed 可以填入
				knobList.add(k);
			}
		}
		return knobList;
	}
	
	/**
	 * Returns true when this day and timeType must be refused for any of the section's teachers.
	 * With no tea_map nothing is refused, and only teachers with lessons already recorded for the
	 * week are checked. Two rules apply: lessons in another area within splitDays of the day, and
	 * setType 1 non-fixed limits counted by day or by day-timeType.
	 */
	private boolean dealCrossAreaAndNonfixed(int day, int timeType, Subsection sub,Limit limit,String teaIds,Map<String, Set<String>> tea_map,Set<Integer> banDays){
		if(tea_map != null){
			Map<String, Distribute> distributeTea = limit.getDistributeTea();//老师的节次分配
			Map<String, NonFixed> banNonFixedTea = limit.getBanNonFixedTea();
			int loopDays = limit.getLoopDays();
			boolean isContinue = true;
			String areaNoNow = sub.getAreaNo();//此次区域编号
			for(String teaId : teaIds.split(",")){
				if(teaId.length() <= 0){
					continue;
				}
				Set<String> alreadyOccupySlots = tea_map.get(teaId);
				if(alreadyOccupySlots == null || alreadyOccupySlots.size() == 0){//当前的老师未排课 不用考虑
					continue;
				}
				Distribute distribute = distributeTea != null ? distributeTea.get(teaId) : null;
				// 当前老师无区域限制或者天数无限制时，只跳过区域检查，仍检查下面的非固定禁排
				if(distribute != null && distribute.getSplitDays() > 0){
					
					//前后splitDays天内 老师在其他区域有课 则不能排
					int splitDays = (int)Math.ceil(distribute.getSplitDays())-1;
					// The window reaches ceil(splitDays)-1 days on each side: splitDays 2 checks
					// day-1 to day+1, so for day 3 a lesson in another area on day 2, 3 or 4
					// refuses the slot and bans day 3 when banDays is given.
					Map<Integer, String> dayToAreaNo = new HashMap<Integer, String>();
					// Each occupied slot with an area after '@' maps its day to that area; when a
					// day holds several areas, the last one read is kept.
					for(String slot : alreadyOccupySlots){
						String[] d_attr = slot.split("@");
						String dkn = d_attr[0];
						if(d_attr.length > 1){
							String areaNo = d_attr[1];
							if(areaNo != null && areaNo.length() > 0){
								int dayN = Integer.parseInt(dkn.split("-")[0]);
								dayToAreaNo.put(dayN, areaNo);
							}
						}
					}
					int beginDay = day-splitDays,endDay = day+splitDays;
					if(beginDay < 0){
						beginDay = 1;
					}
					// The window ends at loopDays.
					if(endDay > loopDays){
						endDay = loopDays;
					}
					for(int d=beginDay;d<=endDay;d++){
						String oldAreaNo = dayToAreaNo.get(d);
						if(oldAreaNo != null && !oldAreaNo.equals(areaNoNow)){
							isContinue = false;
							if(banDays != null){
								banDays.add(day);
							}
							break;
						}
					}
					if(!isContinue){
						break;
					}
				}
				if(banNonFixedTea != null){//NonFixed
					NonFixed nonFixed = banNonFixedTea.get(teaId);
					if(nonFixed != null){
						int setType = nonFixed.getSetType();
						// setType 1 limits are counted by whole days when every ban entry has
						// timeType 0 or less, and by day-timeType otherwise; the teacher's
						// occupied slots and the candidate are reduced to the same form before
						// counting.
						if(setType == 1){
							int chooseNum = nonFixed.getChooseNum();
							Set<String> banSlots = nonFixed.getBanSlots();
							boolean isByDay = true;
							Set<String> banSlotsNew = new HashSet<String>();
							for(String banS : banSlots){
								String[] dtk_attr = banS.split("-");
								int tt = Integer.parseInt(dtk_attr[1]);
								if(tt > 0){
									isByDay = false;
									banSlotsNew.add(dtk_attr[0]+"-"+dtk_attr[1]);
								}else{
									banSlotsNew.add(dtk_attr[0]);
								}
							}
							Set<String> newAlreadyOccupySlots = new HashSet<String>();
							for(String t : alreadyOccupySlots){
								String[] dtk_attr = t.split("-");
								if(isByDay){
									newAlreadyOccupySlots.add(dtk_attr[0]);
								}else{
									newAlreadyOccupySlots.add(dtk_attr[0]+"-"+dtk_attr[1]);
								}
							}
							if(isByDay){
								newAlreadyOccupySlots.add(day+"");
							}else{
								newAlreadyOccupySlots.add(day+"-"+timeType);
							}
							Collection<Integer> intersection = CollectionUtils.intersection(newAlreadyOccupySlots, banSlotsNew);
							// With ban days {1,2,3} and chooseNum 2 only one may be used; a
							// teacher already teaching on day 1 makes a candidate on day 2 count
							// 2, which exceeds 1, so it is refused.
							if(intersection.size() > (banSlotsNew.size() - chooseNum)){
								isContinue = false;
								break;
							}
						}
					}
				}
			}
			if(!isContinue){
				return true;//执行不通过
			}
		}
		return false;
	}
	
	
	/**
	 * 按前一周(或隔周)的排课结果 复制到后续周次的同一时段
	 * @param results
	 * @param preWeek
	 * @param sub
	 * @param limit
	 */
	private void copySub(List<Result> results, int preWeek, Subsection sub, Limit limit){
		Map<Integer, BanEveWeekVo> eveWeekVoMap = limit.getEveWeekBan();
		List<Integer> weeks = limit.getWeeksList();
		int be = sub.getBeginWeek();
		int en = sub.getEndWeek();
		// Nothing is copied when preWeek lies before the first week of the run or before the
		// section's begin week, such as week-1 for the first week.
		if(preWeek < weeks.get(0) || preWeek < be){
			return;
		}
		// Weeks banned for any of the section's classes are never copied into.
		Map<String, List<Integer>> banWeeksClass = limit.getBanWeeksClass();//班级禁排周
		Set<Integer> banWeeks = new HashSet<Integer>();
		if(null != banWeeksClass){
			String orgClassIds = sub.getOrgclassIds();
			String[] orgClassIds_attr = orgClassIds.split(",");
			for(String orgClassId : orgClassIds_attr){
				if(null != banWeeksClass.get(orgClassId) && banWeeksClass.get(orgClassId).size() > 0){
					banWeeks.addAll(banWeeksClass.get(orgClassId));
				}
			}
		}
		int row = sub.getRow();
		//分段与 班级teaIds classIds roomIds
		String teaIds = sub.getAdjuvantTeaIds()+","+sub.getMajoryTeaIds();//辅教和主教老师
		String classIds = sub.getOrgclassIds();//班级
		String roomIds = sub.getRoomIds();//教室
		// Same teacher cap as in makeupRow: 50, lowered to the smallest positive maxSlots below
		// it.
		int maxSlotsNumOfTea = 50;//1 到 50 尝试
		Map<String, Distribute>distributeTea = limit.getDistributeTea();//过滤出每个老师的Slots数了
		if(distributeTea != null){
			String[] teaId_attr = teaIds.split(",");
			for(String tea : teaId_attr){
				if(UtilsHelper.trim(tea).length() <= 0){
					continue;
				}
				Distribute dis = distributeTea.get(tea);
				if(null != dis && dis.getMaxSlots() > 0 && dis.getMaxSlots() < maxSlotsNumOfTea){
					maxSlotsNumOfTea = dis.getMaxSlots();
				}
			}
		}
		String subId = sub.getSubId();
		int vo_weekType = sub.getWeekType();
		// Target weeks are those after preWeek within beginWeek..endWeek; a week that already
		// holds the section's full weekly hours is skipped.
		for(int week : weeks){
			if(week <= preWeek || week < be || week > en || banWeeks.contains(week)){
				continue;
			}
			BanEveWeekVo banVo = new BanEveWeekVo(limit);
			if(eveWeekVoMap.get(week) != null){
				banVo = eveWeekVoMap.get(week);
			}
			UtilsHelper.updateBanEveWeekVo(week, limit, banVo, sub);//更新禁排信息到禁排对象
			eveWeekVoMap.put(week, banVo);//每周一个禁排对象
			
			int remainder = sub.getWeekHour();//剩余多少节
			Map<Integer, Integer> evWeekUsedHour = sub.getEvWeekUsedHour();
			if(evWeekUsedHour != null && evWeekUsedHour.get(week) !=null){
				remainder -= evWeekUsedHour.get(week);
			}
			if(remainder <= 0){
				continue;
			}
			// Each target week copies from its own source week: one back when weekType is 1, two
			// back otherwise, so for another weekType week 5 takes week 3's pattern while week 4
			// looks at week 2.
			int pre_week = week-1;
			if(vo_weekType != 1){
				pre_week = week -2;
			}
			// Type 1 sections read the plain results and others the group results; saveResult adds
			// placements to these maps, so a target week can copy what this loop just placed in
			// its source week.
			List<Result> resultList_pre = null;
			if(sub.getTeachClassType() == 1){
				if(limit.getHasExistResults() != null){
					resultList_pre = limit.getHasExistResults().get(pre_week);
				}
			}else{
				if(limit.getHasExistGroupResults() != null){
					resultList_pre = limit.getHasExistGroupResults().get(pre_week);
				}
			}
			if(!UtilsHelper.isNotNullSet(resultList_pre)){
				continue;
			}
			
			// The section's lessons in the source week, grouped by day and then by timeType, form
			// the blocks to reproduce.
			Map<Integer, List<Result>> day_slot_map_pre = new HashMap<Integer, List<Result>>(7);
			UtilsHelper.getUsedSlotsByMySet(resultList_pre, sub, pre_week, day_slot_map_pre);
			
			Map<String, Result> apnResult  = null;
			if(sub.getMatchRoomType() == 3){//沿用上周对应时段的教室
				apnResult = UtilsHelper.extractAPNResult(day_slot_map_pre);
			}
			
			for(Entry<Integer, List<Result>> me : day_slot_map_pre.entrySet()){
				int day = me.getKey();
				List<Result> tem_list_rv = me.getValue();
				Map<Integer, Set<Integer>> apnMap = UtilsHelper.extractAPNMap(tem_list_rv);
				for(Entry<Integer, Set<Integer>> timeType_entry : apnMap.entrySet()){
					if(remainder <= 0){
						break;
					}
					int timeType = timeType_entry.getKey();
					Set<Integer> knob_set = timeType_entry.getValue();//时段列表
					// A block of exactly row knobs is copied only when isJoined accepts it; blocks
					// of any other size are always tried.
					if(knob_set.size() != row || UtilsHelper.isJoined(knob_set)){
						Set<String> used_ws = UtilsHelper.getAlreadyUsedDTK(limit,banVo, subId, week);
						List<Integer> knob_list = new ArrayList<Integer>(knob_set);//最佳时段列表
						// Passing null as banDays means a refusal while copying never bans a day.
						List<Integer> slots = filterRightSlots(week, day, timeType, used_ws, knob_list, sub, limit,null);
						if(slots.size() == 0 || slots.size() < row){
							continue;
						}
						List<List<Integer>> allList = UtilsHelper.getAllBestSlots(row, slots);
						// hasUsedKnob keeps candidates in one block from sharing knobs: if [1,2]
						// is placed, a later [2,3] is passed over.
						List<Integer> hasUsedKnob = new ArrayList<Integer>();
						for(List<Integer> temList : allList){
							Collection<Integer> intersection = CollectionUtils.intersection(temList, hasUsedKnob);
							if(intersection.size() > 0){
								continue;
							}
							
							int nowNum = 0;
							// With matchRoomType 3 the room of the source lesson at the same
							// day-timeType-knob is set on the section before room matching, so the
							// copy starts from that room.
							if(apnResult != null){
								for(int ii : temList){
									String key = day+"-"+timeType+"-"+ii;
									Result result = apnResult.get(key);
									if(result.getRoomIds() != null && result.getRoomIds().length() > 0){
										sub.setRoomIds(result.getRoomIds());
									}
								}
							}
							if(!UtilsHelper.matchRightRoom(week, limit, sub, (day+"-"+timeType+"-"), temList, banVo)){
								continue;
							}
							
							Map<Integer, Map<Integer, Set<Integer>>> tea_around_map = UtilsHelper.getTeaAroundMap(week, limit, teaIds);
							Map<Integer, Set<Integer>> tk_map = tea_around_map.get(day);
							if(tk_map != null){
								for(Entry<Integer, Set<Integer>> tk : tk_map.entrySet()){
									nowNum += tk.getValue().size();
								}
							}
							// The teachers' lessons already on the day plus this candidate must
							// stay within the cap, as in makeupRow.
							if(maxSlotsNumOfTea <  nowNum+temList.size()){
								continue;
							}
							hasUsedKnob.addAll(temList);
							// roomIds is passed as read at the start, but timetableFinal takes the
							// rooms from the section itself.
							remainder = timetableFinal(results, limit, week, sub, remainder, evWeekUsedHour, subId, banVo, teaIds,
									classIds, roomIds, day, timeType, temList);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 把选定的节次写入排课结果 并记录老师、教室、班级、分段的占用情况
	 * @param limit
	 * @param week
	 * @param sub
	 * @param remainder
	 * @param evWeekUsedHour
	 * @param subId
	 * @param banVo
	 * @param teaIds
	 * @param classIds
	 * @param roomIds
	 * @param day
	 * @param timeType
	 * @param slots
	 * @return 剩余课时数
	 */
	private int timetableFinal(List<Result> results, Limit limit, int week, Subsection sub, int remainder,
			Map<Integer, Integer> evWeekUsedHour, String subId, BanEveWeekVo banVo, String teaIds, String classIds,
			String roomIds, int day, int timeType, List<Integer> slots){
		// The roomIds argument is replaced by the section's current rooms, which matchRightRoom
		// may have just set.
		roomIds = sub.getRoomIds();
		
		// Per-week teacher and room occupancy maps are created when missing and written back to
		// limit after the loop.
		Map<Integer, Map<String, Set<String>>> hasExistTeaUsedSlots = limit.getHasExistTeaUsedSlots();
		if(hasExistTeaUsedSlots == null){
			hasExistTeaUsedSlots = new HashMap<Integer, Map<String,Set<String>>>();
		}
		Map<String, Set<String>> teaUsedSlots = hasExistTeaUsedSlots.get(week);
		if(teaUsedSlots == null){
			teaUsedSlots = new HashMap<String, Set<String>>();
		}
		Map<Integer, Map<String, Set<String>>> hasExistRoomUsedSlots = limit.getHasExistRoomUsedSlots();
		if(hasExistRoomUsedSlots == null){
			hasExistRoomUsedSlots = new HashMap<Integer, Map<String,Set<String>>>();
		}
		Map<String, Set<String>> roomUsedSlots = hasExistRoomUsedSlots.get(week);
		if(roomUsedSlots == null){
			roomUsedSlots = new HashMap<String, Set<String>>();
		}
		String areaNo = sub.getAreaNo();
		StringBuffer sb = new StringBuffer();
		// Knobs are written in order until the remainder is 0: remainder 2 with slots [3,4,5]
		// writes 3 and 4 and returns 0; a knob already in the used set is skipped and costs
		// nothing.
		for(int knob : slots){
			if(remainder <= 0){
				break;
			}
			// The used set is read again for every knob, after the previous knob's writes.
			Set<String> used_ws = UtilsHelper.getAlreadyUsedDTK(limit,banVo, subId, week);
			String dtk = day+"-"+timeType+"-"+knob;
			if(used_ws != null && used_ws.contains(dtk)){
				continue;
			}
			
			remainder--;
			for(String teaId : teaIds.split(",")){
				if(teaId.length() == 0){
					continue;
				}
				Set<String> teaUsedSet = teaUsedSlots.get(teaId);
				if(teaUsedSet == null){
					teaUsedSet = new HashSet<String>();
				}
				// Teacher entries carry '@' and the area so dealCrossAreaAndNonfixed can tell in
				// which area a teacher teaches on each day; room entries stay plain.
				teaUsedSet.add(dtk+"@"+areaNo);
				teaUsedSlots.put(teaId, teaUsedSet);
			}
			for(String roomId : roomIds.split(",")){
				if(roomId.length() == 0){
					continue;
				}
				Set<String> roomUsedSet = roomUsedSlots.get(roomId);
				if(roomUsedSet == null){
					roomUsedSet = new HashSet<String>();
				}
				roomUsedSet.add(dtk);
				roomUsedSlots.put(roomId, roomUsedSet);
			}
			
			// The same slot is marked busy for the classes, teachers, rooms and the section in the
			// week's ban object.
			UtilsHelper.putUsedSltos(classIds, dtk, banVo.getBanClass());
			UtilsHelper.putUsedSltos(teaIds, dtk, banVo.getBanTea());
			UtilsHelper.putUsedSltos(roomIds, dtk, banVo.getBanRoom());
			UtilsHelper.putUsedSltos(subId, dtk, banVo.getBanSub());
			int usedW = 0;
			// Callers pass the section's own map, which receives the new count for this week.
			if(evWeekUsedHour != null && evWeekUsedHour.get(week) !=null){
				usedW = evWeekUsedHour.get(week);
			}
			usedW++;
			
			evWeekUsedHour.put(week, usedW);
			sub.setEvWeekUsedHour(evWeekUsedHour);
			
			Map<String, Integer> subUsedWeekHour = new HashMap<String, Integer>();
			if(limit.getSubUsedWeekHour() != null){
				subUsedWeekHour = limit.getSubUsedWeekHour();
			}
			// subUsedWeekHour keys on subId@week, so week 3 of section s1 is "s1@3", holding the
			// hours placed that week.
			String key = subId+"@"+week;
			subUsedWeekHour.put(key, usedW);
			limit.setSubUsedWeekHour(subUsedWeekHour);
			
			Map<String, Map<Integer, Set<String>>> hasExistResultsUsedSlots = limit.getHasExistResultsUsedSlots();
			if(hasExistResultsUsedSlots == null){
				hasExistResultsUsedSlots = new HashMap<String, Map<Integer,Set<String>>>();
			}
			// Per-section record of slots, keyed by subId, then week, then day-timeType-knob.
			Map<Integer, Set<String>> hashMap = hasExistResultsUsedSlots.get(subId);
			if(hashMap == null){
				hashMap = new HashMap<Integer, Set<String>>();
			}
			Set<String> existSlots = hashMap.get(week);
			if(existSlots == null){
				existSlots = new HashSet<String>();
			}
			existSlots.add(dtk);
			hashMap.put(week, existSlots);
			hasExistResultsUsedSlots.put(subId, hashMap);
			limit.setHasExistResultsUsedSlots(hasExistResultsUsedSlots);
			
			// saveResult builds the Result rows for this knob and also records them in limit.
			results.addAll(saveResult(week, day, timeType, knob, limit, sub, subId));
			
			sb.append(knob +",");
		}
		// A weekType 4 section with sigOrDoub set becomes weekType 3 when placed in an even week
		// and 2 in an odd one: week 6 gives 3, week 7 gives 2. This runs even when no knob was
		// written.
		if(sub.getWeekType() == 4 && sub.getSigOrDoub()){
			sub.setSigOrDoub(false);
			sub.setWeekType(week%2 == 0?3:2);
		}
		hasExistTeaUsedSlots.put(week, teaUsedSlots);
		limit.setHasExistTeaUsedSlots(hasExistTeaUsedSlots);
		hasExistRoomUsedSlots.put(week, roomUsedSlots);
		limit.setHasExistRoomUsedSlots(hasExistRoomUsedSlots);
		
		if(isPrintDetailMsg && sb.length() > 0){
			println(week+"周 星期"+day+"="+timeType+">"+sb.substring(0, sb.length()-1)
			+" 教师:"+sub.getMajoryTeaIds()+","+sub.getAdjuvantTeaIds()+" 教室:"+sub.getRoomIds()
			+" 教学班:"+sub.getTeaClassId()+" 行政班:"+sub.getOrgclassIds()+" 分段:"+sub.getSubId());
		}
		return remainder;
	}
	
	/**
	 * 生成某一节次的排课结果 并记录到limit中已排的结果和分组结果
	 * @param week
	 * @param day
	 * @param timeType
	 * @param knob
	 * @param limit
	 * @param sub
	 * @param subId
	 * @return
	 */
	private List<Result> saveResult(int week, int day, int timeType, int knob, Limit limit, Subsection sub, String subId){
		// results are the rows returned for saving and added to limit's plain results;
		// groupResults hold the merged parent row and go only to the group results that copySub
		// reads for non-type-1 sections.
		List<Result> results = new ArrayList<Result>();

		List<Result> groupResults = new ArrayList<Result>();
		switch (sub.getTeachClassType()) {
			case 2:
				// Teaching-group sections: one row per merged section, each given a small group;
				// the third '@' part of subId is the group name, and the small groups of the
				// section's group id are stored as id@name.
				List<Subsection> teachGroupSubs = limit.getMergeSubByGroupsMap().get(subId);
				if(UtilsHelper.isNotNullSet(teachGroupSubs)){
					Map<String, Set<String>> teaGroups = limit.getTeachGroups();
					String[] g_sx_attr = subId.split("@");
					Set<String> littleGroups = teaGroups.get(sub.getGroupId());
					if(UtilsHelper.isNotNullSet(littleGroups) && g_sx_attr.length > 2){
						String teaGroupName = g_sx_attr[2];
						
						int groups = littleGroups.size();
						// UtilsHelper.createGroupResult gives, per group name, the ordered small
						// group names; the i-th merged section takes the i-th name, and sections
						// beyond that list get no row.
						Map<String, List<String>> map_g = UtilsHelper.createGroupResult(groups);
						List<String> g_x = map_g.get(teaGroupName);
						Map<String, String> nameToId = new HashMap<String, String>();
						for(String little : littleGroups){
							String[] little_attr = little.split("@");
							String littleGroupId = little_attr[0];
							String littleGroupName = little_attr[1];
							nameToId.put(littleGroupName, littleGroupId);
						}
						for (int i=0;i<teachGroupSubs.size();i++) {
							Subsection sub_new = teachGroupSubs.get(i);
							if(g_x.size() <= i){
								break;
							}
							String littleGroupName = g_x.get(i);
							String littleGroupId = nameToId.get(littleGroupName);
							Result r = new Result(week, day, timeType, knob, sub_new.getMajoryTeaIds(), sub_new.getAdjuvantTeaIds(), 
									sub_new.getRoomIds(), sub_new.getSubId(),littleGroupId,sub_new.getAreaNo(),sub_new.getTeaClassId(),
									sub_new.getOrgclassIds(), sub_new.getTermId(),teaGroupName,littleGroupName);
							r.setTeachClassType(2);
							results.add(r);
						}
						// The parent row carries the group name but no small group.
						Result r = new Result(week, day, timeType, knob, sub.getMajoryTeaIds(), sub.getAdjuvantTeaIds(), 
								sub.getRoomIds(), sub.getSubId(), null, sub.getAreaNo(),sub.getTeaClassId(),
								sub.getOrgclassIds(), sub.getTermId(),teaGroupName,null);
						r.setTeachClassType(2);
						groupResults.add(r);
					}
				}
				break;
			case 3:
				// Choice-group sections: one row per merged section plus a parent row for the
				// group results; an empty merge list writes nothing.
				List<Subsection> chooseGroupSubs = limit.getMergeSubByGroupsMap().get(subId);
				if(UtilsHelper.isNotNullSet(chooseGroupSubs)){
					
					for (Subsection subse : chooseGroupSubs) {
						Result r = new Result(week, day, timeType, knob, subse.getMajoryTeaIds(), subse.getAdjuvantTeaIds(), 
								subse.getRoomIds(), subse.getSubId(), null, subse.getAreaNo(),subse.getTeaClassId(),
								subse.getOrgclassIds(), subse.getTermId());
						r.setTeachClassType(3);
						results.add(r);
					}
					Result r = new Result(week, day, timeType, knob, sub.getMajoryTeaIds(), sub.getAdjuvantTeaIds(), 
							sub.getRoomIds(), sub.getSubId(), null, sub.getAreaNo(),sub.getTeaClassId(),
							sub.getOrgclassIds(), sub.getTermId());
					r.setTeachClassType(3);
					groupResults.add(r);
				}
				break;
	
			default:
				// Any other type gives one row for the section itself.
				Result r = new Result(week, day, timeType, knob, sub.getMajoryTeaIds(), sub.getAdjuvantTeaIds(), 
						sub.getRoomIds(), sub.getSubId(), null, sub.getAreaNo(),sub.getTeaClassId(),
						sub.getOrgclassIds(), sub.getTermId());
				r.setTeachClassType(1);
				results.add(r);
				break;
		}
		
		// Rows are appended to the week's list, creating the map and list when absent, and the map
		// is set back on limit.
		Map<Integer, List<Result>> existResultsMap = limit.getHasExistResults();
		if(existResultsMap == null){
			existResultsMap = new HashMap<Integer, List<Result>>();
		}
		List<Result> existResults = existResultsMap.get(week);
		if(existResults == null){
			existResults = new ArrayList<Result>();
		}
		existResults.addAll(results);
		existResultsMap.put(week, existResults);
		limit.setHasExistResults(existResultsMap);
		
		Map<Integer, List<Result>> existGroupResultsMap = limit.getHasExistGroupResults();
		if(existGroupResultsMap == null){
			existGroupResultsMap = new HashMap<Integer, List<Result>>();
		}
		List<Result> existGroupResults = existGroupResultsMap.get(week);
		if(existGroupResults == null){
			existGroupResults = new ArrayList<Result>();
		}
		existGroupResults.addAll(groupResults);
		existGroupResultsMap.put(week, existGroupResults);
		limit.setHasExistGroupResults(existGroupResultsMap);
		return results;
	}
	
	/**
	 * Sets state and text for the session, creating its Msg when absent; timetable uses 2 to
	 * prepare, 3 to compute, 4 to write and 5 to finish.
	 */
	private void updateMsg(int processState,String msg,String sessionId){
		Msg m = messages.get(sessionId);
		if(null == m){
			m = new Msg();
		}
		m.setProcessState(processState);
		m.setMsg(msg);
		messages.put(sessionId,m);
	}
	
	/**
	 * Publishes the final summary as brace-enclosed key:value text with unquoted keys. The
	 * "Already" sets of limit hold the unfinished items, as the printed lines show, so the
	 * exhausted counts are totals minus those sets.
	 */
	private void endMsg(int processState,String sessionId,Limit limit,long begin_d){
		Msg m = messages.get(sessionId);
		if(null == m){
			m = new Msg();
		}
		m.setProcessState(processState);
		
		int orgClassTotal = limit.getOrgClassTotal().size();
		int orgClassAlready = limit.getOrgClassAlready().size();
		int teaTotal = limit.getTeaTotal().size();
		int teaAlready = limit.getTeaAlready().size();
		int roomTotal = limit.getRoomTotal().size();
		int roomAlready = limit.getRoomAlready().size();
		
		
		int teaClassTotal = limit.getTeaClassTotal().size();
		int teaClassAlready = limit.getTeaClassAlready().size();
		DecimalFormat df = new DecimalFormat( ".#" );
		// Success rate is finished teaching classes over all: 40 in total with 6 unfinished gives
		// 85, formatted by ".#" as "85"; 3 with 1 unfinished gives 66.666…, formatted "66.7".
		double d = Double.parseDouble((teaClassTotal-teaClassAlready)+"")/teaClassTotal*100;
		String st = df.format(d);
		// None finished gives "0", including a total of 0, where the division gives no number; a
		// non-zero total with nothing unfinished gives "100".
		if(teaClassTotal == teaClassAlready){
			st = "0";
		}
		if(teaClassTotal > 0 && teaClassAlready == 0){
			st = "100";
		}
		StringBuffer json_sb = new StringBuffer();
		json_sb.append("{");
		json_sb.append("status:"+5+",");
		json_sb.append("successRate:"+st+",");
		// Elapsed time counts from the start of timetable, since begin_d is the time taken there.
		long end_d = System.currentTimeMillis();
		json_sb.append("time:"+((end_d-begin_d)/1000.00)+",");
		json_sb.append("classCount:"+orgClassTotal+",");
		json_sb.append("exhaustedClass:"+(orgClassTotal-orgClassAlready)+",");
		json_sb.append("notExhaustedClass:"+orgClassAlready+",");
		json_sb.append("teacherCount:"+teaTotal+",");
		json_sb.append("exhaustedTeacher:"+(teaTotal-teaAlready)+",");
		json_sb.append("notExhaustedTeacher:"+teaAlready+",");
		json_sb.append("classRoomCount:"+roomTotal+",");
		json_sb.append("exhaustedClassRoom:"+(roomTotal-roomAlready)+",");
		json_sb.append("notExhaustedClassRoom:"+roomAlready+"");
		json_sb.append("}");
		if(isPrintMsg){
			println("---------------------------------------------");
			println("耗时"+((end_d-begin_d)/1000.00)+"秒，排课成功率"+st+"%");
            println("共有学时"+limit.getWeekHourTotal()+"个，已完成"+(limit.getWeekHourTotal()-limit.getWeekHourAlready())+"个，未排完"+limit.getWeekHourAlready()+"个");
            println("共有教学班"+teaClassTotal+"个，已完成"+(teaClassTotal-teaClassAlready)+"个，未排完"+teaClassAlready+"个");
			println("未排完的教学班Id:"+limit.getTeaClassAlready().toString());
			println("共有班级"+orgClassTotal+"个，已完成"+(orgClassTotal-orgClassAlready)+"个，未排完"+orgClassAlready+"个");
			println("未排完的教学行政班Id:"+limit.getOrgClassAlready().toString());
    		println("共有教师"+teaTotal+"个，已完成"+(teaTotal-teaAlready)+"个，未排完"+teaAlready+"个");
    		println("共有教室"+roomTotal+"个，已完成"+(roomTotal-roomAlready)+"个，未排完"+roomAlready+"个");
            println("---------------------------------------------");
		}
		m.setMsg(json_sb.toString());
		messages.put(sessionId,m);
	}
    
    /**
	 * 筛选完成
	 * 批量插入 并删除
	 * @param limit
	 * @param termId
	 */
	private void outMsgEnd(Limit limit,String termId,String userId , List<Result> result_list ){
		// Writes nothing when no result was placed.
		int size = result_list.size();
		//插入排课记录
		if(size > 0){
			long begin = System.currentTimeMillis();
			if(isPrintMsg){
				println("正在插入"+size+"条排课数据，请稍后......");
			}
			// batchSaveArrangeCourse saves the rows and returns a comma-separated list of blank
			// locked cells, which are then deleted; the piece count is only used in the messages.
			String deleteStr = dbHelper.batchSaveArrangeCourse(limit,result_list,userId);
			if(isPrintMsg){
				println("插入"+size+"条排课数据成功！！！");
			}
			if(deleteStr.length() > 0){
				int del_size = deleteStr.split(",").length;
				
				if(isPrintMsg){
					println("正在删除"+del_size+"条空白锁定的格子，请稍后......");
				}
				
				//删除空白锁定的格子
				dbHelper.batchDeleteResult(deleteStr);
				
				if(isPrintMsg){
					println("删除"+del_size+"条空白锁定的格子成功！！！");
				}
				
				// Delete operations are logged only when isDev is off.
				if(!UtilsHelper.isDev){
					if(isPrintMsg){
						println("正在插入"+del_size+"条空白格子的删除操作记录，请稍后......");
					}
					//插入空白的删除记录
					dbHelper.batchSaveOperate(userId,deleteStr,termId);
					if(isPrintMsg){
						println("deleteStr:"+deleteStr);
						println("插入"+del_size+"条空白格子的删除操作记录成功！！！");
					}
				}
			}
			long end = System.currentTimeMillis();
			if(isPrintMsg){
				println("插入排课数据完成！！用时："+ (end-begin)/1000.00 + "秒");
			}
		}
	}
    
    /**
     * Messages go to LOG normally; with isDev on they go to standard output instead.
     */
    private void println(String msg){
    	if(!UtilsHelper.isDev){
    		LOG.info(msg);
    	}else{
    		System.out.println(msg);
    	}
    }
    
    /**
     * Without isDev the exception is logged with its stack trace and then its message again; with
     * isDev only the message is printed.
     */
    private void println(Exception e){
    	if(!UtilsHelper.isDev){
    		LOG.error("错误",e);
    		LOG.error(e.getMessage());
    	}else{
    		System.out.println(e.getMessage());
    	}
    }
}
