/* Stand-in for MobSDK commons' com.mob.commons.MobProduct: an SDK product, by tag and version. */
package com.mob.commons;

public interface MobProduct {
	String getProductTag();

	int getSdkver();
}
