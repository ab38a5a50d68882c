/*
 * Turns a past millisecond timestamp into a relative label: minutes or hours ago within a day,
 * then a month-day date, then a full date once a year has passed.
 */
package com.example.uhou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentTime {

	public static String setCurrentTime(long time) {

		String text = null;
		long nowTime = new Date().getTime();
		// Whole seconds elapsed, e.g. 150000 ms gives 150, which the minutes branch shows as 150 /
		// 60 = 2; a negative gap falls into the first branch.
		long newtime = (nowTime - time) / 1000;

		if (newtime < 60) {
			text = "1分钟前";
		} else if (newtime < 60 * 60) {
			text = newtime / 60 + "分钟前";
		} else if (newtime < 60 * 60 * 24) {
			text = newtime / (60 * 60) + "小时前";
		} else if (newtime < 60 * 60 * 24 * 365) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

			text = sdf.format(time);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

			text = sdf.format(time);
		}

		return text;
	}
}
