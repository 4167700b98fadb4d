/* Stand-in for UMSSDK's com.mob.ums.datatype.City: a city of a province (a province's own code gives a city named as the province). */
package com.mob.ums.datatype;

public abstract class City extends EnumType {

	static City of(final int code, final String resName) {
		return new City() {
			public int code() {
				return code;
			}

			public String resName() {
				return resName;
			}
		};
	}

	public static City valueOf(int code) {
		for (Province p : Area.China.values()) {
			for (City c : p.cities) {
				if (c.code() == code) {
					return c;
				}
			}
			if (p.code() == code) {
				return of(code, p.resName());
			}
		}
		return null;
	}
}
