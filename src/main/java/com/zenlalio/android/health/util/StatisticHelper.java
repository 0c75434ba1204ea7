/*
 * Aggregates a list of step records into a StatistItem holding per-day calorie totals, total
 * calories, record count, total time, distance, and average and top speeds. getSpeed separately
 * stores the average duration per record as pace.
 */
package com.zenlalio.android.health.util;

import com.zenlalio.android.common.ui.flippage.StatistItem;
import com.zenlalio.android.health.record.StepRecord;

import java.util.List;

public class StatisticHelper {


	/**
	 * Calories are summed over each run of records with the same day and stored at that day's
	 * index when the day changes, so records must be grouped by day; a day that appears in two
	 * separate runs keeps only the later sum.
	 */
	public static StatistItem getData(List<StepRecord> list) {
		float view = 0f,caloriMonth=0f,kilomonth=0f;
		float maxSpeed = 0;
		long walkTimes = 0;
		StatistItem item = new StatistItem();
		item.init();

		if(list == null || list.size() == 0){
			return null;
		}
		
		int beginDay = DateUtils.getDay(list.get(0).getStartTime());
		int dataLength =list.size();
		int tmpDay;
		for(int i=0;i<dataLength;i++){	
			tmpDay = DateUtils.getDay(list.get(i).getStartTime());
			
			if(beginDay!=tmpDay){
				item.getDays()[beginDay] = view;
				view=0;
				beginDay=tmpDay;
			}
			
			view+=list.get(i).getCalorie();
			caloriMonth+=list.get(i).getCalorie();
			walkTimes+= list.get(i).getEndTime()-list.get(i).getStartTime();
			kilomonth+=list.get(i).getMkilometer();
			long time = list.get(i).getStartTime();
			long sumTime = list.get(i).getEndTime() - time;
			float hours = DateUtils.getLongHours(sumTime);
			float averageSpeed = list.get(i).getMkilometer() / hours;
			// A record shorter than 2000 ms, or with a computed speed of 160 or more, counts as
			// speed 0 and cannot become the top speed.
			if(sumTime < 2000 || averageSpeed >= 160){
				averageSpeed = 0;
			}
			if(averageSpeed > maxSpeed){
				maxSpeed = averageSpeed;
			}
		}
		item.getDays()[beginDay] = view;
		item.setCalori(caloriMonth);
		item.setTimes(dataLength);//运动次数
		float hours = DateUtils.getLongHours(walkTimes);
		item.setTime(walkTimes);
		
		// The overall average is total distance over total hours, set to zero when the total time
		// is under 10000 ms or the speed exceeds 160; it can also raise maxSpeed.
		float averageSpeed = kilomonth/hours;
		if(walkTimes < 10000 || averageSpeed > 160){
			averageSpeed = 0;
		}
		if(averageSpeed > maxSpeed){
			maxSpeed = averageSpeed;
		}
		
		item.setDistance(StringUtils.getFormat(kilomonth));
		item.setAverageSpeed(StringUtils.getFormat(averageSpeed));
		item.setTopSpeed(StringUtils.getFormat(maxSpeed));
			
		return item;
	}
	
	/**
	 * Pace is total duration divided by the number of records, in timestamp units; records of
	 * 60000 and 120000 give 90000, and integer division drops any remainder.
	 */
	public static void getSpeed(List<StepRecord> list,StatistItem item) {
		
		if(list == null || list.size() == 0){
			return;
		}
		long walkTimes = 0;
		int length = list.size();
        for(int i=0;i<length;i++){
        	walkTimes+= list.get(i).getEndTime()-list.get(i).getStartTime();    
        }
        
        long pace = walkTimes/length;
        item.setPace(pace);
	}
}
