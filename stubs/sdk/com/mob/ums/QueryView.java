/* Stand-in for UMSSDK's com.mob.ums.QueryView: the views of the account server that can be queried. */
package com.mob.ums;

public enum QueryView {
	USERS("users"), USER_BIND("user_bind"), FRIENDS("friends"), FOLLOWER("follower"),
	USER_BLOCKED("user_blocked"), FRIEND_APPLY("friend_apply");

	private final String name;

	QueryView(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
