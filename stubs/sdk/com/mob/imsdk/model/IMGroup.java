/* Stand-in for MobIM's com.mob.imsdk.model.IMGroup: a group chat's id, name, description and notice. */
package com.mob.imsdk.model;

public class IMGroup {
	private String id;
	private String name;
	private String desc;
	private String notice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
