/*
 * Checks DateChoiceHelper's year, month and day choice tree: years run from 150 before the current
 * year through the current one, each holding its months and their days, and findDateIndices maps a
 * date back to positions in that tree.
 */
package com.jalvonex.tpl.sns.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalvonex.tpl.sns.component.SingleChoiceView.Choice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The birthday wheels: 150 years back to this one, months with their days, and a date found again. */
@RunWith(RobolectricTestRunner.class)
public class DateChoiceHelperTest {

	@Test
	public void yearsMonthsAndDaysAndADateFoundInThem() throws Exception {
		ArrayList<Choice> years = DateChoiceHelper.buildDateChoices(RuntimeEnvironment.getApplication());
		// Years begin 150 back, so a year's index is the year minus first, and 151 entries cover
		// first through the current year inclusive.
		int first = Calendar.getInstance().get(Calendar.YEAR) - 150;
		assertEquals(151, years.size());
		assertEquals(first, years.get(0).data);
		assertEquals("1990年", years.get(1990 - first).text);
		// 2000 is a leap year, so February (index 1) has 29 days, while 1999 gives 28.
		assertEquals(29, years.get(2000 - first).children.get(1).children.size());
		assertEquals(28, years.get(1999 - first).children.get(1).children.size());
		assertEquals(31, years.get(1999 - first).children.get(11).children.size());
		assertEquals("02月", years.get(1999 - first).children.get(1).text);

		int[] at = DateChoiceHelper.findDateIndices(years, new SimpleDateFormat("yyyy-MM-dd").parse("2000-02-29"));
		// Indices are zero-based: February is month 1 and the 29th is day 28.
		assertArrayEquals(new int[] {2000 - first, 1, 28}, at);
		assertEquals(29, years.get(at[0]).children.get(at[1]).children.get(at[2]).data);
	}
}
