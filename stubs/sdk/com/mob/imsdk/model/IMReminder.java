/* Stand-in for MobIM's com.mob.imsdk.model.IMReminder: the system's reminder conversation. */
package com.mob.imsdk.model;

public class IMReminder {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
