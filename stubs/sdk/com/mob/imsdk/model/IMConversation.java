/* Stand-in for MobIM's com.mob.imsdk.model.IMConversation: a chat with a user (type 2), a group (3) or the system's reminders (1). */
package com.mob.imsdk.model;

public class IMConversation {
	private String id;
	private int type;
	private long createTime;
	private IMUser otherInfo;
	private IMGroup groupInfo;
	private IMReminder reminderInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public IMUser getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(IMUser otherInfo) {
		this.otherInfo = otherInfo;
	}

	public IMGroup getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(IMGroup groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void setReminderInfo(IMReminder reminderInfo) {
		this.reminderInfo = reminderInfo;
	}
}
