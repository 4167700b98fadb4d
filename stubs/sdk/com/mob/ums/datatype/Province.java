/*
 * Stand-in for UMSSDK's com.mob.ums.datatype.Province: a province of Area.China. A province with cities
 * has a static values() giving its City[]; one without is its own city.
 */
package com.mob.ums.datatype;

public abstract class Province extends EnumType {
	private final int code;
	private final String resName;
	final City[] cities;

	protected Province(int code, String resName, City... cities) {
		this.code = code;
		this.resName = resName;
		this.cities = cities;
	}

	public static Province valueOf(int code) {
		for (Province p : Area.China.values()) {
			if (p.code == code) {
				return p;
			}
		}
		return null;
	}

	public int code() {
		return code;
	}

	public String resName() {
		return resName;
	}
}
