/* Stand-in for MobIM's com.mob.imsdk.model.IMUser: an IM user (an account of the account server) as the IM shows it. */
package com.mob.imsdk.model;

public class IMUser {
	private String id;
	private String nickname;
	private String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
