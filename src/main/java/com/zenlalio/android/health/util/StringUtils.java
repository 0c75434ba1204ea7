/*
 * Static helpers for an Android health app that turn timestamps, year-month-day values and strings
 * into display text, parse strings into numbers, dates and booleans, and build activity summaries.
 * Date work goes through two per-thread SimpleDateFormat instances, one full date-time and one
 * date-only. Equal date-only strings decide "today", while day counts from epoch milliseconds
 * shifted by the default zone offset decide "yesterday". The activity methods combine these with
 * localized resource strings and DateUtils, picking labels by an integer activity type or by
 * calorie thresholds. The only shared state is the thread-local formatters, and no call order is
 * required.
 */
package com.zenlalio.android.health.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.zenlalio.android.health.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 字符操作工具包
 */
public class StringUtils {
	/**
	 * 将字符串转位日期类型
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		// Runs once per thread on that thread's first get(), so each thread gets its own
		// SimpleDateFormat, which holds mutable parsing state, using the default locale and time
		// zone.
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	/**
	 * Date-only formatter. Two instants give equal output exactly when they fall on the same
	 * calendar day in the default zone, which is how the friendly_time overloads, isToday and
	 * getToday compare days.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 以友好的方式显示时间
	 * 
	 * @param t
	 * @return
	 */
	public static String friendly_time(Context context,long t) {
		Date time = new Date(t);
		String ftime = "";
		if (time == null) {
			return "Unknown";
		}
		// Same local calendar day as now returns the today label at once, before any day
		// arithmetic.
		String curDate = dateFormater2.get().format(Calendar.getInstance().getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			ftime = context.getString(R.string.text_today);
			return ftime;
		}
		// Adding the zone offset before dividing by 86400000 ms makes lt a local day number, so
		// two times on either side of local midnight differ by one; for example 23:00 yesterday
		// and 01:00 today give days = 1 although only two hours apart.
		long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime()))/86400000; 
		long now = Calendar.getInstance().getTimeInMillis();
		long ct = (now + TimeZone.getDefault().getOffset(now))/86400000; 
		// Only a difference of exactly one day is labelled yesterday; older days and future ones
		// (negative days) fall through to the full yyyy-MM-dd text with a trailing space.
		int days = (int)(ct - lt); 
		if(days == 1)
			ftime = context.getString(R.string.text_yesterday);
		else
			ftime = DateFormat.format("yyyy-MM-dd", time).toString() + " ";
		return ftime;
	}
	
	/**
	 * Same flow as the long overload but for a year-month-day value and chart labels. It returns
	 * "Unknown" when any part is -1, because getDateFromYMD then gives null.
	 */
	public static String friendly_time(Context context, int year, int month, int day) {
		Date time = getDateFromYMD(year,month,day);
		String ftime = "";
		if (time == null) {
			return "Unknown";
		}
		String curDate = dateFormater2.get().format(Calendar.getInstance().getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			ftime = context.getString(R.string.text_chart_today);
			return ftime;
		}
		// Local day numbers as in the long overload, so the yesterday check works across midnight.
		long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime()))/86400000; 
		long now = Calendar.getInstance().getTimeInMillis();
		long ct = (now + TimeZone.getDefault().getOffset(now))/86400000; 
		int days = (int)(ct - lt); 
		// Otherwise the day argument itself is shown, not the computed difference. It gets a
		// leading space below 10 so one- and two-digit days line up, then a newline and the day
		// label; day 5 gives " 5\n" plus the label.
		if(days == 1)
			ftime = context.getString(R.string.text_chart_yesterday);
		else if(day<10)
			ftime = " " + day + "\n"+ context.getString(R.string.text_chart_day);
		else
			ftime = day + "\n" + context.getString(R.string.text_chart_day);
		return ftime;
	}
	
	
	/**
	 *  根据年月日返回处理后的日期 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getDateFromYMD(int year,int month,int day)
	{
		// Any field equal to -1 marks the date as unknown and leaves the result null.
		Date dateObj = null;
		if(day == -1 || month == -1 ||year == -1)
		{
		}
		else
		{
			Calendar calendar = Calendar.getInstance(); 
			// Calendar months are zero-based, hence month-1. Calendar is lenient by default, so
			// out-of-range values roll over; month 13 becomes January of the next year.
			calendar.set(year, month-1, day, 0, 0, 0);
			dateObj = calendar.getTime();
		}
		return dateObj;
	}
	
	/**
	 * 判断给定字符串时间是否为今日
	 * 
	 * @param sdate
	 * @return boolean
	 */
	public static boolean isToday(String sdate) {
		boolean b = false;
		// Parses with the full date-time pattern. Text that does not parse gives null, and the
		// method then returns false.
		Date time = toDate(sdate);
		Date today = new Date();
		if (time != null) {
			// Compares only the date-only strings, so the time of day in sdate does not matter.
			String nowDate = dateFormater2.get().format(today);
			String timeDate = dateFormater2.get().format(time);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 将一个字符串转成date型
	 */
	public static java.util.Date toDate(String sdate) {
		Date time = null;
		try {
			// Input must start in yyyy-MM-dd HH:mm:ss form. parse(String) reads from the beginning
			// and accepts trailing text, and a ParseException is swallowed so the caller gets
			// null.
			time = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
		}
		return time;
	}

	public static long getToday() {
		Calendar cal = Calendar.getInstance(); 
		// Formats today as yyyy-MM-dd and strips the dashes, giving the date as an eight-digit
		// yyyyMMdd number that sorts in date order.
		return Long.parseLong(dateFormater2.get().format(cal.getTime()).replace("-", ""));  
	}

	/**
	 * 判断给定字符串是否为空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isEmpty(String input) {
		// Null and "" count as blank; any other string is scanned character by character.
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, carriage return and line feed count as blank. Any other character,
			// including other Unicode whitespace such as a non-breaking space, makes the string
			// non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否为一个合法的邮箱
	 */
	private static final Pattern emailer = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * 判断是否有可用邮件地址 邮件地址正则表达式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		// Null or whitespace-only input is rejected before the regex. matches() requires the whole
		// string to fit: word characters with optional -+. separated parts, an @, then a domain
		// with at least one dot segment.
		return (email == null || email.trim().length() == 0) ? false : emailer
				.matcher(email).matches();
	}

	/**
	 * int类型转换
	 * 
	 * @param str
	 * @return
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Any failure, such as null, "12a" or a value beyond the int range, returns defValue
			// instead of throwing.
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * Object转成Int
	 * 
	 * @param obj
	 * @return
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		// Parses the object's string form, so an Integer 5 gives 5 but a Double 5.0 gives "5.0",
		// which fails and yields 0.
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转换成为long
	 * 
	 * @param obj
	 * @return
	 */
	public static long toLong(String obj) {
		try {
			// A failed parse also returns 0, which callers cannot tell apart from a real "0".
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 将一个字符串转成boolean型
	 * 
	 * @param b
	 * @return
	 */
	public static boolean toBool(String b) {
		try {
			// parseBoolean itself gives true only for "true" in any letter case; null and every
			// other string give false.
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 将输入流读成字符串
	 * 
	 * @param is
	 * @return
	 */
	public static String toConvertString(InputStream is) {
		// Lines are appended without separators, so "a\nb" reads back as "ab". The reader decodes
		// with the platform default charset.
		StringBuffer res = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader read = new BufferedReader(isr);
		try {
			String line;
			line = read.readLine();
			while (line != null) {
				res.append(line);
				line = read.readLine();
			}
		} catch (IOException e) {
			// On a read error the stack trace is printed and whatever text was read so far is
			// returned.
			e.printStackTrace();
		} finally {
			// The streams are closed in the finally block whether or not reading failed, and
			// failures while closing are ignored.
			try {
				if (isr != null) {
					isr.close();
					isr.close();
				}
				if (read != null) {
					read.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}

		}
		return res.toString();
	}

	/**
	 * 获取生日数据
	 * 
	 * @param mBirthDay
	 * @return
	 */
	public static long getBirthDayYMD(String mBirthDay) {
		// Packs a yyyy-MM-dd string into one long: year in bits 16 and up, month in bits 8 to 15,
		// day in bits 0 to 7, so year Y, month M, day D give Y*65536 + M*256 + D. Values in that
		// layout compare in date order.
		long retvalue = 0;
		try {
			// Only length 10 is checked; the separator characters at positions 4 and 7 are skipped
			// without being checked. Any other length returns 0.
			if (mBirthDay != null && mBirthDay.length() == 10) {
				String yearstr = mBirthDay.substring(0, 4);
				String monthstr = mBirthDay.substring(5, 7);
				String daystr = mBirthDay.substring(8, 10);

				int year = Integer.valueOf(yearstr);
				int month = Integer.valueOf(monthstr);
				int day = Integer.valueOf(daystr);

				// All three parses finish before these ORs, so a parse failure is logged and the
				// result stays 0 rather than a partial value.
				retvalue |= (year << 16);
				retvalue |= (month << 8);
				retvalue |= (day << 0);
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		}
		return retvalue;
	}

	public static String getString(String str) {
		// Null becomes "" so callers can concatenate or display it without a null check.
		return str == null ? "" : str;
	}

	/**
	 * 将float转成字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String getString(float data) {
		// Uses Java's float-to-string rules, so 2f gives "2.0" and 1.5f gives "1.5".
		return "" + data;
	}

	/**
	 * 将整型转成字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String getString(int data) {
		return "" + data;
	}

	public static String getString(long data) {
		return "" + data;
	}

	public static String getString(double data) {
		return "" + data;
	}
	
	/**
	 * Appends one space; a null argument yields "null ".
	 */
	public static String getSpaceString(String data) {
		return data+" ";
	}
/**
 * 获取时间字符串
 * @param time
 * @return
 */
	public static String getTime(long time) {
		// Negative spans show a zero placeholder. Otherwise hours from DateUtils are marked with '
		// and minutes with ''.
		if (time < 0) {
			return "0'0''";
		}
		return DateUtils.getHours(time) + "'"
		+ DateUtils.getMinutes(time) + "''";
	}
	/**
	 * 获取时间字符串
	 * @param time
	 * @return
	 */
		public static String get2Time(long time) {
			// Same notation as getTime, but with total minutes and the remaining seconds.
			if (time < 0) {
				return "0'0''";
			}
			return DateUtils.getAllMinutes(time) + "'"
			+ DateUtils.getSeconds(time) + "''";
		}

	/**
	 * 获取速度值
	 * 
	 * @param kilo
	 * @param time
	 * @return
	 */
	public static String getString(float kilo, float time) {
		// Returns "0" when either input is zero or negative, which also avoids dividing by zero
		// below.
		String format = "0";
		if (time <= 0 || kilo <= 0) {
			return format;
		}
		// time in ms, converted to hours
		time = time / (3600 * 1000);
		// Distance per hour; for example kilo 5 over 1,800,000 ms is 0.5 h, giving 10, which
		// getFormat shows as "10.0".
		float distance = kilo / time;
		format = getFormat(distance);
		return format;
	}

	public static String cleanUp(String s) {
		// Strips * : / \ ? | < > and double quotes, characters many file systems reject in file
		// names.
		return s.replaceAll("[*:/\\\\?|<>\"]", "");
	}

	/**
	 * 保留一位小数的float数
	 * 
	 * @param data
	 * @return
	 */
	public static String getFormat(float data) {
		// The pattern "#.0" drops the leading zero below 1, so 0.5 would print ".5"; prepending
		// "0" gives "0.5". DecimalFormat rounds half-even by default.
		if (data < 1) {
			return "0" + new DecimalFormat("#.0").format(data);
		}
		return new DecimalFormat("#.0").format(data);
	}
	/**
	 * Two-decimal version of getFormat: 0.256 gives "0.26" and 3 gives "3.00".
	 */
	public static String get2Format(float data) {
		if (data < 1) {
			return "0" + new DecimalFormat("#.00").format(data);
		}
		return new DecimalFormat("#.00").format(data);
	}
	public static float get2Float(float data) {
		// new BigDecimal(float) keeps the exact binary value of the float, so 1.005f, stored as
		// slightly under 1.005, rounds half-up to 1.0 rather than 1.01.
		BigDecimal   b   =   new   BigDecimal(data);  
		float   f1   =   b.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue();  
 
		return f1;
	}
	
	/**
	 * 获取地图名称
	 *@ param start 开始时间
	 */
	public static String getMapTitle(Context context,long start,long end,int type) {
		String title = "";
		// Types 0 and 2 share the walk label, 1 is running, 9 cycling, 8 skating, 7 skiing; any
		// other type gets the title with no activity label. Each title is the friendly day, then
		// start and end times joined by "~".
		if (type==0||type==2) {
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end)+context.getString(R.string.step_walk);
		}else if (type == 1) {
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end)+context.getString(R.string.step_running);
		}else if (type == 9) {
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end)+context.getString(R.string.step_cycle);
		}else if (type == 8) {
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end)+context.getString(R.string.step_skate);
		}else if (type == 7) {
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end)+context.getString(R.string.step_ski);
		}else{
			title = StringUtils.friendly_time(context,start)+DateUtils.getTime(start)+"~"+DateUtils.getTime(end);
		}
		return title;
	}
	/**
	 * 获取详细信息
	 * @param context
	 * @param type
	 * @param kilometer
	 * @param calorie
	 * @param span
	 * @return
	 */
	public static String getStepDetail(Context context,int type,float kilometer,float calorie,long span) {
		// Stays null for a type outside 0, 1, 2, 7, 8 and 9, unlike getMapTitle, which always
		// returns text. Each branch builds label, total minutes, distance with two decimals, then
		// calories truncated to an int.
		String detail = null;
		if (type==0||type==2) {
			detail = context.getString(R.string.step_walk)+DateUtils.getAllMinutes(span)+context.getString(R.string.time_minute)+"  "+StringUtils.get2Format(kilometer)+context.getString(R.string.step_km)+"  "+context.getString(R.string.text_use_up)+StringUtils.getString((int)calorie)+context.getString(R.string.step_calorie);
		}else if (type==1) {
			detail = context.getString(R.string.step_running)+DateUtils.getAllMinutes(span)+context.getString(R.string.time_minute)+"  "+StringUtils.get2Format(kilometer)+context.getString(R.string.step_km)+"  "+context.getString(R.string.text_use_up)+StringUtils.getString((int)calorie)+context.getString(R.string.step_calorie);
		}else if (type == 7) {
			detail = context.getString(R.string.step_ski)+DateUtils.getAllMinutes(span)+context.getString(R.string.time_minute)+"  "+StringUtils.get2Format(kilometer)+context.getString(R.string.step_km)+"  "+context.getString(R.string.text_use_up)+StringUtils.getString((int)calorie)+context.getString(R.string.step_calorie);
		}else if (type == 8) {
			detail = context.getString(R.string.step_skate)+DateUtils.getAllMinutes(span)+context.getString(R.string.time_minute)+"  "+StringUtils.get2Format(kilometer)+context.getString(R.string.step_km)+"  "+context.getString(R.string.text_use_up)+StringUtils.getString((int)calorie)+context.getString(R.string.step_calorie);
		}else if (type == 9) {
			detail = context.getString(R.string.step_cycle)+DateUtils.getAllMinutes(span)+context.getString(R.string.time_minute)+"  "+StringUtils.get2Format(kilometer)+context.getString(R.string.step_km)+"  "+context.getString(R.string.text_use_up)+StringUtils.getString((int)calorie)+context.getString(R.string.step_calorie);
		}
		return detail;
	}

	/**
	 * 获取运动建议
	 * 
	 * @param context
	 * @param kilometer
	 * @param calorie
	 * @return
	 */
	public static String getStepSuggest(Context context,float kilometer,float calorie) {
		String detail = "";
		String mark ="";
		// No distance or no calories means no suggestion, so "" is returned.
		if (kilometer==0) {
			return detail ;
		}
		if (calorie==0) {
			return detail ;
		}else if (calorie<20) {
			detail = context.getString(R.string.step_detail_suggestion1)+StringUtils.get2Format(kilometer)+context.getString(R.string.step_detail_suggestion2)+StringUtils.getString((int)calorie)+context.getString(R.string.step_detail_suggestion3_0)+context.getString(R.string.step_detail_suggestion4);
			return detail ;
		}else if (calorie<35) {
			mark = context.getString(R.string.text_100grams_of_watermelon);
		}else if (calorie<40) {
			mark = context.getString(R.string.text_100grams_of_strawberry);
		}else if (calorie<60) {
			mark = context.getString(R.string.text_100grams_of_cabbage);
		}else if (calorie<80) {
			mark = context.getString(R.string.text_210grams_of_onion);
		}else if (calorie<105) {
			mark = context.getString(R.string.text_1boiled_egg);
		}else if (calorie<145) {
			mark = context.getString(R.string.text_1roots_of_maize);
		}else if (calorie<160) {
			mark = context.getString(R.string.text_1cans_of_cola);
		}else if (calorie<190) {
			mark = context.getString(R.string.text_2boiled_egg);
		}else if (calorie<200) {
			mark = context.getString(R.string.text_1salted_duck_egg);
		}else if (calorie<220) {
			mark = context.getString(R.string.text_1bowl_rice);
		}else if (calorie<240) {
			mark = context.getString(R.string.text_1steamed_buns);
		}else if (calorie<250) {
			mark = context.getString(R.string.text_3boiled_egg);
		}else if (calorie<290) {
			mark = context.getString(R.string.text_1fresh_meat_package);
		}else if (calorie<315) {
			mark = context.getString(R.string.text_2cans_of_cola);
		}else if (calorie<350) {
			mark = context.getString(R.string.text_3_roots_of_maize);
		}else if (calorie<380) {
			mark = context.getString(R.string.text_recommenation_data);
		}else if (calorie<400) {
			mark = context.getString(R.string.text_2salted_duck_egg);
		}else if (calorie<440) {
			mark = context.getString(R.string.text_2bowl_rice);
		}else if (calorie<500) {
			mark = context.getString(R.string.text_2steamed);
		}else if (calorie<550) {
			mark = context.getString(R.string.text_2fresh_meat_package);
		}else if (calorie<600) {
			mark = context.getString(R.string.text_100grams_of_chocolate);
		}else if (calorie<660) {
			mark = context.getString(R.string.text_3bowl_rice);
		}else if (calorie<750) {
			mark = context.getString(R.string.text_3steamed);
		}else if (calorie<1000) {
			mark = context.getString(R.string.text_3fresh_meat_package);
		}else {
			// 750 and above, including 1000 and beyond, reuse the same food as the band below
			// 1000.
			mark = context.getString(R.string.text_3fresh_meat_package);
		}
		
		// Joins the suggestion wording around the two-decimal distance, the truncated calories and
		// the chosen food.
		detail = context.getString(R.string.step_detail_suggestion1)+StringUtils.get2Format(kilometer)+context.getString(R.string.step_detail_suggestion2)+StringUtils.getString((int)calorie)+context.getString(R.string.step_detail_suggestion3)+mark+context.getString(R.string.step_detail_suggestion4);
		return detail;
	}
	/**
	 * 获取运动建议
	 * 
	 * @param context
	 * @param calorie
	 * @return
	 */
	public static String getStepSuggest(Context context,float calorie) {
		String detail = "";
		// Only exactly zero returns ""; negative values fall into the first band below.
		if (calorie==0) {
			return detail ;
		}
		String mark ="";

		// Below 20 maps to the first food, so every non-zero input gets a food, and the upper
		// bands end at 750, one step earlier than the two-argument overload.
		if (calorie<20) {
			mark = context.getString(R.string.text_100grams_of_watermelon);
		}else if (calorie<35) {
			mark = context.getString(R.string.text_100grams_of_strawberry);
		}else if (calorie<40) {
			mark = context.getString(R.string.text_100grams_of_cabbage);
		}else if (calorie<60) {
			mark = context.getString(R.string.text_210grams_of_onion);
		}else if (calorie<80) {
			mark = context.getString(R.string.text_1boiled_egg);
		}else if (calorie<105) {
			mark = context.getString(R.string.text_1roots_of_maize);
		}else if (calorie<145) {
			mark = context.getString(R.string.text_1cans_of_cola);
		}else if (calorie<160) {
			mark = context.getString(R.string.text_2boiled_egg);
		}else if (calorie<190) {
			mark = context.getString(R.string.text_1salted_duck_egg);
		}else if (calorie<200) {
			mark = context.getString(R.string.text_1bowl_rice);
		}else if (calorie<220) {
			mark = context.getString(R.string.text_1steamed_buns);
		}else if (calorie<240) {
			mark = context.getString(R.string.text_3boiled_egg);
		}else if (calorie<250) {
			mark = context.getString(R.string.text_1fresh_meat_package);
		}else if (calorie<290) {
			mark = context.getString(R.string.text_2cans_of_cola);
		}else if (calorie<315) {
			mark = context.getString(R.string.text_3_roots_of_maize);
		}else if (calorie<350) {
			mark = context.getString(R.string.text_recommenation_data);
		}else if (calorie<380) {
			mark = context.getString(R.string.text_2salted_duck_egg);
		}else if (calorie<400) {
			mark = context.getString(R.string.text_2bowl_rice);
		}else if (calorie<440) {
			mark = context.getString(R.string.text_2steamed);
		}else if (calorie<500) {
			mark = context.getString(R.string.text_2fresh_meat_package);
		}else if (calorie<550) {
			mark = context.getString(R.string.text_100grams_of_chocolate);
		}else if (calorie<600) {
			mark = context.getString(R.string.text_3bowl_rice);
		}else if (calorie<660) {
			mark = context.getString(R.string.text_3steamed);
		}else if (calorie<750) {
			mark = context.getString(R.string.text_3fresh_meat_package);
		}else {
			mark = context.getString(R.string.text_3fresh_meat_package);
		}
		
		// The result is the lead-in text followed directly by the food.
		detail = context.getString(R.string.text_step_amount_to)+mark;
		return detail;
	}
	public static String getWeelView (Context context,float calorie) {
		String mark = null;
		if (calorie==0) {
			return "" ;
		}
		// Exact float equality: only these boundary values map to a food, so 35 gives strawberry,
		// 36 returns null, and 0 returns "".
		if (calorie == 20) {
			mark = context.getString(R.string.text_100grams_of_watermelon);
		}else if (calorie == 35) {
			mark = context.getString(R.string.text_100grams_of_strawberry);
		}else if (calorie == 40) {
			mark = context.getString(R.string.text_100grams_of_cabbage);
		}else if (calorie == 60) {
			mark = context.getString(R.string.text_210grams_of_onion);
		}else if (calorie == 80) {
			mark = context.getString(R.string.text_1boiled_egg);
		}else if (calorie == 105) {
			mark = context.getString(R.string.text_1roots_of_maize);
		}else if (calorie == 145) {
			mark = context.getString(R.string.text_1cans_of_cola);
		}else if (calorie == 160) {
			mark = context.getString(R.string.text_2boiled_egg);
		}else if (calorie == 190) {
			mark = context.getString(R.string.text_1salted_duck_egg);
		}else if (calorie == 200) {
			mark = context.getString(R.string.text_1bowl_rice);
		}else if (calorie == 220) {
			mark = context.getString(R.string.text_1steamed_buns);
		}else if (calorie == 240) {
			mark = context.getString(R.string.text_3boiled_egg);
		}else if (calorie == 250) {
			mark = context.getString(R.string.text_1fresh_meat_package);
		}else if (calorie == 290) {
			mark = context.getString(R.string.text_2cans_of_cola);
		}else if (calorie == 315) {
			mark = context.getString(R.string.text_3_roots_of_maize);
		}else if (calorie == 350) {
			mark = context.getString(R.string.text_recommenation_data);
		}else if (calorie == 380) {
			mark = context.getString(R.string.text_2salted_duck_egg);
		}else if (calorie == 400) {
			mark = context.getString(R.string.text_2bowl_rice);
		}else if (calorie == 440) {
			mark = context.getString(R.string.text_2steamed);
		}else if (calorie == 500) {
			mark = context.getString(R.string.text_2fresh_meat_package);
		}else if (calorie == 550) {
			mark = context.getString(R.string.text_100grams_of_chocolate);
		}else if (calorie == 600) {
			mark = context.getString(R.string.text_3bowl_rice);
		}else if (calorie == 660) {
			mark = context.getString(R.string.text_3steamed);
		}else if (calorie == 750) {
			mark = context.getString(R.string.text_3fresh_meat_package);
		}
		return mark;
	}
	
	
	
	/**
	 * 获取MetaData
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context,String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Null context or key returns null before the package manager is queried.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// GET_META_DATA is needed for ApplicationInfo.metaData to be filled in from the
			// manifest's meta-data entries.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// Bundle.getString returns null when the key is absent or its value is not a
				// String, so a numeric meta-data value also comes back null.
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Null when the key is missing, when the app has no meta-data, or when the package lookup
		// fails.
		return apiKey;
	}
}
