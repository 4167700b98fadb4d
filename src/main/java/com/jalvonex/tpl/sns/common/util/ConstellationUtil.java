/*
 * ConstellationUtil maps a date to a Constellation by comparing its day of year with twelve
 * boundary days, using a leap-year table that shifts later boundaries by one.
 */
package com.jalvonex.tpl.sns.common.util;

import com.mob.tools.utils.ResHelper;
import com.mob.ums.datatype.Constellation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConstellationUtil {
	/**
	 * 获得星座
	 * @param date
	 * @return
	 */
	public static Constellation getConstellation(Date date) {
		Constellation constellation;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Both the day of year and the year text use the default time zone.
		int day_year = calendar.get(Calendar.DAY_OF_YEAR);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		
		String yearText = sdf.format(date);
		int[] boundaryDays = null;
		
		//添加闰年的特殊处理
		if(ResHelper.isLeapYear(Integer.parseInt(yearText))){
			// From the third boundary on, each value is one higher than in the normal table, to
			// allow for the extra February day.
			boundaryDays = new int[]{20,50,81,112,142,174,205,236,267,297,327,357};
		}else{
			boundaryDays = new int[]{20,50,80,111,141,173,204,235,266,296,326,356};
		}
		
		//不晚于第一个分界日
		if (day_year <= boundaryDays[0]) {
			constellation = Constellation.valueOf(10);
		}else {
			//晚于最后一个分界日
			if(day_year > boundaryDays[11]){
				constellation = Constellation.valueOf(10);
			}else{
				if (day_year <= boundaryDays[1]) {
					constellation = Constellation.valueOf(11);
				}else if (day_year <= boundaryDays[2]) {
					constellation = Constellation.valueOf(12);
				}else{
					// The loop always finds a match, because day_year is at most boundaryDays[11]
					// here. Days 81 to 111 in a common year give code 1 (i = 3), and the last
					// range, up to 356, gives 9.
					constellation = null;
					for(int i = 3;i < boundaryDays.length;i++){
						if (day_year <= boundaryDays[i]) {
							constellation =  Constellation.valueOf(i - 2);
							break;
						}
					}
				}
			}
		}
		return constellation;
	}
}
