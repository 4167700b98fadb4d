/* Stand-in for MobIM's com.mob.imsdk.biz.KeyQueryCallback: the users whose field (id or nickname) has the value, as IMUsers. */
package com.mob.imsdk.biz;

import com.mob.imsdk.model.IMUser;
import com.mob.imsdk.parser.InfoParser;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyQueryCallback extends ShapingCallback {
	private final String key;

	public KeyQueryCallback(String key, ResultCallback callback) {
		super(callback);
		this.key = key;
	}

	String path() {
		return "/user/query";
	}

	void putKey(HashMap<String, Object> params, String value) {
		params.put("key", key);
		params.put("value", value);
	}

	Object shape(HashMap<String, Object> res) {
		ArrayList<IMUser> users = new ArrayList<IMUser>();
		for (Object info : (ArrayList<?>) res.get("list")) {
			users.add(InfoParser.parseOtherInfo((HashMap<String, Object>) info));
		}
		return users;
	}
}
