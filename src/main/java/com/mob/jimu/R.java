package com.mob.jimu;

public final class R //NOSONAR
{
	public static final class string //NOSONAR
	{
		// jimu基本错误码
		public static final int jimu_error_401 = 2131689677;
		public static final int jimu_error_402 = 2131689678;
		public static final int jimu_error_403 = 2131689679;
		public static final int jimu_error_404 = 2131689680;
		public static final int jimu_error_405 = 2131689681;
		public static final int jimu_error_406 = 2131689682;
		public static final int jimu_error_407 = 2131689683;
		public static final int jimu_error_408 = 2131689684;
		public static final int jimu_error_409 = 2131689685;
		public static final int jimu_error_410 = 2131689686;
		public static final int jimu_error_501 = 2131689687;
		public static final int jimu_error_502 = 2131689688;
		public static final int jimu_error_503 = 2131689689;
		public static final int jimu_error_504 = 2131689690;
		public static final int jimu_error_505 = 2131689691;
		public static final int jimu_error_506 = 2131689692;
		public static final int jimu_error_507 = 2131689693;
		public static final int jimu_error_n1 = 2131689694;
		public static final int jimu_error_n2 = 2131689695;
	}
}
