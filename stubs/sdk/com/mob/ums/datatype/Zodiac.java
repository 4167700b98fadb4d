/* Stand-in for UMSSDK's com.mob.ums.datatype.Zodiac: the twelve animals, code 1 (Rat) to 12 (Pig). */
package com.mob.ums.datatype;

public class Zodiac extends EnumType {
	private static final String[] NAMES = {"rat", "ox", "tiger", "rabbit", "dragon", "snake", "horse", "goat",
			"monkey", "rooster", "dog", "pig"};
	private static final Zodiac[] VALUES = new Zodiac[NAMES.length];
	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = new Zodiac(i + 1);
		}
	}

	private final int code;

	private Zodiac(int code) {
		this.code = code;
	}

	public static Zodiac valueOf(int code) {
		return code >= 1 && code <= VALUES.length ? VALUES[code - 1] : null;
	}

	public int code() {
		return code;
	}

	public String resName() {
		return "umssdk_zodiac_" + NAMES[code - 1];
	}
}
