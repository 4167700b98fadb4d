/*
 * Builds a three-level year, month and day tree of choices for a SingleChoiceView date picker, and
 * finds where a given date sits in that tree. buildDateChoices covers the current year and the 150
 * before it, giving each year twelve months and each month its real number of days, with February
 * following leap years. findDateIndices walks a tree built that way and returns the year, month
 * and day positions, for example to preselect a date.
 */
package com.jalvonex.tpl.sns.util;

import android.content.Context;

import com.jalvonex.tpl.sns.component.SingleChoiceView;
import com.mob.tools.utils.ResHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateChoiceHelper {

    /**
     * 创建日期选择数据
     */
    public static ArrayList<SingleChoiceView.Choice> buildDateChoices(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int days = 0;
        int currentYear = c.get(Calendar.YEAR);
        // Example: if the current year is Y, years run from Y-150 to Y, which is 151 year entries,
        // oldest first.
        int startYear = currentYear - 150;

        ArrayList<SingleChoiceView.Choice> choices = new ArrayList<SingleChoiceView.Choice>();
        SingleChoiceView.Choice yearChoice;
        // Localized suffixes appended to the numbers in each label.
        String postFixYear = context.getString(ResHelper.getStringRes(context, "umssdk_default_year"));
        String postFixMonth = context.getString(ResHelper.getStringRes(context, "umssdk_default_month"));
        String postFixDay = context.getString(ResHelper.getStringRes(context, "umssdk_default_day"));

        // Days per month with January first, read as dayNumMap[month - 1].
        int[] dayNumMap = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        for (int year = startYear; year <= currentYear; year++) {
            yearChoice = new SingleChoiceView.Choice();
            yearChoice.data = year;
            yearChoice.text = year + postFixYear;
            choices.add(yearChoice);

            // February is set on every pass because the same array serves all years: a leap year
            // gets 29, and any other year gets 28, so a year after a leap year does not keep 29.
            if (ResHelper.isLeapYear(year)) {
                dayNumMap[1] = 29;
            } else {
                dayNumMap[1] = 28;
            }

            for (int month = 1; month <= 12; month++) {
                days = dayNumMap[month - 1];
                SingleChoiceView.Choice monthChoice = new SingleChoiceView.Choice();
                monthChoice.data = month;
                // Labels are zero-padded to two digits, for example 3 becomes "03" plus the
                // suffix, while data keeps the plain integer 3.
                if (month < 10) {
                    monthChoice.text = "0" + month + postFixMonth;
                } else {
                    monthChoice.text = month + postFixMonth;
                }
                yearChoice.children.add(monthChoice);

                for (int i = 1; i <= days; i++) {
                    SingleChoiceView.Choice dayChoice = new SingleChoiceView.Choice();
                    dayChoice.data = i;
                    if (i < 10) {
                        dayChoice.text = "0" + i + postFixDay;
                    } else {
                        dayChoice.text = i + postFixDay;
                    }
                    monthChoice.children.add(dayChoice);
                }
            }
        }
        return choices;
    }

    /**
     * 根据日期获取所在Choices中的索引
     */
    public static int[] findDateIndices(ArrayList<SingleChoiceView.Choice> choices, Date date) {
        // Positions that find no match stay 0, so a date outside the tree, for example older than
        // the first year, yields {0, 0, 0}, the first day of the oldest year.
        int[] indices = new int[3];
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        // Year, month and day come from formatting the date with separate patterns; MM and dd give
        // 1-based numbers that match the data stored by buildDateChoices.
        int targetYear = Integer.parseInt(f.format(date));
        f = new SimpleDateFormat("MM");
        int targetMonth = Integer.parseInt(f.format(date));
        f = new SimpleDateFormat("dd");
        int targetDay = Integer.parseInt(f.format(date));
        for (int yearIndex = 0; yearIndex < choices.size(); yearIndex++) {
            // data holds the Integer that buildDateChoices stored, so the cast relies on the tree
            // having been built there.
            int year = (Integer) choices.get(yearIndex).data;
            if (targetYear == year) {
                indices[0] = yearIndex;
                ArrayList<SingleChoiceView.Choice> monthChoices = choices.get(yearIndex).children;
                for (int monthIndex = 0; monthIndex < monthChoices.size(); monthIndex++) {
                    int month = (Integer) monthChoices.get(monthIndex).data;
                    if (targetMonth == month) {
                        indices[1] = monthIndex;
                        ArrayList<SingleChoiceView.Choice> dayChoices = monthChoices.get(monthIndex).children;
                        for (int dayIndex = 0; dayIndex < dayChoices.size(); dayIndex++) {
                            int day = (Integer) dayChoices.get(dayIndex).data;
                            if (targetDay == day) {
                                indices[2] = dayIndex;
                                break;
                            }
                        }
                        break;
                    }
                }
                // Years are unique, so the search stops at the first match.
                break;
            }
        }

        return indices;
    }
}
