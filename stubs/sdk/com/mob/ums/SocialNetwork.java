/* Stand-in for UMSSDK's com.mob.ums.SocialNetwork: the social platforms one may sign in with (id: the account type; name: the platform's name). */
package com.mob.ums;

public enum SocialNetwork {
	SINA_WEIBO(1, "SinaWeibo"), WECHAT(2, "Wechat"), QQ(3, "QQ");

	private final int id;
	private final String name;

	SocialNetwork(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
