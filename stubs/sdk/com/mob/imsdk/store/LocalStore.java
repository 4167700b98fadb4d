/* Stand-in for MobIM's com.mob.imsdk.store.LocalStore: the groups, reminders and conversations last read from the server, in memory. */
package com.mob.imsdk.store;

import com.mob.imsdk.model.IMConversation;
import com.mob.imsdk.model.IMGroup;
import com.mob.imsdk.model.IMReminder;

import java.util.concurrent.ConcurrentHashMap;

public class LocalStore {
	private static final ConcurrentHashMap<String, IMGroup> groups = new ConcurrentHashMap<String, IMGroup>();
	private static final ConcurrentHashMap<String, IMReminder> reminders = new ConcurrentHashMap<String, IMReminder>();
	private static final ConcurrentHashMap<String, IMConversation> conversations = new ConcurrentHashMap<String, IMConversation>();

	public static void saveGroup(IMGroup group) {
		if (group != null) {
			groups.put(group.getId(), group);
		}
	}

	public static IMGroup getGroup(String id) {
		return id == null ? null : groups.get(id);
	}

	public static void saveReminder(IMReminder reminder) {
		if (reminder != null) {
			reminders.put(reminder.getId(), reminder);
		}
	}

	public static void saveConversation(IMConversation conversation) {
		conversations.put(conversation.getType() + "/" + conversation.getId(), conversation);
	}
}
