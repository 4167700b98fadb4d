/*
 * Stand-in for Jimu's com.mob.jimu.query.Query: a query of one view of a REST server. The condition,
 * sorts, offset, size and extras go to the view's URL as one JSON map; query() gives the reply's
 * result (a map with "list") as JSON.
 */
package com.mob.jimu.query;

import com.mob.jimu.biz.ProtocolBase;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

public class Query {
	private final String url;
	private final ProtocolBase protocol;
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final ArrayList<HashMap<String, Object>> sorts = new ArrayList<HashMap<String, Object>>();

	public Query(String url, ProtocolBase protocol) {
		this.url = url;
		this.protocol = protocol;
	}

	public Query condition(Condition condition) {
		params.put("condition", condition.toMap());
		return this;
	}

	public Query sort(Sort sort) {
		sorts.add(sort.toMap());
		params.put("sort", sorts);
		return this;
	}

	public Query offset(int offset) {
		params.put("offset", offset);
		return this;
	}

	public Query size(int size) {
		params.put("size", size);
		return this;
	}

	public Query putExtra(String name, Object value) {
		params.put(name, value);
		return this;
	}

	public String query() throws Throwable {
		return new Hashon().fromHashMap((HashMap<String, Object>) protocol.executeSynchronized(url, params));
	}
}
