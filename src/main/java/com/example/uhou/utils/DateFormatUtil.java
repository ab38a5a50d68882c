package com.example.uhou.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 生日与年龄换算；生日以 yyyyMMdd 整数保存（如 19960315）
 */
public class DateFormatUtil {

	/** 19960315 转为 "1996-03-15"，0 或负数得到 "" */
	public static String ageParse(int birthday) {
		if (birthday <= 0) {
			return "";
		}
		return String.format("%04d-%02d-%02d", birthday / 10000, birthday / 100 % 100, birthday % 100);
	}

	/** "yyyy-MM-dd" 到今天的周岁；空、无法解析或晚于今天得到 "0" */
	public static String calculateAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		} catch (ParseException e) {
			return "0";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return String.valueOf(Math.max(age, 0));
	}
}
