/* Stand-in for UMSSDK's com.mob.ums.datatype.Constellation: the twelve signs, code 1 (Aries) to 12 (Pisces). */
package com.mob.ums.datatype;

public class Constellation extends EnumType {
	private static final String[] NAMES = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
			"scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};
	private static final Constellation[] VALUES = new Constellation[NAMES.length];
	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = new Constellation(i + 1);
		}
	}

	private final int code;

	private Constellation(int code) {
		this.code = code;
	}

	public static Constellation valueOf(int code) {
		return code >= 1 && code <= VALUES.length ? VALUES[code - 1] : null;
	}

	public int code() {
		return code;
	}

	public String resName() {
		return "umssdk_constellation_" + NAMES[code - 1];
	}
}
