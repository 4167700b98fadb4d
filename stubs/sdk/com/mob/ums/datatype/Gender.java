/* Stand-in for UMSSDK's com.mob.ums.datatype.Gender: Male (1), Female (2), Secret (0), one instance each. */
package com.mob.ums.datatype;

public abstract class Gender extends EnumType {

	public static Gender valueOf(int code) {
		return code == 1 ? Male.INSTANCE : code == 2 ? Female.INSTANCE : code == 0 ? Secret.INSTANCE : null;
	}

	public static final class Male extends Gender {
		public static final Male INSTANCE = new Male();

		public int code() {
			return 1;
		}

		public String resName() {
			return "umssdk_gender_male";
		}
	}

	public static final class Female extends Gender {
		public static final Female INSTANCE = new Female();

		public int code() {
			return 2;
		}

		public String resName() {
			return "umssdk_gender_female";
		}
	}

	public static final class Secret extends Gender {
		public static final Secret INSTANCE = new Secret();

		public int code() {
			return 0;
		}

		public String resName() {
			return "umssdk_gender_secret";
		}
	}
}
