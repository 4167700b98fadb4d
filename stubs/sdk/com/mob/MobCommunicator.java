/*
 * Stand-in for MobSDK's com.mob.MobCommunicator. The real one encrypts the exchange with the key
 * material it is given; this one sends the request map as JSON over plain HTTP to the URL the
 * caller built (its host pointed at the stand-in server by NetworkHelper.redirect) and returns
 * the reply map. A reply with an HTTP error status arrives as NetworkError, its message the
 * server's JSON body (which carries "status").
 */
package com.mob;

import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.io.IOException;
import java.util.HashMap;

public class MobCommunicator {

	public MobCommunicator(int keySize, String publicKey, String modulus) {
	}

	public Object requestSynchronized(HashMap<String, Object> request, String url, boolean flag)
			throws NetworkError, IOException {
		String body = new Hashon().fromHashMap(request);
		String[] reply = NetworkHelper.postJson(url, body);
		if (!"200".equals(reply[0])) {
			throw new NetworkError(reply[1]);
		}
		return new Hashon().fromJson(reply[1]);
	}

	public static class NetworkError extends Exception {
		public NetworkError(String message) {
			super(message);
		}
	}
}
