/*
 * The stand-in server's cloud storage: .../v1/msc/r runs a SELECT and .../v1/msc/w any other
 * statement, each sent by MSCQL as {"data": Base64 of the SQL}; the SQL runs as it comes on H2.
 * Replies carry "list" (rows), "objIds" (ids of inserted rows) and "count".
 */
package stubserver;

import android.util.Base64;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

class StorageService extends StandInServer.JsonHandler {
	private final Connection db;

	StorageService(Connection db) {
		this.db = db;
	}

	HashMap<String, Object> answer(String path, HashMap<String, Object> request) throws Exception {
		String sql = new String(Base64.decode((String) request.get("data"), Base64.NO_WRAP), "utf-8");
		HashMap<String, Object> reply = new HashMap<String, Object>();
		synchronized (db) {
			Statement st = db.createStatement();
			try {
				if (path.endsWith("/r")) {
					ArrayList<HashMap<String, Object>> list = rows(st.executeQuery(sql));
					reply.put("list", list);
					reply.put("count", list.size());
				} else if (sql.trim().toUpperCase().startsWith("INSERT")) {
					reply.put("count", st.executeUpdate(sql, new String[] {"object_id"}));
					ArrayList<Object> ids = new ArrayList<Object>();
					for (HashMap<String, Object> row : rows(st.getGeneratedKeys())) {
						ids.add(row.get("object_id"));
					}
					reply.put("objIds", ids);
				} else {
					reply.put("count", st.executeUpdate(sql));
				}
			} finally {
				st.close();
			}
		}
		return reply;
	}

	static ArrayList<HashMap<String, Object>> rows(ResultSet rs) throws Exception {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Object v = rs.getObject(i);
				row.put(md.getColumnLabel(i).toLowerCase(), v instanceof java.util.Date ? String.valueOf(v) : v);
			}
			list.add(row);
		}
		rs.close();
		return list;
	}
}
