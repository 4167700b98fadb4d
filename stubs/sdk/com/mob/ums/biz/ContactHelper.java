/* Stand-in for UMSSDK's com.mob.ums.biz.ContactHelper: whether the SDK may read the address book (the server config's readContact). */
package com.mob.ums.biz;

public class ContactHelper {
	private static boolean enabled = true;

	public static void disable() {
		enabled = false;
	}
}
