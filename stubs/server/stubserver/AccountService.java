/*
 * The stand-in account server (the UMS sign-in service), with the SMS gateway and the social platforms'
 * sign-in beside it. Users, accounts (a phone "+<zone><phone>" is account type 0, a social account
 * has its platform's id), sessions, friends, follows and blocks live in H2; a user's id is the id
 * column of ums_user. An SMS code is issued per phone and written to the log, as a gateway would
 * send it; a platform's sign-in (/oauth/authorize) answers the platform account of the device, and a
 * social sign-in is accepted as the platform account it names. Replies are
 * {"status":200,"res":...}; a refused request is an error (JsonHandler).
 */
package stubserver;

import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountService extends StandInServer.JsonHandler {
	private static final String[] SCHEMA = {
			"CREATE TABLE ums_user (id VARCHAR(32) PRIMARY KEY, nickname VARCHAR(255), avatar_id VARCHAR(32),"
					+ " avatar VARCHAR(4000), gender INT, birthday VARCHAR(32), age INT, constellation INT, zodiac INT,"
					+ " country INT, province INT, city INT, signature VARCHAR(4000), email VARCHAR(255),"
					+ " address VARCHAR(1000), zip_code INT, resume VARCHAR(4000), custom_info VARCHAR(4000),"
					+ " password VARCHAR(64), register_at TIMESTAMP, last_login TIMESTAMP)",
			"CREATE TABLE ums_bind (account_type INT, account VARCHAR(255), user_id VARCHAR(32), sim_serial VARCHAR(64),"
					+ " sns_data VARCHAR(4000), bind_at TIMESTAMP, PRIMARY KEY (account_type, account))",
			"CREATE TABLE ums_session (token VARCHAR(64) PRIMARY KEY, user_id VARCHAR(32), create_at TIMESTAMP)",
			"CREATE TABLE ums_sms (account VARCHAR(64) PRIMARY KEY, code VARCHAR(8), create_at TIMESTAMP)",
			"CREATE TABLE ums_friend (user_id VARCHAR(32), friend_id VARCHAR(32), create_at TIMESTAMP, PRIMARY KEY (user_id, friend_id))",
			"CREATE TABLE ums_friend_apply (id VARCHAR(32) PRIMARY KEY, user_id VARCHAR(32), target_id VARCHAR(32),"
					+ " message VARCHAR(1000), status INT, create_at TIMESTAMP)",
			"CREATE TABLE ums_follow (follower_id VARCHAR(32), user_id VARCHAR(32), create_at TIMESTAMP, PRIMARY KEY (follower_id, user_id))",
			"CREATE TABLE ums_block (user_id VARCHAR(32), blocked_id VARCHAR(32), create_at TIMESTAMP, PRIMARY KEY (user_id, blocked_id))",
			"CREATE TABLE ums_log (type VARCHAR(16), user_id VARCHAR(32), body VARCHAR(4000), create_at TIMESTAMP)"};
	private static final String[] PATHS = {"/conf", "/user/exists", "/user/signIn", "/user/login", "/user/phoneLogin",
			"/user/update", "/user/unLogin", "/user/upPassw", "/user/fgPassw", "/user/bind", "/user/block",
			"/user/releaseBlocked", "/q/", "/friends/apply", "/friends/reply", "/friends/delFriend", "/follower/follow",
			"/follower/unFollow", "/follower/delFollower", "/log", "/sms/send", "/oauth/authorize"};
	/** The profile fields a request may carry, and their columns. */
	private static final String[][] PROFILE = {{"nickname", "nickname"}, {"avatar", "avatar_id"}, {"gender", "gender"},
			{"birthday", "birthday"}, {"age", "age"}, {"constellation", "constellation"}, {"zodiac", "zodiac"},
			{"country", "country"}, {"province", "province"}, {"city", "city"}, {"signature", "signature"},
			{"email", "email"}, {"addr", "address"}, {"zipCode", "zip_code"}, {"resume", "resume"},
			{"customInfo", "custom_info"}};
	/** Each view: its table, the rows the caller may see (? is the caller's id) and its fields' columns. */
	private static final HashMap<String, Object[]> VIEWS = new HashMap<String, Object[]>();
	static {
		view("users", "ums_user", null, "id", "id", "nickname", "nickname", "avatarId", "avatar_id", "avatar", "avatar",
				"gender", "gender", "birthday", "birthday", "age", "age", "constellation", "constellation",
				"zodiac", "zodiac", "country", "country", "province", "province", "city", "city",
				"signature", "signature", "email", "email", "address", "address", "zipCode", "zip_code",
				"resume", "resume", "customInfo", "custom_info", "registerAt", "register_at", "lastLogin", "last_login");
		view("user_bind", "ums_bind", "user_id = ?", "userId", "user_id", "accountType", "account_type",
				"account", "account", "bindAt", "bind_at");
		view("friends", "ums_friend", "user_id = ?", "userId", "user_id", "friendId", "friend_id", "createAt", "create_at");
		view("follower", "ums_follow", "(follower_id = ? OR user_id = ?)", "followerId", "follower_id",
				"userId", "user_id", "createAt", "create_at");
		view("user_blocked", "ums_block", "user_id = ?", "userId", "user_id", "blockedId", "blocked_id",
				"createAt", "create_at");
		view("friend_apply", "ums_friend_apply", "(user_id = ? OR target_id = ?)", "id", "id", "userId", "user_id",
				"targetId", "target_id", "message", "message", "status", "status", "createAt", "create_at");
	}

	private final Connection db;
	private final int port;
	private final SecureRandom random = new SecureRandom();

	private AccountService(Connection db, int port) {
		this.db = db;
		this.port = port;
	}

	/** Adds the account tables and endpoints, and the file store, to the stand-in server. */
	static void mount(HttpServer http, Connection db) throws Exception {
		Statement st = db.createStatement();
		for (String sql : SCHEMA) {
			st.execute(sql);
		}
		st.close();
		AccountService service = new AccountService(db, http.getAddress().getPort());
		for (String path : PATHS) {
			http.createContext(path, service);
		}
		FileService.mount(http, db);
	}

	/** The id of the user whose session the token is, or null: for the other stand-in services. */
	public static String userIdOf(Connection db, String token) throws Exception {
		synchronized (db) {
			List<HashMap<String, Object>> rows = query(db, "SELECT user_id FROM ums_session WHERE token = ?", token);
			return rows.isEmpty() ? null : (String) rows.get(0).get("USER_ID");
		}
	}

	/** The verification code last sent to the phone and not yet used, or null: what the phone's owner read. */
	public static String smsCode(Connection db, String zone, String phone) throws Exception {
		synchronized (db) {
			List<HashMap<String, Object>> rows = query(db, "SELECT code FROM ums_sms WHERE account = ?", "+" + zone + phone);
			return rows.isEmpty() ? null : (String) rows.get(0).get("CODE");
		}
	}

	HashMap<String, Object> answer(String path, HashMap<String, Object> req) throws Exception {
		Object res;
		synchronized (db) {
			res = path.startsWith("/q/") ? queryView(path.substring(3), req) : run(path, req);
		}
		HashMap<String, Object> reply = new HashMap<String, Object>();
		reply.put("status", 200);
		reply.put("res", res);
		return reply;
	}

	private Object run(String path, HashMap<String, Object> req) throws Exception {
		String phone = "+" + req.get("phoneZone") + (req.containsKey("phone") ? req.get("phone") : req.get("account"));
		int type = req.get("accountType") == null ? 0 : ((Number) req.get("accountType")).intValue();
		String account = type == 0 ? phone : String.valueOf(req.get("account"));
		if ("/conf".equals(path)) {
			return config();
		} else if ("/sms/send".equals(path)) {
			String to = "+" + req.get("zone") + req.get("phone");
			String code = String.valueOf(1000 + random.nextInt(9000));
			update("MERGE INTO ums_sms (account, code, create_at) KEY (account) VALUES (?, ?, CURRENT_TIMESTAMP)", to, code);
			System.out.println("[sms gateway] to " + to + ": your verification code is " + code);
			return true;
		} else if ("/oauth/authorize".equals(path)) {
			String device = String.valueOf(req.get("device"));
			HashMap<String, Object> platformAccount = new HashMap<String, Object>();
			platformAccount.put("userId", req.get("platform") + "-" + device.substring(0, Math.min(12, device.length())));
			platformAccount.put("nickname", req.get("platform") + " " + device.substring(0, Math.min(4, device.length())));
			platformAccount.put("token", newId());
			return platformAccount;
		} else if ("/user/exists".equals(path)) {
			return accountOwner(0, phone) != null;
		} else if ("/user/signIn".equals(path)) {
			useCode(phone, req.get("smsCode"));
			if (accountOwner(0, phone) != null) {
				throw new Exception("the phone number is registered");
			}
			String id = newUser(req, req.get("password"));
			bind(id, 0, phone, req.get("simSerial"), null);
			return session(id);
		} else if ("/user/login".equals(path) && type == 0) {
			String id = accountOwner(0, phone);
			if (id == null || !String.valueOf(req.get("password")).equals(userColumn(id, "password"))) {
				throw new Exception("wrong account or password");
			}
			return session(id);
		} else if ("/user/login".equals(path)) {
			String id = accountOwner(type, account);
			if (id == null) {
				HashMap<String, Object> profile = new HashMap<String, Object>(req);
				profile.remove("avatar");
				id = newUser(profile, null);
				if (req.get("avatar") != null) {
					update("UPDATE ums_user SET avatar = ? WHERE id = ?", new Hashon().fromObject(new Object[] {req.get("avatar")}), id);
				}
				bind(id, type, account, null, req.get("snsUserData"));
			}
			return session(id);
		} else if ("/user/phoneLogin".equals(path)) {
			List<HashMap<String, Object>> bound = query(db, "SELECT user_id, sim_serial FROM ums_bind"
					+ " WHERE account_type = 0 AND account = ?", phone);
			if (req.get("smsCode") != null || bound.isEmpty() || req.get("simSerial") == null
					|| !req.get("simSerial").equals(bound.get(0).get("SIM_SERIAL"))) {
				useCode(phone, req.get("smsCode"));
			}
			String id = bound.isEmpty() ? null : (String) bound.get(0).get("USER_ID");
			if (id == null) {
				id = newUser(new HashMap<String, Object>(), null);
				bind(id, 0, phone, req.get("simSerial"), null);
			}
			return session(id);
		} else if ("/user/fgPassw".equals(path)) {
			useCode(phone, req.get("smsCode"));
			String id = accountOwner(0, phone);
			if (id == null) {
				throw new Exception("the account does not exist");
			}
			update("UPDATE ums_user SET password = ? WHERE id = ?", req.get("password"), id);
			return null;
		} else if ("/log".equals(path)) {
			String token = (String) req.remove("token");
			update("INSERT INTO ums_log (type, user_id, body, create_at) VALUES (?, ?, ?, CURRENT_TIMESTAMP)",
					req.get("type"), token == null ? null : userIdOf(db, token), new Hashon().fromHashMap(req));
			return null;
		}

		String me = userIdOf(db, (String) req.get("token"));
		if (me == null) {
			throw new Exception("not signed in");
		}
		if ("/user/update".equals(path)) {
			profile(me, req);
		} else if ("/user/unLogin".equals(path)) {
			update("DELETE FROM ums_session WHERE token = ?", req.get("token"));
		} else if ("/user/upPassw".equals(path)) {
			if (!String.valueOf(req.get("oldPassw")).equals(userColumn(me, "password"))) {
				throw new Exception("wrong password");
			}
			update("UPDATE ums_user SET password = ? WHERE id = ?", req.get("password"), me);
		} else if ("/user/bind".equals(path)) {
			if (type == 0) {
				useCode(phone, req.get("smsCode"));
			}
			String owner = accountOwner(type, account);
			if (owner != null && !owner.equals(me)) {
				throw new Exception("the account is bound to another user");
			}
			if (owner == null) {
				bind(me, type, account, req.get("simSerial"), null);
			}
			if (type == 0) {
				update("UPDATE ums_user SET password = ? WHERE id = ?", req.get("password"), me);
			}
		} else if ("/friends/apply".equals(path)) {
			String id = newId();
			update("INSERT INTO ums_friend_apply (id, user_id, target_id, message, status, create_at)"
					+ " VALUES (?, ?, ?, ?, 1, CURRENT_TIMESTAMP)", id, me, existing(req.get("userId")), req.get("message"));
			return id;
		} else if ("/friends/reply".equals(path)) {
			List<HashMap<String, Object>> apply = query(db, "SELECT user_id FROM ums_friend_apply WHERE id = ?"
					+ " AND target_id = ? AND status = 1", req.get("applyId"), me);
			if (apply.isEmpty()) {
				throw new Exception("no such friend request");
			}
			int reply = ((Number) req.get("reply")).intValue();
			update("UPDATE ums_friend_apply SET status = ? WHERE id = ?", reply, req.get("applyId"));
			if (reply == 2) {
				Object other = apply.get(0).get("USER_ID");
				update("MERGE INTO ums_friend KEY (user_id, friend_id) VALUES (?, ?, CURRENT_TIMESTAMP)", me, other);
				update("MERGE INTO ums_friend KEY (user_id, friend_id) VALUES (?, ?, CURRENT_TIMESTAMP)", other, me);
			}
		} else if ("/friends/delFriend".equals(path)) {
			update("DELETE FROM ums_friend WHERE (user_id = ? AND friend_id = ?) OR (user_id = ? AND friend_id = ?)",
					me, req.get("friendId"), req.get("friendId"), me);
		} else if ("/follower/follow".equals(path)) {
			update("MERGE INTO ums_follow KEY (follower_id, user_id) VALUES (?, ?, CURRENT_TIMESTAMP)", me, existing(req.get("userId")));
		} else if ("/follower/unFollow".equals(path)) {
			update("DELETE FROM ums_follow WHERE follower_id = ? AND user_id = ?", me, req.get("userId"));
		} else if ("/follower/delFollower".equals(path)) {
			update("DELETE FROM ums_follow WHERE follower_id = ? AND user_id = ?", req.get("followerId"), me);
		} else if ("/user/block".equals(path)) {
			update("MERGE INTO ums_block KEY (user_id, blocked_id) VALUES (?, ?, CURRENT_TIMESTAMP)", me, existing(req.get("blackerId")));
		} else if ("/user/releaseBlocked".equals(path)) {
			update("DELETE FROM ums_block WHERE user_id = ? AND blocked_id = ?", me, req.get("blackerId"));
		} else {
			throw new Exception("no such path: " + path);
		}
		return null;
	}

	/** The config the client keeps for its next start: this server as its host and as every view's. */
	private HashMap<String, Object> config() {
		HashMap<String, Object> conf = new HashMap<String, Object>();
		conf.put("defHost", "127.0.0.1");
		conf.put("defPort", port);
		conf.put("timestamp", System.currentTimeMillis());
		conf.put("markUseTimeGap", 5);
		conf.put("readLoc", false);
		conf.put("readContact", false);
		conf.put("loginSns", new int[] {1, 2, 3});
		ArrayList<HashMap<String, Object>> views = new ArrayList<HashMap<String, Object>>();
		for (String name : VIEWS.keySet()) {
			HashMap<String, Object> v = new HashMap<String, Object>();
			v.put("view", name);
			v.put("host", "127.0.0.1");
			v.put("port", port);
			views.add(v);
		}
		conf.put("viewConfs", views);
		return conf;
	}

	private HashMap<String, Object> queryView(String name, HashMap<String, Object> req) throws Exception {
		Object[] view = VIEWS.get(name);
		if (view == null) {
			throw new Exception("no such view: " + name);
		}
		LinkedHashMap<String, String> cols = (LinkedHashMap<String, String>) view[2];
		ArrayList<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT ");
		for (Map.Entry<String, String> c : cols.entrySet()) {
			sql.append(sql.length() == 7 ? "" : ", ").append(c.getValue()).append(" AS \"").append(c.getKey()).append('"');
		}
		sql.append(" FROM ").append(view[0]).append(" WHERE 1 = 1");
		if (view[1] != null) {
			String me = userIdOf(db, (String) req.get("token"));
			if (me == null) {
				throw new Exception("not signed in");
			}
			sql.append(" AND ").append(view[1]);
			for (char c : ((String) view[1]).toCharArray()) {
				if (c == '?') {
					args.add(me);
				}
			}
		}
		HashMap<String, Object> cond = (HashMap<String, Object>) req.get("condition");
		if (cond != null) {
			sql.append(" AND ").append(column(cols, cond.get("field")));
			if ("eq".equals(cond.get("op"))) {
				sql.append(" = ?");
				args.add(cond.get("value"));
			} else if ("in".equals(cond.get("op"))) {
				List<?> values = (List<?>) cond.get("value");
				sql.append(" IN (NULL");
				for (Object v : values) {
					sql.append(", ?");
					args.add(v);
				}
				sql.append(')');
			} else {
				throw new Exception("unknown condition: " + cond.get("op"));
			}
		}
		List<HashMap<String, Object>> sorts = (List<HashMap<String, Object>>) req.get("sort");
		if (sorts != null) {
			for (int i = 0; i < sorts.size(); i++) {
				sql.append(i == 0 ? " ORDER BY " : ", ").append(column(cols, sorts.get(i).get("field")))
						.append(Boolean.TRUE.equals(sorts.get(i).get("desc")) ? " DESC" : " ASC");
			}
		}
		sql.append(" LIMIT ? OFFSET ?");
		args.add(req.get("size") == null ? 20 : req.get("size"));
		args.add(req.get("offset") == null ? 0 : req.get("offset"));
		ArrayList<HashMap<String, Object>> list = query(db, sql.toString(), args.toArray());
		Hashon hashon = new Hashon();
		for (HashMap<String, Object> row : list) {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				Object v = e.getValue();
				if (v instanceof java.util.Date) {
					e.setValue(((java.util.Date) v).getTime());
				} else if (v != null && "avatar".equals(e.getKey())) {
					e.setValue(hashon.fromJson("{\"a\":" + v + "}").get("a"));
				} else if (v != null && "customInfo".equals(e.getKey())) {
					e.setValue(hashon.fromJson((String) v));
				} else if (v != null && "birthday".equals(e.getKey())) {
					HashMap<String, Object> date = new HashMap<String, Object>();
					date.put("__type", "Date");
					date.put("val", v);
					e.setValue(date);
				}
			}
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("list", list);
		return res;
	}

	private static String column(HashMap<String, String> cols, Object field) throws Exception {
		String col = cols.get(String.valueOf(field));
		if (col == null) {
			throw new Exception("no such field: " + field);
		}
		return col;
	}

	private static void view(String name, String table, String scope, String... fields) {
		LinkedHashMap<String, String> cols = new LinkedHashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			cols.put(fields[i], fields[i + 1]);
		}
		VIEWS.put(name, new Object[] {table, scope, cols});
	}

	private String newUser(HashMap<String, Object> req, Object password) throws Exception {
		String id = newId();
		update("INSERT INTO ums_user (id, password, register_at, last_login) VALUES (?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)",
				id, password);
		profile(id, req);
		return id;
	}

	/** Writes the profile fields the request carries; an avatar is the id of an uploaded image. */
	private void profile(String id, HashMap<String, Object> req) throws Exception {
		for (String[] field : PROFILE) {
			if (req.containsKey(field[0])) {
				Object v = req.get(field[0]);
				if (v instanceof Map) {
					v = "birthday".equals(field[0]) ? ((Map<?, ?>) v).get("val") : new Hashon().fromHashMap((Map<String, ?>) v);
				}
				update("UPDATE ums_user SET " + field[1] + " = ? WHERE id = ?", v, id);
			}
		}
		if (req.get("avatar") != null) {
			List<String> urls = FileService.zoomUrls(db, port, String.valueOf(req.get("avatar")));
			if (urls.isEmpty()) {
				throw new Exception("the image does not exist");
			}
			update("UPDATE ums_user SET avatar = ? WHERE id = ?", new Hashon().fromObject(urls), id);
		}
	}

	private void bind(String userId, int type, String account, Object simSerial, Object snsData) throws Exception {
		update("INSERT INTO ums_bind (account_type, account, user_id, sim_serial, sns_data, bind_at)"
				+ " VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", type, account, userId, simSerial, snsData);
	}

	private HashMap<String, Object> session(String userId) throws Exception {
		String token = newId() + newId();
		update("INSERT INTO ums_session (token, user_id, create_at) VALUES (?, ?, CURRENT_TIMESTAMP)", token, userId);
		update("UPDATE ums_user SET last_login = CURRENT_TIMESTAMP WHERE id = ?", userId);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("token", token);
		res.put("userId", userId);
		return res;
	}

	/** Uses up the code sent to the phone; a missing or other code is refused. */
	private void useCode(String phone, Object code) throws Exception {
		List<HashMap<String, Object>> rows = query(db, "SELECT code FROM ums_sms WHERE account = ?", phone);
		if (code == null || rows.isEmpty() || !rows.get(0).get("CODE").equals(String.valueOf(code))) {
			throw new StandInServer.Refused(440, "wrong verification code");
		}
		update("DELETE FROM ums_sms WHERE account = ?", phone);
	}

	private String accountOwner(int type, String account) throws Exception {
		List<HashMap<String, Object>> rows = query(db, "SELECT user_id FROM ums_bind WHERE account_type = ? AND account = ?", type, account);
		return rows.isEmpty() ? null : (String) rows.get(0).get("USER_ID");
	}

	private Object existing(Object userId) throws Exception {
		if (query(db, "SELECT id FROM ums_user WHERE id = ?", userId).isEmpty()) {
			throw new Exception("no such user: " + userId);
		}
		return userId;
	}

	private Object userColumn(String userId, String column) throws Exception {
		return query(db, "SELECT " + column + " AS v FROM ums_user WHERE id = ?", userId).get(0).get("V");
	}

	private String newId() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private int update(String sql, Object... args) throws Exception {
		PreparedStatement ps = prepare(db, sql, args);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** Rows keyed by column label (as H2 gives it: upper case unless quoted); a BLOB as its bytes. */
	static ArrayList<HashMap<String, Object>> query(Connection db, String sql, Object... args) throws Exception {
		PreparedStatement ps = prepare(db, sql, args);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					row.put(md.getColumnLabel(i), v instanceof java.sql.Blob ? rs.getBytes(i) : v);
				}
				list.add(row);
			}
		} finally {
			ps.close();
		}
		return list;
	}

	private static PreparedStatement prepare(Connection db, String sql, Object... args) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}
}
