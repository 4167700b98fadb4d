/*
 * Stand-in for MobIM's com.mob.imsdk.model.IMMessage: one text message. Its type is the conversation's
 * (1: reminder from the system, 2: to another user, 3: to a group); id, sender and time come from the server.
 */
package com.mob.imsdk.model;

public class IMMessage {
	private String id;
	private String from;
	private String to;
	private int type;
	private String body;
	private long createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
