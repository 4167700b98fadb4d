/* Stand-in for MobSDK commons' com.mob.commons.UMSSDK: the user-account SDK as a product. */
package com.mob.commons;

public class UMSSDK implements MobProduct {

	public String getProductTag() {
		return "UMSSDK";
	}

	public int getSdkver() {
		return com.mob.ums.UMSSDK.SDK_VERSION_CODE;
	}
}
