package com.brivitec.brivitec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 刷新时间的显示文字，如 2024-05-03 09:00
	 */
	public static String getShowTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 由 yyyy-MM-dd 的生日算年龄，规则同 SelectAgeActivity.getAge；无法解析时为 0
	 */
	public static int getAge(String birthday) {
		Date birthDay = parse(birthday);
		if (birthDay == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age;
	}

	/**
	 * 由 yyyy-MM-dd 的生日算月数（0 到 11），规则同 SelectAgeActivity.getMonth；无法解析时为 0
	 */
	public static int getMonth(String birthday) {
		Date birthDay = parse(birthday);
		if (birthDay == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDay);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		if (dayOfMonthBirth > dayOfMonthNow) {
			monthNow--;
		}
		int ageMonth;
		if (monthBirth <= monthNow) {
			ageMonth = monthNow - monthBirth;
		} else {
			ageMonth = 12 - (monthBirth - monthNow);
		}
		return ageMonth;
	}

	private static Date parse(String birthday) {
		if (birthday == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
		} catch (ParseException e) {
			return null;
		}
	}
}
