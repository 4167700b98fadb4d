/* Stand-in for the user manager MobIM.getUserManager() returns: the account's blacklist on the IM server, through ChatApi. */
package com.mob.imsdk;

import com.mob.imsdk.biz.ChatApi;

import java.util.ArrayList;
import java.util.HashMap;

public class IMUserManager {

	/** Whether userId is in the signed-in account's blacklist. */
	public void checkBlack(final String userId, MobIMCallback<Boolean> callback) {
		ChatApi.getBlacklist(new Answer<Boolean>(callback) {
			Boolean shape(HashMap<String, Object> res) {
				for (Object user : (ArrayList<?>) res.get("list")) {
					if (userId.equals(((HashMap<?, ?>) user).get("id"))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Puts userId in the blacklist: the server takes no more messages from it, and tells it so. */
	public void addToBlacklist(String userId, MobIMCallback<Void> callback) {
		ChatApi.addBlacklist(userId, new Answer<Void>(callback) {
			Void shape(HashMap<String, Object> res) {
				return null;
			}
		});
	}

	public void removeFromBlacklist(String userId, MobIMCallback<Void> callback) {
		ChatApi.removeBlacklist(userId, new Answer<Void>(callback) {
			Void shape(HashMap<String, Object> res) {
				return null;
			}
		});
	}
}
