/*
 * Groups a flat list of step records by calendar day, then fills each day group with its daily
 * totals. getData must run first: statistics reads the record list held by each day group and
 * writes the sums back into those same OneStatusEntity objects, then returns the list it was
 * given.
 */
package com.zenlalio.android.health.util;

import android.content.Context;

import com.zenlalio.android.common.ui.pulltorefresh.adapter.OneStatusEntity;
import com.zenlalio.android.common.ui.pulltorefresh.adapter.TwoStatusEntity;
import com.zenlalio.android.health.record.StepRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动记录按天分组, 供运动记录列表使用
 */
public class FilterUtil {

	/**
	 * 按天 (yyyy-MM-dd) 分组, 天与记录保持原有顺序
	 */
	public static List<OneStatusEntity> getData(Context context, List<StepRecord> records) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// LinkedHashMap keeps days in the order their first record appears, and records of one day
		// stay in input order; an empty input gives an empty list.
		Map<String, OneStatusEntity> days = new LinkedHashMap<String, OneStatusEntity>();
		for (StepRecord record : records) {
			// The day key comes from the start time in the default time zone, so a record that
			// crosses midnight belongs to the day it started.
			String date = format.format(new Date(record.getStartTime()));
			OneStatusEntity day = days.get(date);
			if (day == null) {
				day = new OneStatusEntity();
				day.setDate(date);
				day.setTwoEntity(new TwoStatusEntity());
				days.put(date, day);
			}
			day.getTwoEntity().getTwoList().add(record);
		}
		return new ArrayList<OneStatusEntity>(days.values());
	}

	/**
	 * 统计每天的总热量、目标, 以及各运动类型的热量、时间(分钟)、里程
	 */
	public static List<OneStatusEntity> statistics(Context context, List<OneStatusEntity> days) {
		for (OneStatusEntity day : days) {
			List<StepRecord> records = day.getTwoEntity().getTwoList();
			List<Integer> types = new ArrayList<Integer>();
			float calorie = 0;
			float walkKm = 0, runKm = 0, skiKm = 0, skateKm = 0, cycleKm = 0;
			for (StepRecord record : records) {
				// 设备导入的记录 (2) 算作步行, 只带有分钟数
				int type = record.getStepType() == 2 ? 0 : record.getStepType();
				int minutes = record.getStepType() == 2 ? record.getTimeCost()
						: DateUtils.getAllMinutes(record.getEndTime() - record.getStartTime());
				float kcal = record.getCalorie();
				float km = record.getMkilometer();
				// The daily total counts every record, but types outside the five branches hit
				// continue, so they add nothing to the per-type sums or the type list.
				calorie += kcal;
				if (type == 0) {
					// Per-type calories and minutes are added to whatever the entity already
					// holds, while the distances start from 0 on each call.
					day.setWalkCalorie(day.getWalkCalorie() + kcal);
					day.setWalkTime(day.getWalkTime() + minutes);
					walkKm += km;
				} else if (type == 1) {
					day.setRunCalorie(day.getRunCalorie() + kcal);
					day.setRunTime(day.getRunTime() + minutes);
					runKm += km;
				} else if (type == 7) {
					day.setSkiCalorie(day.getSkiCalorie() + kcal);
					day.setSkiTime(day.getSkiTime() + minutes);
					skiKm += km;
				} else if (type == 8) {
					day.setSkateCalorie(day.getSkateCalorie() + kcal);
					day.setSkateTime(day.getSkateTime() + minutes);
					skateKm += km;
				} else if (type == 9) {
					day.setCycleCalorie(day.getCycleCalorie() + kcal);
					day.setCycleTime(day.getCycleTime() + minutes);
					cycleKm += km;
				} else {
					continue;
				}
				if (!types.contains(type)) {
					types.add(type);
				}
			}
			day.setWalkKiometer(StringUtils.get2Float(walkKm));
			day.setRunKiometer(StringUtils.get2Float(runKm));
			day.setSkiKiometer(StringUtils.get2Float(skiKm));
			day.setSkateKiometer(StringUtils.get2Float(skateKm));
			day.setCycleKiometer(StringUtils.get2Float(cycleKm));
			day.setCalorie(calorie);
			day.setStepType(types);
			// 当天的目标记在每条记录里, 取最近一条的
			day.setTargetPercent(records.get(0).getTargetPercent());
		}
		return days;
	}
}
