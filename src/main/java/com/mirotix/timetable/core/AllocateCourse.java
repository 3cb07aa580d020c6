/*
 * Runs one automatic timetabling pass in three steps: load the initial data, compute the
 * arrangement, then save the results. At each stage it posts a numbered state and text under the
 * caller's session id through GlobalMessage. outPutMessage reads that state back for polling. The
 * states are 2 (initial data), 3 (calculating), 4 (writing), 5 (finished, with statistics) and -1
 * (failed).
 */
package com.mirotix.timetable.core;

import com.mirotix.timetable.core.arrangcalculate.ArrangeCalculateService;
import com.mirotix.timetable.core.bean.InitialData;
import com.mirotix.timetable.core.bean.Msg;
import com.mirotix.timetable.core.bean.Result;
import com.mirotix.timetable.core.bean.ResultStatistic;
import com.mirotix.timetable.core.helper.GlobalMessage;
import com.mirotix.timetable.core.helper.LogHelper;
import com.mirotix.timetable.core.helper.UtilsHelper;
import com.mirotix.timetable.core.initialdata.InitialDataService;
import com.mirotix.timetable.core.savedata.SaveDataService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Title: 排课大类
 */
@Service
@Scope("prototype")
public class AllocateCourse
{
	@Autowired
	private InitialDataService		initialDataSer;
	@Autowired
	private ArrangeCalculateService	arrangeCalculateSer;
	@Autowired
	private SaveDataService			saveDataSer;
	
	private final String MODIFY_DATE = "2017年4月1日13:26:21";
	/**
	 * This string is logged at the start of every run.
	 */
	private final String VERSION = "ZWZX-TRUNK-"+MODIFY_DATE;
	/**
	 * 自动排课；同时启动的排课依次执行，因为它们共用 InitialData 和 ResultStatistic
	 * 
	 * @param termId
	 * @param weeks
	 * @param userId
	 * @param dataStr
	 * @param sessionId
	 */
	public synchronized void allocateCourse( String termId, String weeks,String userId,String dataStr, String sessionId )
	{
		try
		{
			// The statistics are reset before any data is loaded, so the figures posted with state
			// 5 belong to this run.
			ResultStatistic.initResutStatistic();
			LogHelper.info("**************************************************************");
			LogHelper.info("---------Timetable-Version:"+VERSION+"----------");
			
			// 0.初始数据
			GlobalMessage.putGlobalMessages( 2, "初始数据...", sessionId );
			InitialData initialData = initialDataSer.initData(termId, userId, weeks,dataStr, sessionId);
			
			// When the initial data is missing or has no subsection ids, the run stops with state
			// -1 and never reaches calculation or saving.
			if (!UtilsHelper.isNotNull(initialData)) {
				GlobalMessage.putGlobalMessages( -1, "排课失败,无必要的初始化数据。", sessionId );
				return;
			}
			
			if (!UtilsHelper.isNotNull(initialData.getSubIdsList())) {
				GlobalMessage.putGlobalMessages( -1, "排课失败,没有满足条件的教学班。", sessionId );
				return;
			}
			
			// 1.计算
			GlobalMessage.putGlobalMessages( 3, "计算分配...", sessionId );
			// arrangeCalculate takes no arguments, so initialData is used here only for the save
			// step.
			List<Result> results = arrangeCalculateSer.arrangeCalculate();

			// 2.写入数据
			GlobalMessage.putGlobalMessages( 4, "写入数据...", sessionId );
			saveDataSer.saveData(initialData, results);

			// Only this final state carries the statistics from ResultStatistic.
			GlobalMessage.putGlobalMessages( 5, "排课结束。", ResultStatistic.getStatisticResult(), sessionId );
			
			LogHelper.info("整个自动排课结束！！");
			LogHelper.info("**************************************************************");
		}
		catch ( Exception e )
		{
			// 自动排课失败
			GlobalMessage.putGlobalMessages( -1, "排课失败", sessionId );
			LogHelper.error( e );
			e.printStackTrace();
		}
	}

	/**
	 * 返回排课信息
	 * 
	 * @param sessionId
	 * @return
	 */
	public Msg outPutMessage( String sessionId )
	{
		return GlobalMessage.getGlobalMessages( sessionId );
	}
}
