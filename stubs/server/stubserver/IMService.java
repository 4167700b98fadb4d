/*
 * The stand-in server's IM server, under /im/ (BaseIMApi's host): IM sessions of the account server's users,
 * text messages to a user or a group, kept and handed to the recipient's device when it polls, the
 * conversation list, groups and their members, blacklists and look-ups of the account server's users. A
 * token is an account server's session token; the last one a user connects with is that user's device, and
 * a request with an earlier one is answered 409 (signed in on another device). Kept in memory.
 */
package stubserver;

import stubserver.StandInServer.Refused;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class IMService extends StandInServer.JsonHandler {
	private final Connection db;
	/** token -> user id, for each token that has connected */
	private final HashMap<String, String> sessions = new HashMap<String, String>();
	/** user id -> the token of the user's current device */
	private final HashMap<String, String> devices = new HashMap<String, String>();
	private final ArrayList<HashMap<String, Object>> messages = new ArrayList<HashMap<String, Object>>();
	/** user id -> messages not yet polled */
	private final HashMap<String, ArrayList<HashMap<String, Object>>> inboxes = new HashMap<String, ArrayList<HashMap<String, Object>>>();
	/** user id -> "type/id" of a conversation -> the last seq the user deleted it at */
	private final HashMap<String, HashMap<String, Long>> cleared = new HashMap<String, HashMap<String, Long>>();
	private final LinkedHashMap<String, Group> groups = new LinkedHashMap<String, Group>();
	private final HashMap<String, LinkedHashSet<String>> blacklists = new HashMap<String, LinkedHashSet<String>>();
	private long seq;

	IMService(Connection db) {
		this.db = db;
	}

	synchronized HashMap<String, Object> answer(String fullPath, HashMap<String, Object> req) throws Exception {
		String path = fullPath.substring("/im".length());
		String token = (String) req.get("token");
		if ("/connect".equals(path)) {
			String uid = accountOf(token);
			if (uid == null) {
				throw new Refused(401, "not signed in");
			}
			sessions.put(token, uid);
			devices.put(uid, token);
			return map("id", uid);
		}
		String me = sessions.get(token);
		if (me == null || accountOf(token) == null) {
			throw new Refused(401, "no IM session");
		}
		if (!token.equals(devices.get(me))) {
			throw new Refused(409, "signed in on another device");
		}
		int type = req.get("type") == null ? 0 : ((Number) req.get("type")).intValue();
		Group group = groups.get(req.get("groupId"));
		if (path.startsWith("/group/") && !"/group/add".equals(path) && !"/group/find".equals(path) && group == null) {
			throw new Refused(404, "no such group");
		}
		if ("/message/poll".equals(path)) {
			ArrayList<HashMap<String, Object>> list = inbox(me);
			inboxes.remove(me);
			return map("list", list);
		} else if ("/message/send".equals(path)) {
			return send(me, (String) req.get("to"), type, (String) req.get("body"));
		} else if ("/message/list".equals(path)) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			String key = type + "/" + req.get("id");
			for (HashMap<String, Object> msg : messages) {
				if (key.equals(keyFor(me, msg)) && (Long) msg.get("id") > clearedAt(me, key)) {
					list.add(msg);
				}
			}
			return map("list", list);
		} else if ("/conversation/list".equals(path)) {
			return map("list", conversations(me));
		} else if ("/conversation/del".equals(path)) {
			if (!cleared.containsKey(me)) {
				cleared.put(me, new HashMap<String, Long>());
			}
			cleared.get(me).put(type + "/" + req.get("id"), seq);
			return map();
		} else if ("/group/add".equals(path)) {
			group = new Group(++seq, me, (String) req.get("name"), (String) req.get("desc"), (String) req.get("notice"));
			groups.put(group.id, group);
			addMembers(group, req.get("members"));
			return map("group", group.map(true));
		} else if ("/group/update".equals(path)) {
			ownedBy(group, me);
			for (String field : new String[] {"name", "desc", "notice"}) {
				if (req.containsKey(field)) {
					group.info.put(field, req.get(field));
				}
			}
		} else if ("/group/member/update".equals(path)) {
			String target = req.get("muid") == null ? me : (String) req.get("muid");
			if (!target.equals(me)) {
				ownedBy(group, me);
			}
			memberOf(group, target);
			group.members.put(target, (String) req.get("nickname"));
		} else if ("/group/member/add".equals(path)) {
			memberOf(group, me);
			addMembers(group, req.get("members"));
		} else if ("/group/member/del".equals(path)) {
			ownedBy(group, me);
			for (Object member : (List<?>) req.get("members")) {
				if (!me.equals(member)) {
					group.members.remove(member);
				}
			}
		} else if ("/group/member/out".equals(path)) {
			memberOf(group, me);
			group.members.remove(me);
			if (group.members.isEmpty()) {
				groups.remove(group.id);
				return map();
			}
			if (me.equals(group.owner())) {
				group.info.put("owner", group.members.keySet().iterator().next());
			}
		} else if ("/group/transfer".equals(path)) {
			ownedBy(group, me);
			memberOf(group, (String) req.get("memberId"));
			group.info.put("owner", req.get("memberId"));
		} else if ("/group/into".equals(path)) {
			if (!group.members.containsKey(me)) {
				group.members.put(me, null);
			}
		} else if ("/group/get".equals(path)) {
			return map("group", group.map(type == 1));
		} else if ("/group/find".equals(path)) {
			return map("list", group == null ? new ArrayList<Object>() : list(group.map(false)));
		} else if ("/user/groups".equals(path)) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Group g : groups.values()) {
				if (g.members.containsKey(me)) {
					list.add(g.map(false));
				}
			}
			return map("list", list);
		} else if ("/blacklist/add".equals(path)) {
			String other = user((String) req.get("otherId")).get("id").toString();
			blacklist(me).add(other);
			inbox(other).add(message(me, other, 1, "blacklist"));
			return map();
		} else if ("/blacklist/del".equals(path)) {
			blacklist(me).remove(req.get("otherId"));
			return map();
		} else if ("/blacklist/get".equals(path)) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (String id : blacklist(me)) {
				list.add(user(id));
			}
			return map("list", list);
		} else if ("/user/find".equals(path)) {
			return map("list", users("id", req.get("otherId")));
		} else if ("/user/query".equals(path)) {
			return map("list", users((String) req.get("key"), req.get("value")));
		} else {
			throw new Refused(404, "no such path " + path);
		}
		return map("group", group.map(true));
	}

	private HashMap<String, Object> send(String me, String to, int type, String body) throws Exception {
		List<String> recipients = new ArrayList<String>();
		if (type == 2) {
			user(to);
			if (blacklist(to).contains(me)) {
				throw new Refused(403, "you are in the recipient's blacklist");
			}
			recipients.add(to);
		} else if (type == 3 && groups.containsKey(to)) {
			memberOf(groups.get(to), me);
			recipients.addAll(groups.get(to).members.keySet());
			recipients.remove(me);
		} else {
			throw new Refused(400, "no such conversation " + type + "/" + to);
		}
		HashMap<String, Object> msg = message(me, to, type, body);
		messages.add(msg);
		for (String uid : recipients) {
			inbox(uid).add(msg);
		}
		return msg;
	}

	/** The user's conversations, latest first: with each user a message went to or came from, and each group of theirs. */
	private ArrayList<HashMap<String, Object>> conversations(String me) throws Exception {
		LinkedHashMap<String, Long[]> latest = new LinkedHashMap<String, Long[]>();
		for (Group g : groups.values()) {
			if (g.members.containsKey(me)) {
				latest.put("3/" + g.id, new Long[] {g.seq, (Long) g.info.get("createAt")});
			}
		}
		for (HashMap<String, Object> msg : messages) {
			String key = keyFor(me, msg);
			if (key != null) {
				latest.put(key, new Long[] {(Long) msg.get("id"), (Long) msg.get("createAt")});
			}
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (Map.Entry<String, Long[]> e : latest.entrySet()) {
			if (e.getValue()[0] > clearedAt(me, e.getKey())) {
				String id = e.getKey().substring(2);
				boolean single = e.getKey().startsWith("2/");
				Object info = single ? user(id) : groups.get(id).map(false);
				list.add(map("id", id, "type", single ? 2 : 3, "createAt", e.getValue()[1], "info", info));
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return Long.compare((Long) b.get("createAt"), (Long) a.get("createAt"));
			}
		});
		return list;
	}

	/** "type/id" of the conversation the message belongs to for the user, or null if none of theirs. */
	private String keyFor(String me, HashMap<String, Object> msg) {
		if (Integer.valueOf(2).equals(msg.get("type"))) {
			return me.equals(msg.get("from")) ? "2/" + msg.get("to") : me.equals(msg.get("to")) ? "2/" + msg.get("from") : null;
		}
		Group g = groups.get(msg.get("to"));
		return g != null && g.members.containsKey(me) ? "3/" + g.id : null;
	}

	private long clearedAt(String me, String key) {
		Long at = cleared.containsKey(me) ? cleared.get(me).get(key) : null;
		return at == null ? 0 : at;
	}

	private HashMap<String, Object> message(String from, String to, int type, String body) {
		return map("id", ++seq, "from", from, "to", to, "type", type, "body", body, "createAt", System.currentTimeMillis());
	}

	private ArrayList<HashMap<String, Object>> inbox(String uid) {
		if (!inboxes.containsKey(uid)) {
			inboxes.put(uid, new ArrayList<HashMap<String, Object>>());
		}
		return inboxes.get(uid);
	}

	private LinkedHashSet<String> blacklist(String uid) {
		if (!blacklists.containsKey(uid)) {
			blacklists.put(uid, new LinkedHashSet<String>());
		}
		return blacklists.get(uid);
	}

	private void addMembers(Group group, Object members) throws Exception {
		for (Object member : (List<?>) members) {
			String uid = user((String) member).get("id").toString();
			if (!group.members.containsKey(uid)) {
				group.members.put(uid, null);
			}
		}
	}

	private static void memberOf(Group group, String uid) throws Refused {
		if (!group.members.containsKey(uid)) {
			throw new Refused(403, uid + " is not a member of the group");
		}
	}

	private static void ownedBy(Group group, String uid) throws Refused {
		if (!uid.equals(group.owner())) {
			throw new Refused(403, "only the group's owner may do that");
		}
	}

	/** The account server's user (id, nickname, avatar); 404 where there is none. */
	private HashMap<String, Object> user(String id) throws Exception {
		List<HashMap<String, Object>> list = users("id", id);
		if (list.isEmpty()) {
			throw new Refused(404, "no such user " + id);
		}
		return list.get(0);
	}

	/** The account server's users whose id or nickname (key) is the value: id, nickname and first avatar URL. */
	private List<HashMap<String, Object>> users(String key, Object value) throws Exception {
		ArrayList<HashMap<String, Object>> rows;
		synchronized (db) {
			rows = AccountService.query(db, "SELECT id, nickname, avatar FROM ums_user WHERE "
					+ ("nickname".equals(key) ? "nickname" : "id") + " = ?", value);
		}
		List<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : rows) {
			String avatars = (String) row.get("AVATAR");
			users.add(map("id", row.get("ID"), "nickname", row.get("NICKNAME"),
					"avatar", avatars == null ? null : new org.json.JSONArray(avatars).optString(0, null)));
		}
		return users;
	}

	private String accountOf(String token) throws Exception {
		return AccountService.userIdOf(db, token);
	}

	static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static ArrayList<Object> list(Object item) {
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(item);
		return list;
	}

	private class Group {
		final String id;
		final long seq;
		final HashMap<String, Object> info = new HashMap<String, Object>();
		/** member id -> nickname in the group (null: the account's) */
		final LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();

		Group(long seq, String owner, String name, String desc, String notice) {
			this.seq = seq;
			id = "g" + seq;
			info.putAll(IMService.map("id", id, "owner", owner, "name", name, "desc", desc, "notice", notice, "createAt", System.currentTimeMillis()));
			members.put(owner, null);
		}

		String owner() {
			return (String) info.get("owner");
		}

		HashMap<String, Object> map(boolean withMembers) throws Exception {
			HashMap<String, Object> map = new HashMap<String, Object>(info);
			if (withMembers) {
				ArrayList<Object> list = new ArrayList<Object>();
				for (Map.Entry<String, String> m : members.entrySet()) {
					HashMap<String, Object> member = user(m.getKey());
					member.put("groupNickname", m.getValue());
					list.add(member);
				}
				map.put("members", list);
			}
			return map;
		}
	}
}
