/*
 * Stand-in for the chat manager MobIM.getChatManager() returns: text messages sent through the IM server,
 * the conversation list (ChatApi), a conversation's messages and its deletion. Messages to the signed-in
 * account arrive through MobIM's receivers.
 */
package com.mob.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.mob.imsdk.biz.BaseIMApi;
import com.mob.imsdk.biz.ChatApi;
import com.mob.imsdk.model.IMConversation;
import com.mob.imsdk.model.IMMessage;
import com.mob.imsdk.parser.InfoParser;
import com.mob.imsdk.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMChatManager {

	/** A text message to a user (type 2) or a group (type 3). */
	public IMMessage createTextMessage(String to, String text, int type) {
		IMMessage msg = new IMMessage();
		msg.setTo(to);
		msg.setBody(text);
		msg.setType(type);
		return msg;
	}

	/** Sends the message; once the server has it, it carries the server's id, sender and time. */
	public void sendMessage(final IMMessage msg, MobIMCallback<Void> callback) {
		HashMap<String, Object> params = BaseIMApi.newParams();
		params.put("to", msg.getTo());
		params.put("type", msg.getType());
		params.put("body", msg.getBody());
		BaseIMApi.sendRequest("sendMessage", "/message/send", params, new Answer<Void>(callback) {
			Void shape(HashMap<String, Object> res) {
				IMMessage sent = InfoParser.parseMessage(res);
				msg.setId(sent.getId());
				msg.setFrom(sent.getFrom());
				msg.setCreateTime(sent.getCreateTime());
				return null;
			}
		});
	}

	/** The account's conversations, latest first (empty where ChatApi finds none or fails). */
	public void getConversations(final MobIMCallback<List<IMConversation>> callback) {
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				List<IMConversation> list = ChatApi.getConversations();
				final List<IMConversation> result = list == null ? new ArrayList<IMConversation>() : list;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onSuccess(result);
					}
				});
			}
		});
	}

	/** The messages of the conversation with a user (type 2) or group (3), oldest first. */
	public void getMessages(String id, int type, MobIMCallback<List<IMMessage>> callback) {
		BaseIMApi.sendRequest("messageList", "/message/list", conversation(id, type), new Answer<List<IMMessage>>(callback) {
			List<IMMessage> shape(HashMap<String, Object> res) {
				ArrayList<IMMessage> list = new ArrayList<IMMessage>();
				for (Object msg : (ArrayList<?>) res.get("list")) {
					list.add(InfoParser.parseMessage((HashMap<String, Object>) msg));
				}
				return list;
			}
		});
	}

	/** Takes the conversation and its messages out of the account's list until a new message comes. */
	public void deleteConversation(String id, int type, MobIMCallback<Void> callback) {
		BaseIMApi.sendRequest("conversationDel", "/conversation/del", conversation(id, type), new Answer<Void>(callback) {
			Void shape(HashMap<String, Object> res) {
				return null;
			}
		});
	}

	private static HashMap<String, Object> conversation(String id, int type) {
		HashMap<String, Object> params = BaseIMApi.newParams();
		params.put("id", id);
		params.put("type", type);
		return params;
	}
}
