/* Stand-in for UMSSDK's com.mob.ums.datatype.Country: a country; the stand-in knows Area.China. */
package com.mob.ums.datatype;

public abstract class Country extends EnumType {

	public static Country valueOf(int code) {
		return code == Area.China.INSTANCE.code() ? Area.China.INSTANCE : null;
	}
}
