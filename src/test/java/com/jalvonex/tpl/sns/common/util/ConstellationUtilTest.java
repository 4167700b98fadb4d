package com.jalvonex.tpl.sns.common.util;

import static org.junit.Assert.assertEquals;

import com.mob.ums.datatype.Constellation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** The sign of a birthday: each boundary day in the table closes its sign, in common and in leap years. */
@RunWith(RobolectricTestRunner.class)
public class ConstellationUtilTest {

	@Test
	public void boundaryDaysCloseTheirSign() throws Exception {
		String[][] cases = {
				{"1990-12-22", "sagittarius"}, {"1990-12-23", "capricorn"}, {"1990-01-20", "capricorn"}, {"1990-01-21", "aquarius"},
				{"1990-04-21", "aries"}, {"1990-04-22", "taurus"}, {"1990-11-22", "scorpio"},
				{"2000-12-22", "sagittarius"}, {"2000-12-23", "capricorn"}, {"2000-03-21", "pisces"}, {"2000-03-22", "aries"}};
		for (String[] c : cases) {
			Constellation sign = ConstellationUtil.getConstellation(new SimpleDateFormat("yyyy-MM-dd").parse(c[0]));
			assertEquals(c[0], "umssdk_constellation_" + c[1], sign == null ? null : sign.resName());
		}
	}
}
