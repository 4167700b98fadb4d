/* Stand-in for MobIM's com.mob.imsdk.biz.GroupByIdCallback: a group by id as an IMGroup, from LocalStore or the server (BaseIMApi then keeps it there). */
package com.mob.imsdk.biz;

import com.mob.imsdk.parser.GroupParser;
import com.mob.imsdk.store.LocalStore;

import java.util.HashMap;

public class GroupByIdCallback extends ShapingCallback {

	public GroupByIdCallback(ResultCallback callback) {
		super(callback);
	}

	String path() {
		return "/group/get";
	}

	void putKey(HashMap<String, Object> params, String key) {
		params.put("groupId", key);
		params.put("type", 0);
	}

	Object cached(String key) {
		return LocalStore.getGroup(key);
	}

	Object shape(HashMap<String, Object> res) {
		return GroupParser.parseGroup((HashMap<String, Object>) res.get("group"));
	}
}
