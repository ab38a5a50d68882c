/*
 * Sets up year, month and day WheelViews for picking a birth date. It also offers date helpers:
 * the days in a month, an age from a date string, and the star sign for a month and day. All state
 * is static, including the Context that getDataPick captures and initDay later uses, so
 * getDataPick must run before initDay is called on its own.
 */
package com.example.uhou.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.example.uhou.utils.DateFormatUtil;
import com.example.uhou.widget.datepicker.wheelview.WheelView;
import com.example.uhou.widget.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerView {
	public static  LayoutInflater inflater = null;
	/**
	 * Default selection of 1996-01-01 when no birthday is passed; mMonth is zero-based.
	 */
	public static int mYear=1996;
	public static int mMonth=0;
	public static int mDay=1;

	static Context context;

	public static View getDataPick(Context contex, View layout_datapicker, final  WheelView year, final WheelView month, final WheelView day,int circleBirthday) {

		context=contex;
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;
		// birthday is encoded as yyyyMMdd
		if(circleBirthday>0){
			// e.g. 19960315 gives year 1996, month 199603 - 199600 = 3, day 19960315 - 19960000 -
			// 300 = 15.
			curYear=circleBirthday/10000;
			curMonth=(circleBirthday/100)-(curYear*100);
			curDate=circleBirthday-(curYear*10000)-(curMonth*100);
		}

		// Years run from 1950 to the current year, so the item index is year minus 1950, e.g. 1996
		// gives 46.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, 1950, norYear);
		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		year.setCyclic(false);
		year.setVisibleItems(7);
		year.setCurrentItem(curYear - 1950);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(false);
		month.setVisibleItems(7);
		month.setCurrentItem(curMonth - 1);

		// The number of day items depends on the chosen year and month, e.g. 31 items for March.
		initDay(curYear, curMonth, day);

		day.setCyclic(false);
		day.setVisibleItems(7);
		day.setCurrentItem(curDate - 1);

		return layout_datapicker;
	}


	/**
	 * month runs 1-12; any other month gives 30.
	 */
	public static int getDay(int year, int month) {  
		int day = 30;  
		boolean flag = false;  
		// Any year divisible by four counts as leap here: 2024 gives February 29, 2023 gives 28.
		switch (year % 4) {  
		case 0:  
			flag = true;  
			break;  
		default:  
			flag = false;  
			break;  
		}  
		switch (month) {  
		case 1:  
		case 3:  
		case 5:  
		case 7:  
		case 8:  
		case 10:  
		case 12:  
			day = 31;  
			break;  
		case 2:  
			if (flag) {  
				day = 29;  
			} else {  
				day = 28;  
			}  
			break;  
		default:  
			day = 30;  
			break;  

		}  
		return day;  
	}  

	public static void initDay(int year, int month,WheelView wv_day) {  
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context,1, getDay(year,month), "%02d");
		numericWheelAdapter.setLabel("日");
		wv_day.setViewAdapter(numericWheelAdapter);
	}


	public static final String calculateDatePoor(String birthday) {
		Date birthdayDate = null;
		Date currDate = null;
		String result = "0";
		SimpleDateFormat sdf = null;
		try {
			if (TextUtils.isEmpty(birthday)) {
				return "0";
			}

			sdf = new SimpleDateFormat("yyyy-MM-dd");

			birthdayDate = sdf.parse(birthday);
			// Formatting and then parsing drops the time of day, so today compares as midnight.
			String currTimeStr = sdf.format(new Date());
			currDate = sdf.parse(currTimeStr);

			// A future birthday returns "0", just as empty or unparseable input does.
			if (birthdayDate.getTime() > currDate.getTime()) {
				return result;
			}

			// Whole years, one less while this year's birthday is still ahead.
			result = DateFormatUtil.calculateAge(birthday);

		} catch (ParseException e) {
			e.printStackTrace();
			result = "0";
		}

		return result;
	}

	public static String getAstro(int month, int day) {
		String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// arr[m-1] is the day of month m on which the next sign in astro begins.
		int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
		int index=month;
		// e.g. March 10: 10 < arr[2] = 21, so index 2; December 25: 25 >= 22, so index 12, the
		// same sign as index 0. A month outside 1-12 throws.
		if (day < arr[month - 1]) {
			index=index-1;
		}
		return astro[index];
	}

}
