/*
 * Stand-in for UMSSDK's com.mob.ums.datatype.Area: countries by area. Area.China is the country whose
 * static values() gives its provinces; the stand-in holds a short list of them and their cities
 * (codes after the national division codes; a municipality's one city is named as the municipality).
 */
package com.mob.ums.datatype;

public abstract class Area extends Country {

	public static class China extends Area {
		public static final China INSTANCE = new China();

		public static Province[] values() {
			return new Province[] {Beijing.INSTANCE, Shanghai.INSTANCE, Jiangsu.INSTANCE, Zhejiang.INSTANCE, Guangdong.INSTANCE, Sichuan.INSTANCE};
		}

		public int code() {
			return 86;
		}

		public String resName() {
			return "umssdk_area_china";
		}

		public static class Beijing extends Province {
			public static final Beijing INSTANCE = new Beijing();

			private Beijing() {
				super(11, "umssdk_area_china_beijing",
						City.of(1101, "umssdk_area_china_beijing"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}

		public static class Shanghai extends Province {
			public static final Shanghai INSTANCE = new Shanghai();

			private Shanghai() {
				super(31, "umssdk_area_china_shanghai",
						City.of(3101, "umssdk_area_china_shanghai"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}

		public static class Jiangsu extends Province {
			public static final Jiangsu INSTANCE = new Jiangsu();

			private Jiangsu() {
				super(32, "umssdk_area_china_jiangsu",
						City.of(3201, "umssdk_area_china_jiangsu_nanjing"),
						City.of(3202, "umssdk_area_china_jiangsu_wuxi"),
						City.of(3205, "umssdk_area_china_jiangsu_suzhou"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}

		public static class Zhejiang extends Province {
			public static final Zhejiang INSTANCE = new Zhejiang();

			private Zhejiang() {
				super(33, "umssdk_area_china_zhejiang",
						City.of(3301, "umssdk_area_china_zhejiang_hangzhou"),
						City.of(3302, "umssdk_area_china_zhejiang_ningbo"),
						City.of(3303, "umssdk_area_china_zhejiang_wenzhou"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}

		public static class Guangdong extends Province {
			public static final Guangdong INSTANCE = new Guangdong();

			private Guangdong() {
				super(44, "umssdk_area_china_guangdong",
						City.of(4401, "umssdk_area_china_guangdong_guangzhou"),
						City.of(4403, "umssdk_area_china_guangdong_shenzhen"),
						City.of(4404, "umssdk_area_china_guangdong_zhuhai"),
						City.of(4406, "umssdk_area_china_guangdong_foshan"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}

		public static class Sichuan extends Province {
			public static final Sichuan INSTANCE = new Sichuan();

			private Sichuan() {
				super(51, "umssdk_area_china_sichuan",
						City.of(5101, "umssdk_area_china_sichuan_chengdu"),
						City.of(5107, "umssdk_area_china_sichuan_mianyang"));
			}

			public static City[] values() {
				return INSTANCE.cities.clone();
			}
		}
	}
}
