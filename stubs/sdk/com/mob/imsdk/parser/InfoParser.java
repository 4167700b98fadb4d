/* Stand-in for MobIM's com.mob.imsdk.parser.InfoParser: the IM server's user, reminder and message maps as models. */
package com.mob.imsdk.parser;

import com.mob.imsdk.model.IMMessage;
import com.mob.imsdk.model.IMReminder;
import com.mob.imsdk.model.IMUser;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

public class InfoParser {

	public static IMUser parseOtherInfo(HashMap<String, Object> info) {
		if (info == null) {
			return null;
		}
		IMUser user = new IMUser();
		user.setId((String) info.get("id"));
		user.setNickname((String) info.get("nickname"));
		user.setAvatar((String) info.get("avatar"));
		return user;
	}

	public static IMReminder parseReminder(HashMap<String, Object> info) {
		if (info == null) {
			return null;
		}
		IMReminder reminder = new IMReminder();
		reminder.setId(String.valueOf(info.get("id")));
		return reminder;
	}

	public static IMMessage parseMessage(HashMap<String, Object> info) {
		IMMessage msg = new IMMessage();
		msg.setId(String.valueOf(info.get("id")));
		msg.setFrom((String) info.get("from"));
		msg.setTo((String) info.get("to"));
		msg.setType(ResHelper.forceCast(info.get("type"), 2));
		msg.setBody((String) info.get("body"));
		msg.setCreateTime(ResHelper.forceCast(info.get("createAt"), 0L));
		return msg;
	}
}
